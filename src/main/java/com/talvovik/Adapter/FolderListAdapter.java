/*
 * Lists playlist folders so that the single audio or video item held by the adapter can be added
 * to any of them. Binding asks DBHelper.dubUpCheck whether the item's path is already linked to
 * each folder's id, and it marks matching rows with green text and a visible done view. A tap
 * calls addPlayList with the folder id, the item's metadata, a timestamp and the stored pitch and
 * speed values, then shows a toast chosen by the returned code. After each tap, whatever the
 * result, the hosting Context is notified through intercomunitor.
 */
package com.talvovik.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.GeneralModel;
import com.talvovik.Model.VideoModel;
import com.talvovik.R;
import com.talvovik.custom.Toaster;
import com.talvovik.netutils.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FolderListAdapter extends RecyclerView.Adapter<FolderListAdapter.ViewHolder> {
    private String file_url;

    PopupWindow mDropdown;
    /**
     * Pitch and speed values passed unchanged to addPlayList with every playlist entry this
     * adapter adds.
     */
    int speed_setting;
    int pitch_setting;
    /**
     * Chooses which model supplies the item: "1" uses the audio model, and "2" and "3" use the
     * video model. Binding treats every value other than "1" as video, so videoModel must be
     * non-null in that case.
     */
    String type = "";

    /**
     * The Context passed to the constructor must implement this. Each row click casts it and calls
     * selectedPlaylist, so any other Context makes the cast throw ClassCastException.
     */
    public interface intercomunitor {
        void selectedPlaylist();
    }

    /**
     * Created once in the constructor and shared by binding, for the membership check, and by
     * clicks, for the insertion.
     */
    DBHelper db;
    private ArrayList<GeneralModel> data;
    private Context context;
    VideoModel videoModel;
    AudioListModel model;

    private String file_name;
    Intent intent;

    public FolderListAdapter(Context context, ArrayList<GeneralModel> data, AudioListModel model, VideoModel videoModel, String type, int pitch_setting, int speed_setting) {
        this.data = data;
        this.context = context;
        this.model = model;
        this.videoModel = videoModel;
        this.type = type;
        this.pitch_setting = pitch_setting;
        this.speed_setting = speed_setting;
        db = new DBHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_folder, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText("" + data.get(position).getName());
        // Both branches set both the text colour and the done visibility, because recycled holders
        // would otherwise keep the previous row's state.
        if(type.equals("1")){
            if (db.dubUpCheck("playlist", data.get(position).getId(), model.getPath())){
                holder.name.setTextColor(context.getResources().getColor(R.color.green));
                holder.done.setVisibility(View.VISIBLE);
            }
            else {
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.done.setVisibility(View.GONE);
            }
        }
        else{
            if (db.dubUpCheck("playlist", data.get(position).getId(), videoModel.getPath())){
                holder.name.setTextColor(context.getResources().getColor(R.color.green));
                holder.done.setVisibility(View.VISIBLE);
            }
            else{
                holder.name.setTextColor(context.getResources().getColor(R.color.white));
                holder.done.setVisibility(View.GONE);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timestamp comes from the local clock, uses the pattern yyyy-MM-dd HH:mm:ss,
                // and is stored with the new playlist entry.
                Calendar calendar = Calendar.getInstance();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String currentDateandTime = sdf.format(calendar.getTime());
                // Stays -1 when type is not "1", "2" or "3". In that case nothing is inserted and
                // no toast is shown, though the callback below still runs.
                int res=-1;
                if(type.equals("1")){
                     res = db.addPlayList(data.get(position).getId(), model.getPath(), type,model.getName(),model.getAlbum(),"",0,currentDateandTime,pitch_setting,speed_setting);
                    // In each branch, code 1 means the entry was added and the row is restyled in
                    // place without rebinding, 101 means it already exists, and any other value is
                    // reported as a generic failure.
                    if (res == 1) {
                        Toaster.show(context, "Added in Playlist",  false,Toaster.SUCCESS);
                        holder.name.setTextColor(context.getResources().getColor(R.color.green));
                        holder.done.setVisibility(View.VISIBLE);
                    } else if (res == 101) {
                        Toaster.show(context, "Item is already in your playlist",false,Toaster.DANGER);
                    } else {
                        Toaster.show(context, "Something went wrong. Please try again",false,Toaster.DANGER);
                    }
                }
                else if(type.equals("2")){
                    // Only type "2" passes the video id. Types "1" and "3" pass an empty string in
                    // that slot.
                    res = db.addPlayList(data.get(position).getId(), videoModel.getPath(), type,videoModel.getName(),videoModel.getAlbum(),videoModel.getVideo_id(),0,currentDateandTime,pitch_setting,speed_setting);
                    if (res == 1) {
                        Toaster.show(context, "Added in Playlist", false,Toaster.SUCCESS);
                        holder.name.setTextColor(context.getResources().getColor(R.color.green));

                        holder.done.setVisibility(View.VISIBLE);

                    } else if (res == 101) {
                        Toaster.show(context, "Item is already in your playlist",false ,Toaster.DANGER);
                    } else {
                        Toaster.show(context, "Something went wrong. Please try again",false,Toaster.DANGER);
                    }
                }
                else if(type.equals("3")){
                    res = db.addPlayList(data.get(position).getId(), videoModel.getPath(), type,videoModel.getName(),videoModel.getAlbum(),"",0,currentDateandTime,pitch_setting,speed_setting);
                    if (res == 1) {
                        Toaster.show(context, "Added in Playlist",false,Toaster.SUCCESS);
                        holder.name.setTextColor(context.getResources().getColor(R.color.green));
                        holder.done.setVisibility(View.VISIBLE);
                    } else if (res == 101) {
                        Toaster.show(context, "Item is already in your playlist",false,Toaster.DANGER);
                    } else {
                        Toaster.show(context, "Something went wrong. Please try again",false,Toaster.DANGER);
                    }
                }
                ((intercomunitor)context).selectedPlaylist();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only name and done are looked up from list_folder, so path and menu stay null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name,path;
        LinearLayout menu;
        ImageView done;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name =  itemView.findViewById(R.id.general_name);
            this.done = itemView.findViewById(R.id.done);
        }
    }

}
