/*
 * Binds playlist-folder records to rows showing name, date and item count. A tap on a row opens
 * that folder. The screen is started through the fragment's startActivityForResult, so the result
 * comes back to the fragment rather than to the hosting activity.
 */
package com.talvovik.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Model.GeneralModel;
import com.talvovik.MyPlayListActivity;
import com.talvovik.R;
import com.talvovik.fregment.PlaylistFragment;

import java.util.ArrayList;

/**
 * Lists the user's playlist folders. A row opens the folder in MyPlayListActivity through the
 * fragment, which reloads the list when that screen returns result code 10.
 */
public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so changes the owner makes to this list show here after a
     * notify call.
     */
    private ArrayList<GeneralModel> data;
    private Context context;
    PlaylistFragment fragment;

    public PlayListAdapter(Context context, ArrayList<GeneralModel> data, PlaylistFragment fragment) {
        this.context = context;
        this.data = data;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Appending "" turns a null name into the text "null" instead of passing null to setText.
        holder.name.setText(data.get(position).getName() + "");
        holder.date.setText(data.get(position).getDate() + "");
        // A count of 3 reads "3 Items"; there is no singular form.
        holder.count.setText(data.get(position).getCount() + " Items");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyPlayListActivity.class);
                // The position captured at bind time picks the record, so the tap sends whatever
                // data holds at that index when it happens.
                intent.putExtra("folder_id", data.get(position).getId());
                intent.putExtra("title", data.get(position).getName());
                // Request code 10 marks this launch when the result returns to the fragment.
                fragment.startActivityForResult(intent, 10);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, date, count;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.general_name);
            date = itemView.findViewById(R.id.date);
            count = itemView.findViewById(R.id.count);
        }
    }
}
