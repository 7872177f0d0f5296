package com.talvovik.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.talvovik.Adapter.FolderListAdapter;
import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.GeneralModel;
import com.talvovik.Model.VideoModel;
import com.talvovik.R;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import java.util.ArrayList;

/**
 * Bottom sheet listing the user's playlist folders; tapping one stores the item (type "1" audio,
 * "2" video, "3" YouTube) with its pitch and speed through FolderListAdapter. The host's
 * selectedPlaylist() then calls DialogDissmiss() on a new instance, which closes the open sheet.
 */
public class BottomDialog extends BottomSheetDialogFragment {
    /**
     * The sheet currently showing a folder list.
     */
    static BottomDialog shownDialog;

    public BottomDialog() {
    }

    public static BottomDialog newInstance(AudioListModel model, String type, VideoModel videoModel, int pitch, int speed) {
        BottomDialog dialog = new BottomDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putString("type", type);
        bundle.putSerializable("videoModel", videoModel);
        bundle.putInt("pitch", pitch);
        bundle.putInt("speed", speed);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_dialog, container, false);
        RecyclerView folderList = view.findViewById(R.id.folder_list);
        TextView emptyText = view.findViewById(R.id.empty_text);
        Bundle bundle = getArguments();
        // An instance made with the no-arg constructor only closes the open sheet and lists nothing.
        if (bundle != null) {
            shownDialog = this;
            ArrayList<GeneralModel> data = new DBHelper(getActivity()).getFolder(new MyPreferences(getActivity()).getPreferences(MyPreferences.id));
            // FolderListAdapter reports a pick to the host activity, which closes this sheet.
            FolderListAdapter adapter = new FolderListAdapter(getActivity(), data,
                    (AudioListModel) bundle.getSerializable("model"), (VideoModel) bundle.getSerializable("videoModel"),
                    bundle.getString("type"), bundle.getInt("pitch"), bundle.getInt("speed"));
            folderList.setLayoutManager(new LinearLayoutManager(getActivity()));
            folderList.setAdapter(adapter);
            emptyText.setVisibility(data.size() == 0 ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    /**
     * Closes the sheet that is open, and this instance too when it was only made to close it.
     */
    public void DialogDissmiss() {
        if (shownDialog != null && shownDialog != this) {
            shownDialog.dismiss();
        }
        shownDialog = null;
        dismiss();
    }
}
