/*
 * Shows video entries with name and album, plays a tapped entry, and gives each row a popup to
 * play, share, add to a playlist folder or remove from one. Row taps and the popup's play both go
 * through openPlayer. It hands the index to a hosting player, resolves a YouTube link through
 * YoutubeStreamExtractor, or checks a local file; RedirectToPlayer then builds the player intent.
 * data is the shown list, and filter rebuilds it from the arraylist snapshot taken in the
 * constructor. The context is cast to several callback interfaces, to Activity and to
 * AppCompatActivity, so it must implement whichever ones the paths in use need.
 */
package com.talvovik.Adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.VideoModel;
import com.talvovik.Model.YTMedia;
import com.talvovik.Model.YTSubtitles;
import com.talvovik.Model.YoutubeMeta;
import com.talvovik.PayNowActivity;
import com.talvovik.R;
import com.talvovik.VideoPlayActivity;
import com.talvovik.custom.ExtractorException;
import com.talvovik.custom.Toaster;
import com.talvovik.custom.YoutubeStreamExtractor;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists videos for VideoFragment. type is "main" (device videos), "myplaylist" (a folder's videos)
 * or "youtube_playlist" (a folder's YouTube links). A row opens VideoPlayActivity with the list.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    /**
     * The shown list. filter clears and refills this same object, so the list the caller passed in
     * changes too.
     */
    private ArrayList<VideoModel> data;
    private Context context;
    /**
     * Search source for filter; entries added to data after construction are never found by a
     * search.
     */
    ArrayList<VideoModel> arraylist = new ArrayList<VideoModel>();
    String type = "";
    DBHelper db;
    MyPreferences myPreferences;
    /**
     * The popup opened last; its buttons dismiss it through this field, which is replaced each
     * time a menu opens.
     */
    PopupWindow mDropdown;

    public VideoListAdapter(Context context, ArrayList<VideoModel> data, String type) {
        this.data = data;
        this.context = context;
        this.type = type;
        // The snapshot is taken once, here.
        arraylist.addAll(data);
        db = new DBHelper(context);
        myPreferences = new MyPreferences(context);
    }

    /**
     * Implemented by the player screen; openPlayer casts the context to this type when it is a
     * VideoPlayActivity.
     */
    public interface Intercomunicate {
        public void playVideo(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is shared; ViewHolder hides its wave view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        viewHolder.name.setText(data.get(i).getName() + "");
        // An album stored as the literal text "null" shows as Unknown.
        if (data.get(i).getAlbum().equals("null")) {
            viewHolder.aulbum.setText("Unknown");
        } else {
            viewHolder.aulbum.setText(data.get(i).getAlbum() + "");
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer(i);
            }
        });
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow(viewHolder, i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Inside the player the item is switched in place. A YouTube link is first resolved to its
     * stream; a local file must exist.
     */
    void openPlayer(final int i) {
        try {
            // Checked first, so inside the player even a YouTube item is handed over by index,
            // without extraction.
            if (context instanceof VideoPlayActivity) {
                ((Intercomunicate) context).playVideo(i);
            } else if (type.equals("youtube_playlist")) {
                // Extraction runs asynchronously; the dialog stays up until one of the two
                // listener methods dismisses it.
                final ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
                    @Override
                    public void onExtractionDone(List<YTMedia> adaptive, List<YTMedia> muxed, List<YTSubtitles> subtitles, YoutubeMeta meta) {
                        progressDialog.dismiss();
                        // Only muxed streams (audio and video in one) are used, and the first of
                        // them is played; adaptive streams and subtitles are ignored.
                        if (muxed.isEmpty()) {
                            Toaster.show(context, "File not Found", false, Toaster.DANGER);
                        } else {
                            RedirectToPlayer(i, muxed.get(0).getUrl());
                        }
                    }

                    @Override
                    public void onExtractionGoesWrong(ExtractorException e) {
                        // Any extraction error closes the dialog and shows a generic retry
                        // message.
                        progressDialog.dismiss();
                        Toaster.show(context, "Something went wrong. Please try again", false, Toaster.DANGER);
                    }
                }).useDefaultLogin().Extract(data.get(i).getPath());
            } else if (new File(data.get(i).getPath()).exists()) {
                // Reached for main and myplaylist items: the stored path is taken as a local file
                // path and must exist.
                RedirectToPlayer(i, data.get(i).getPath());
            } else {
                Toaster.show(context, "Not available on your device", false, Toaster.DANGER);
            }
        } catch (Exception e) {
            // Any failure, including a ClassCastException when the context lacks an interface, is
            // only logged and sent to Crashlytics; the user sees nothing.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Opens the player on item i, playing file_path, and waits for a result with request code 0.
     */
    public void RedirectToPlayer(int i, String file_path) {
        ((AudioListAdapter.IntercomunicateStop) context).stopAudio();
        // Audio playback has just been stopped through the context, which must implement
        // AudioListAdapter.IntercomunicateStop. Extras by list kind: youtube_playlist gives type
        // youtube, main_or_playlist playlist, and the original link as share. main gives type
        // video, main_or_playlist main and an empty share. myplaylist gives video, playlist and an
        // empty share.
        boolean youtube = type.equals("youtube_playlist");
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("file_path", file_path);
        intent.putExtra("title", data.get(i).getName() + "");
        intent.putExtra("type", youtube ? "youtube" : "video");
        intent.putExtra("main_or_playlist", type.equals("main") ? "main" : "playlist");
        intent.putExtra("share", youtube ? data.get(i).getPath() : "");
        Bundle bundle = new Bundle();
        // The whole current list goes along. After a search, that is only the filtered entries,
        // and the index refers to that list.
        bundle.putSerializable("data", data);
        // The key is spelled "possition"; the receiving side must use the same string.
        bundle.putInt("possition", i);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 0);
    }

    public void showBottomSheet(int i) {
        // Sheet type "3" is a YouTube link and "2" a video; pitch and speed are passed as 0.
        String sheetType = type.equals("youtube_playlist") ? "3" : "2";
        // Needs an AppCompatActivity context for its fragment manager.
        BottomDialog.newInstance(null, sheetType, data.get(i), 0, 0).show(((AppCompatActivity) context).getSupportFragmentManager(), "BottomDialog");
    }

    /**
     * Builds a new popup for row i on every call and anchors it under that row's menu icon. The
     * menu shows add for the main list and remove for playlist lists.
     */
    private PopupWindow initiatePopupWindow(ViewHolder viewHolder, final int i) {
        try {
            View layout = LayoutInflater.from(context).inflate(R.layout.pop_up_menu_list, null);
            TextView add_to_playlist = layout.findViewById(R.id.add_to_playlist);
            TextView share = layout.findViewById(R.id.share);
            TextView remove = layout.findViewById(R.id.remove);
            TextView play = layout.findViewById(R.id.play);
            // Playlist screens offer remove instead of add to playlist.
            if (type.equals("main")) {
                add_to_playlist.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);
            } else {
                add_to_playlist.setVisibility(View.GONE);
                remove.setVisibility(View.VISIBLE);
            }

            add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored user id means nobody is logged in, so the login dialog opens
                    // and the popup stays up.
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                    } else {
                        mDropdown.dismiss();
                        // Adding is allowed when paid (paymentFlag "1") or when trial_count is
                        // below Trail. For example, trial_count 2 with Trail 3 opens the sheet,
                        // while 3 with 3 opens the pay screen. Both values are parsed as int from
                        // stored strings.
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")
                                || Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                            showBottomSheet(i);
                        } else {
                            context.startActivity(new Intent(context, PayNowActivity.class));
                        }
                    }
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDropdown.dismiss();
                    openPlayer(i);
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent;
                    // A YouTube item shares its link as plain text; other items share their path,
                    // parsed into a Uri, as a video stream.
                    if (type.equals("youtube_playlist")) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, data.get(i).getPath());
                    } else {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(data.get(i).getPath()));
                    }
                    // The chooser gets an empty title.
                    context.startActivity(Intent.createChooser(shareIntent, ""));
                }
            });

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation before removing.
                    new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                            .setMessage("Are you sure you want to remove?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletes the database row by the item's id. On success the
                                    // popup closes and the context, which must implement
                                    // AudioListAdapter.IntercomunicateDelete, is told to refresh.
                                    if (db.DeleteRow(data.get(i).getId())) {
                                        Toaster.show(context, "Removed from Playlist", true, Toaster.SUCCESS);
                                        mDropdown.dismiss();
                                        ((AudioListAdapter.IntercomunicateDelete) context).deleteItme();
                                    } else {
                                        Toaster.show(context, "Something went wrong", true, Toaster.DANGER);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });

            // Measured before the popup is made with wrap-content size.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The last argument makes the popup focusable while shown.
            mDropdown = new PopupWindow(layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            Drawable background = context.getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
            mDropdown.setBackgroundDrawable(background);
            // Offsets of 5 pixels right and down from the menu icon's lower-left corner.
            mDropdown.showAsDropDown(viewHolder.menu, 5, 5);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // If building failed, this returns the previous popup, or null when none was ever made.
        return mDropdown;
    }

    // Filters the list by name; an empty query restores the whole list.
    public void filter(String charText) {
        // Matching is a case-insensitive substring test in the default locale: the query "Clip"
        // matches "my clip 2".
        charText = charText.toLowerCase(Locale.getDefault());
        // Every call empties and rebuilds the shown list, so row positions change after a search.
        data.clear();
        if (charText.length() == 0) {
            data.addAll(arraylist);
        } else {
            for (VideoModel bean : arraylist) {
                if (bean.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(bean);
                }
            }
        }
        // A full refresh, since any number of rows may have changed.
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, aulbum;
        ImageView menu;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.general_name);
            aulbum = itemView.findViewById(R.id.aulbum);
            menu = itemView.findViewById(R.id.menu);
            // The shared row layout's wave view is hidden for videos.
            itemView.findViewById(R.id.wave).setVisibility(View.GONE);
        }
    }
}
