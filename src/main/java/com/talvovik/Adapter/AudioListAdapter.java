/*
 * Shows a list of audio tracks in a RecyclerView, inserts optional banner-ad rows at every tenth
 * position, and turns taps into playback, playlist, share and delete actions. The ads flag is
 * fixed in the constructor, and getItemViewType, getItemCount and onBindViewHolder all depend on
 * it, so those three methods must agree on where ad rows sit. A tap either calls back into the
 * hosting context through the nested interfaces or starts MyPlayerActivity with the whole list and
 * an index. The context must be an Activity that implements each interface its actions cast to.
 * Secondary actions live in a per-row popup kept in mDropdown, and filter rebuilds data from a
 * copy made at construction.
 */
package com.talvovik.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.VideoModel;
import com.talvovik.MyPlayerActivity;
import com.talvovik.PayNowActivity;
import com.talvovik.R;
import com.talvovik.custom.Toaster;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

public class AudioListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The rows are drawn from this list. It is the caller's own list object, so when filter clears
     * and refills it, the caller's list changes too.
     */
    private ArrayList<AudioListModel> data;
    private Context context;
    DBHelper db;
    PopupWindow mDropdown;
    /**
     * A copy of the items passed in, taken once in the constructor; filter rebuilds data from it.
     */
    ArrayList<AudioListModel> arraylist = new ArrayList<AudioListModel>();
    /**
     * The list kind chosen by the caller. The value "myplaylist" swaps add-to-playlist for remove
     * in the popup, and the value is passed on to MyPlayerActivity.
     */
    String type = "";
    VideoModel videoModel = null;
    /**
     * The view type ids returned by getItemViewType.
     */
    int AD_TYPE = 0, CONTENT_TYPE = 1;
    /**
     * Fixed at construction, so a later payment or preference change does not alter it; ad holders
     * still recheck the preferences when they are created.
     */
    boolean ads;
    /**
     * The data index, as a decimal string, of the row that gets the playing wave; onBindViewHolder
     * compares it with i + "".
     */
    String current_possition = "";
    /**
     * The data index read by RedirectToPlayer, so it must be set before that call.
     */
    int possition = 0;
    MyPlayerActivity myPlayerActivity;
    MyPreferences myPreferences;

    public AudioListAdapter(Context context, ArrayList<AudioListModel> data, String type, String current_possition) {
        this.data = data;
        this.type = type;
        this.context = context;
        this.current_possition = current_possition;
        arraylist.addAll(data);
        db = new DBHelper(context);
        myPlayerActivity = MyPlayerActivity.getInstance();
        myPreferences = new MyPreferences(context);
        // Ads show only if the user is unpaid, ads are switched on and there is a connection at
        // this moment; each preference is compared as a string with "1".
        ads = !myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1") &&
                myPreferences.getPreferences(MyPreferences.google_ads).equals("1") &&
                GlobleElement.isConnectingToInternet(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Every tenth row after the first (10, 20, 30 …) is an ad slot and row 0 never is. When
        // ads show, the slot is a row of its own: getItemCount adds it and onBindViewHolder maps
        // the rows after it back to their data index.
        return position != 0 && position % 10 == 0 ? AD_TYPE : CONTENT_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // An ad row is inflated only if, when the adapter was made, the user had not paid, ads were
        // enabled and there was a connection (ads). Otherwise the AD_TYPE slot gets an ordinary
        // audio row and binds like any other item.
        if (viewType == AD_TYPE && ads) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_google_add, parent, false);
            Log.d("--", "onCreateViewHolder: " + AD_TYPE);
            return new ViewHolderGoogleAdd(v);


        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_list, parent, false);
            return new ViewHolder(v);
        }

    }

    AdView adview;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad holders need no binding; all their ad setup runs in their constructor. With ads, the
        // rows after each ad slot sit one further down than their data index i.
        final int i = ads ? position - position / 10 : position;
        // For example, with ads on, row 11 gives i = 11 - 1 = 10 and row 21 gives 21 - 2 = 19, the
        // tracks just after the ad rows at 10 and 20.
        if (holder instanceof AudioListAdapter.ViewHolder) {
            final AudioListAdapter.ViewHolder viewHolder = (AudioListAdapter.ViewHolder) holder;
            viewHolder.name.setText(data.get(i).getName() + "");
            // An album stored as the text "null" is shown as Unknown.
            if (data.get(i).getAlbum().equals("null")) {
                viewHolder.aulbum.setText("Unknown");
            } else {
                viewHolder.aulbum.setText(data.get(i).getAlbum() + "");
            }


            // The wave marks the current row only while MyPlayerActivity's mediaPlayer1 is
            // non-null.
            if (current_possition.equals(i + "")) {
                if (myPlayerActivity.mediaPlayer1 == null) {
                    viewHolder.wave.setVisibility(View.GONE);
                } else {
                    viewHolder.wave.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.wave.setVisibility(View.GONE);

            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the track's file no longer exists, a toast is shown instead of playback;
                    // any exception is reported to Crashlytics and shown as a toast.
                    try {
                        File file = new File(data.get(i).getPath());
                        if (file.exists()) {
                            // Inside the player, playback switches in place and the rebind moves
                            // the wave to the tapped row; from anywhere else the player activity
                            // is started.
                            if (context instanceof MyPlayerActivity) {
                                ((Intercomunicate) context).playAudio(i);
                                current_possition = i + "";
                                notifyDataSetChanged();
                            } else {
                                possition=i;
                                // Every branch ends in RedirectToPlayer. The only difference is
                                // that the first list play by an unpaid user with ads on stores
                                // "1" as the play count.
                                if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1") &&
                                        myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                                    if (myPreferences.getPreferences(MyPreferences.audio_play_from_list_count).equals("")) {
                                        myPreferences.setPreferences(MyPreferences.audio_play_from_list_count,"1");

                                        RedirectToPlayer();
                                        Log.d("=>>", "onClick: first click ");
                                    } else {
                                        RedirectToPlayer();
                                        Log.d("=>>", "onClick: show ads ");
                                    }
                                } else {
                                    RedirectToPlayer();
                                }

                            }

                        } else {
                            Toaster.show(context, "Not available on your device", false, Toaster.DANGER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toaster.show(context, "Something went wrong", false, Toaster.DANGER);
                    }
                }
            });


            // Each tap builds a fresh popup for this row's data index.
            viewHolder.menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initiatePopupWindow(viewHolder, i);
                }
            });

        }
    }

    /**
     * For example, 20 tracks give 20 + 18 / 9 = 22 rows and 10 tracks give 10 + 8 / 9 = 10 with no
     * ad. An empty list gives 0 + (-2) / 9 = 0, because Java integer division truncates toward
     * zero.
     */
    @Override
    public int getItemCount() {
        // With ads, one ad row is added at 10, 20, 30 … for each one that has a track after it.
        return data.size() + (ads ? (data.size() - 2) / 9 : 0);
    }

    /**
     * When the context is a MyPlayerActivity, the row and popup play taps cast it to this
     * interface and pass the data index to play.
     */
    public interface Intercomunicate {
        public void playAudio(int position);
    }

    /**
     * Called on a host that is not MyPlayerActivity just before the player activity is launched.
     */
    public interface IntercomunicateStop {
        public void stopAudio();
    }


    /**
     * Called after a playlist row has been deleted from the database; the adapter's own list is
     * not changed here.
     */
    public interface IntercomunicateDelete {
        public void deleteItme();
    }

    /**
     * Opens BottomDialog for the item at data index i; the context must be an AppCompatActivity.
     */
    public void showBottomSheet(int i) {

        BottomDialog.newInstance(data.get(i), "1", videoModel, 0, 0).show(((AppCompatActivity) context).getSupportFragmentManager(), "BottomDialog");


    }

    /**
     * Builds a new popup menu for one row and stores it in mDropdown so the item listeners can
     * dismiss it, then shows it below the row's menu icon. If building fails, the exception is
     * reported and the previous mDropdown, possibly null, is returned.
     */
    private PopupWindow initiatePopupWindow(AudioListAdapter.ViewHolder view, final int i) {
        try {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.pop_up_menu_list, null);
            TextView add_to_playlist = layout.findViewById(R.id.add_to_playlist);
            TextView share = layout.findViewById(R.id.share);
            TextView remove = layout.findViewById(R.id.remove);
            TextView play = layout.findViewById(R.id.play);
            // Playlist lists offer remove; all other lists offer add to playlist.
            if (type.equals("myplaylist")) {
                add_to_playlist.setVisibility(View.GONE);
                remove.setVisibility(View.VISIBLE);
            } else {
                add_to_playlist.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);
            }

            add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty stored id means no one is logged in, so the login dialog opens
                    // instead.
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        LoginDialog loginDialog = new LoginDialog();
                        loginDialog.show(((FragmentActivity) context).getSupportFragmentManager(), "");
                    } else {
                        mDropdown.dismiss();
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                            showBottomSheet(i);
                        } else {
                            // An unpaid user may add while trial_count is below Trail, so both
                            // preferences must hold decimal integers for Integer.parseInt. Past
                            // the trial, both expiry cases open PayNowActivity.
                            if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                                showBottomSheet(i);
                            } else {
                                if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                    Intent intent = new Intent(context, PayNowActivity.class);
                                    context.startActivity(intent);

                                } else {
                                    Intent intent = new Intent(context, PayNowActivity.class);
                                    context.startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        File file = new File(data.get(i).getPath());
                        if (file.exists()) {
                            // Unlike the row tap, this launches the player directly with index i
                            // and does not go through possition or the play-count preference.
                            if (context instanceof MyPlayerActivity) {
                                ((Intercomunicate) context).playAudio(i);
                            } else {
                                ((IntercomunicateStop) context).stopAudio();
                                Intent intent = new Intent(context, MyPlayerActivity.class);
                                intent.putExtra("file_path", data.get(i).getPath() + "");
                                intent.putExtra("title", data.get(i).getName() + "");
                                intent.putExtra("type", type);
                                Bundle bundle = new Bundle();
                                // The whole list goes along as a Serializable, so the player gets
                                // the current, possibly filtered, items and i indexes into them.
                                bundle.putSerializable("data", data);
                                bundle.putInt("possition", i);
                                intent.putExtras(bundle);
                                ((Activity) context).startActivityForResult(intent, 0);
                            }

                        } else {
                            Toaster.show(context, "Not available on your device", false, Toaster.DANGER);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toaster.show(context, "Something went wrong", false, Toaster.DANGER);
                    }
                }
            });


            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file must lie under a path configured for this FileProvider authority,
                    // or getUriForFile throws IllegalArgumentException. The read grant lets the
                    // chosen app open the content URI.
                    Uri uri = FileProvider.getUriForFile(context, GlobleElement.fileprovider_path, new File(data.get(i).getPath()));

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(share, ""));
                }
            });


            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder;
                    // Lollipop and later get the light Material dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setMessage("Are you sure you want to remove?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The row is deleted by the item's database id, and the popup
                                    // is closed only when the delete succeeds.
                                    if (db.DeleteRow(data.get(i).getId())) {
                                        Toaster.show(context, "Removed from Playlist", true, Toaster.SUCCESS);
                                        mDropdown.dismiss();
                                        ((IntercomunicateDelete) context).deleteItme();
                                    } else {
                                        Toaster.show(context, "Something went wrong", true, Toaster.DANGER);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });


            layout.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
            // Creating the PopupWindow
            mDropdown = new PopupWindow(layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);


            Drawable background = context.getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
            mDropdown.setBackgroundDrawable(background);
            // Shown 5 px right of and 5 px below the menu icon's lower-left corner.
            mDropdown.showAsDropDown(view.menu, 5, 5);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        return mDropdown;

    }

    // Filters the list by name
    public void filter(String charText) {
        // Both the query and each name are lowercased with the default locale, so the match is a
        // case-insensitive substring search.
        charText = charText.toLowerCase(Locale.getDefault());
        // Because data is emptied and refilled from arraylist, each call starts again from the
        // constructor's items, and an empty query restores them all.
        data.clear();
        if (charText.length() == 0) {
            data.addAll(arraylist);
        } else {

            for (AudioListModel bean : arraylist) {

                if (bean.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    data.add(bean);
                }

            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one content row: the name and album text, the popup menu icon and the animated wave
     * shown on the playing row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, aulbum;
        ImageView menu;
        GifImageView wave;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.general_name);
            aulbum = itemView.findViewById(R.id.aulbum);
            menu = itemView.findViewById(R.id.menu);
            wave = itemView.findViewById(R.id.wave);
        }
    }

    /**
     * Each new ad holder overwrites this field, so the ad listener, loadAdd and adviewpause act on
     * the latest ad row's view, which need not be the one that raised the event.
     */
    AdView adView;

    /**
     * Sets up its banner entirely in the constructor, reading the payment and ads preferences
     * again rather than using ads.
     */
    public class ViewHolderGoogleAdd extends RecyclerView.ViewHolder {

        public ViewHolderGoogleAdd(View v
        ) {


            super(v);

            adView = v.findViewById(R.id.ad_view);

            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1") &&
                    myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {

                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                adView.loadAd(adRequest);


                try {
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            try {
                                // Logs an audio_list_ads_open event with the user id and the local
                                // time in yyyy-MM-dd HH:mm:ss form; if logging fails, the error is
                                // only printed.
                                Calendar calendar = Calendar.getInstance();
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                String strDate = simpleDateFormat.format(calendar.getTime());
                                db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_list_ads_open", strDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Opening an ad hides the banner; 30000 ms (30 seconds) later it is
                            // shown again, reloaded, and the list is rebound.
                            adView.destroy();
                            adView.setVisibility(View.GONE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adView.setVisibility(View.VISIBLE);
                                    AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
                                    adView.loadAd(adRequest);
                                    notifyDataSetChanged();
                                }
                            }, 30000);
                            // Here i is the adapter field, not a row index.
                            Log.d("abcd", "Value of i is : " + String.valueOf(i));
                            Log.d("abcd", "onAdOpened");
                        }

                        @Override
                        public void onAdClicked() {

                            super.onAdClicked();
                        }


                        @Override
                        public void onAdClosed() {
                            Log.d("abcd", "onAdClosed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {

                        }



                    });
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();

                }
            } else {
                adView.setVisibility(View.GONE);

            }
        }
    }

    private InterstitialAd interstitialAd1;

    /**
     * Initializes the Mobile Ads SDK with a listener that does nothing, then loads a new request
     * into the latest ad view. An ad holder must already have set adView; before that the field is
     * null and this throws a NullPointerException.
     */
    public void loadAdd() {
        adView.setVisibility(View.VISIBLE);
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
        adView.loadAd(adRequest);
        Log.d("--", "loadAdd: ");
    }

    /**
     * This acts on adView, the latest ad holder's view; before any ad holder it does nothing.
     */
    public void adviewpause() {
        if (adView != null) adView.destroy();
        Log.d("--", "adviewpause: ");
    }

    public void adviewResume() {

    }

    /**
     * Read only by the ad-opened log line; the row listeners use their own local i.
     */
    int i = 0;

    /**
     * Stops the host's audio through IntercomunicateStop, then starts MyPlayerActivity for a
     * result with request code 0, passing the path, title, type, whole list and possition. Callers
     * must set possition first, as the row tap does.
     */
    public void RedirectToPlayer() {
        ((IntercomunicateStop) context).stopAudio();
        Intent intent = new Intent(context, MyPlayerActivity.class);
        intent.putExtra("file_path", data.get(possition).getPath() + "");
        intent.putExtra("title", data.get(possition).getName() + "");
        intent.putExtra("type", type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putInt("possition", possition);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, 0);
    }

}
