/*
 * Runs the app's home screen: it wires the top menu buttons and a five-tab pager to other screens,
 * counts launches in preferences to show a pro-version prompt now and then, and loads banner ads
 * only for users who have not paid and when a server flag allows ads. On every resume it asks the
 * server for the current version, and for the user's payment, trial and email-verification state
 * when someone is logged in, then uploads locally logged events. Those replies arrive
 * asynchronously and are written to shared preferences, which later launches and later replies
 * read back. It also drives a small play/pause bar from the shared MyPlayerActivity instance and
 * answers callbacks from two list adapters and the OTP dialog.
 */
package com.talvovik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Adapter.DashboardTabPagerAdapter;
import com.talvovik.Adapter.FolderListAdapter;
import com.talvovik.Dialog.AlertForProVersion;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.OtpDialog;
import com.talvovik.custom.FontSource;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the playlist callback from FolderListAdapter, the stop callback from AudioListAdapter
 * and the verification-success callback from OtpDialog, so those components can act on this screen
 * without holding its type.
 */
public class DashboardActivity extends AppCompatActivity implements FolderListAdapter.intercomunitor , AudioListAdapter.IntercomunicateStop ,OtpDialog.intercomunication {

    LinearLayout settings;

    TabLayout tablayout;
    ViewPager viewpager;


    //Top menu
    Button audio, video, youtube, my_recording, playlist;
    /**
     * Set by the first back press and cleared by a delayed task 3000 ms later; a second press
     * while it is still true leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;


    Button buy;
    /**
     * Free-subscription offer dialog built in getUserData; updatePaymnetAndTrail dismisses it once
     * the server acknowledges the trial update.
     */
    AlertDialog buildInfosDialog;
    MyPreferences myPreferences;
    DBHelper db;
    /**
     * Event rows read from the local stack log table in onPostResume and sent by
     * updateUserStackLog. If a later read throws, the value from the previous successful read
     * stays in place.
     */
    JSONArray stack_data;
    /**
     * Local playlist count, sent to the server together with the stack log rows.
     */
    int play_list_count;
    LinearLayout media_bar_layout;
    ImageView play;
    TextView songName;
    /**
     * Reference to the shared player singleton; it can be null, so each use checks it or reads it
     * again first.
     */
    MyPlayerActivity myPlayerActivity;
    AlertDialog notificationDialog;
    TextView toolbar_title;
    CollapsingToolbarLayout htab_collapse_toolbar;
    AppBarLayout htab_appbar;
    AdView adView;
    /**
     * Filled from the getUserData reply before the free-subscription dialog in the same reply
     * shows it.
     */
    String free_subscription_msg = "";
    AlertDialog userMsgDialog;
    /**
     * Stored trial value plus one, worked out when the user accepts the free-subscription offer
     * and sent by updatePaymnetAndTrail.
     */
    int trail_complet_count;
    AlertDialog buildInfosDialogAppUpdate;

    @BindView(R.id.email_verify)
    LinearLayout emailVerify;
    @BindView(R.id.email_verify_txt)
    TextView emailVerifyTxt;
    /**
     * Becomes true once the user taps verify in the compulsory dialog, so later getUserData
     * replies do not open that dialog again while this activity lives.
     */
    boolean isverify_click=false;
    /**
     * Compulsory verification dialog; otpverify dismisses it when it has been created.
     */
    AlertDialog verify_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        // Binding has to come after setContentView because ButterKnife looks up the annotated
        // views in the inflated layout; emailVerify and emailVerifyTxt are null until it runs.
        ButterKnife.bind(this);

        settings = findViewById(R.id.settings);

        myPreferences = new MyPreferences(this);
        db = new DBHelper(this);

        Log.d("==>", "onCreate: "+AppCompatDelegate.getDefaultNightMode());

        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
        buy = findViewById(R.id.buy);

        htab_collapse_toolbar = findViewById(R.id.htab_collapse_toolbar);
        htab_appbar = findViewById(R.id.htab_appbar);
        toolbar_title = findViewById(R.id.toolbar_title);

        media_bar_layout = findViewById(R.id.media_bar_layout);
        play = findViewById(R.id.play);
        songName = findViewById(R.id.song_name);
        adView=findViewById(R.id.adView);

        audio = findViewById(R.id.audio);
        video = findViewById(R.id.video);
        youtube = findViewById(R.id.youtube);
        my_recording = findViewById(R.id.my_record);
        playlist = findViewById(R.id.playlist);
        isverify_click=false;

        // Going offline only shows a notice; the rest of the setup still runs.
        if (!GlobleElement.isConnectingToInternet(DashboardActivity.this)) {
            GlobleElement.showDialog(DashboardActivity.this);
        }

        // Launch counter kept as a string. On the very first launch the stored value is empty and
        // 0 is saved; after that each launch adds one, so a stored "3" becomes "4".
        int app_open_search = 0;
        if (myPreferences.getPreferences(MyPreferences.app_open_count).equals("")) {
            app_open_search = 0;
        } else {
            app_open_search =  Integer.parseInt(myPreferences.getPreferences(MyPreferences.app_open_count));
            app_open_search++;
        }
        myPreferences.setPreferences(MyPreferences.app_open_count, "" + app_open_search);
        emailVerifyTxt.setSelected(true);
        // The banner opens the OTP dialog; on success the dialog calls otpverify, which hides this
        // banner again.
        emailVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                OtpDialog otpDialog=new OtpDialog();
                otpDialog.show(getSupportFragmentManager(),"");

            }
        });
        // The audio, video, playlist and recording buttons all open AllFragmentActivity and differ
        // only in the "type" extra; the YouTube button opens YoutubeActivity instead.
        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(DashboardActivity.this, AllFragmentActivity.class);
                in.putExtra("type", "audio");
                startActivity(in);


            }
        });
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(DashboardActivity.this, AllFragmentActivity.class);
                in.putExtra("type", "video");
                startActivity(in);
            }
        });
        playlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(DashboardActivity.this, AllFragmentActivity.class);
                in.putExtra("type", "playlist");
                startActivity(in);

            }
        });
        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(DashboardActivity.this, YoutubeActivity.class);
                in.putExtra("type", "youtube");
                startActivity(in);
            }
        });

        my_recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent in = new Intent(DashboardActivity.this, AllFragmentActivity.class);
                in.putExtra("type", "my_recording");
                startActivity(in);
            }
        });


        // Pro prompt for users whose payment flag is not "1". The counter is 0 on the first
        // launch, so it reaches 11 on the twelfth launch, the prompt shows and the counter goes
        // back to "0"; after that it shows every eleventh launch. When offline the counter is not
        // reset, so the prompt comes at the next online launch.
        if (!myPreferences.getPreferences(myPreferences.paymentFlag).equals("1")) // user has not upgraded to pro version
        {
            Log.d("=>", "onCreate:  "+ myPreferences.getPreferences(MyPreferences.app_open_count));
            // The counter was written just above, so the value parsed here is never empty.
            if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.app_open_count)) > 10 && GlobleElement.isConnectingToInternet(DashboardActivity.this)) {
                AlertForProVersion bottomAlert = new AlertForProVersion();
                bottomAlert.show(getSupportFragmentManager(), "");
                myPreferences.setPreferences(MyPreferences.app_open_count, "0");

            }
        }
        // Ads are requested only when the user has not paid and google_ads is "1". That flag is
        // written by version() during onPostResume, so this launch acts on the reply from an
        // earlier resume.
        if (!myPreferences.getPreferences(myPreferences.paymentFlag).equals("1") && myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // The listener is attached even when no ad was requested; in that case none of its
        // callbacks fire.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            // Opening the banner ad adds a timestamped row, in local time, to the local stack log
            // under the user id; updateUserStackLog sends these rows on a later resume. Any error
            // is only printed so the ad flow continues.
            @Override
            public void onAdOpened() {
                try {
                    Calendar c = Calendar.getInstance();

                    // Get a SimpleDateFormat object
                    SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String newTime = s.format(c.getTime()); // <- Current DateTime

                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id),"dashboard_banner_ads_open",newTime);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
        // May be null when no player has been created yet; onActivityResult and onDestroy fetch
        // the instance again before using it.
        myPlayerActivity = MyPlayerActivity.getInstance();

        tablayout.setupWithViewPager(viewpager);
        try {
            // Tab titles in this order set the page positions: 0 Audio, 1 Video, 2 Playlist, 3
            // YouTube, 4 My Recording. The page listener below depends on positions 2 and 3.
            ArrayList<String> tag = new ArrayList<>();
            tag.clear();

            tag.add("Audio");
            tag.add("Video");
            tag.add("Playlist");
            tag.add(getResources().getString(R.string.youtube));
            tag.add("My Recording");
            DashboardTabPagerAdapter tabPagerAdapter = new DashboardTabPagerAdapter(getSupportFragmentManager(), tag);
            viewpager.setAdapter(tabPagerAdapter);
            tabPagerAdapter.notifyDataSetChanged();
            // Called again after the adapter is set so the tabs are rebuilt from the adapter's
            // titles. If building the adapter throws, the error goes to Crashlytics and the screen
            // carries on without tabs.
            tablayout.setupWithViewPager(viewpager);


        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent in = new Intent(DashboardActivity.this, SettingActivity.class);
                startActivity(in);

            }
        });
        // Each page change first hides the soft keyboard. The YouTube page collapses the app bar
        // and hides the banner, the Playlist page only collapses the bar and leaves the banner as
        // it was, and every other page shows the banner and expands the bar.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(viewpager.getWindowToken(), 0);
                Log.d("-->", "my position is : " + position);
                if (position == 3) {
                    htab_appbar.setExpanded(false);
                    adView.setVisibility(View.GONE);
                } else if (position == 2) {
                    htab_appbar.setExpanded(false);
                } else {
                    adView.setVisibility(View.VISIBLE);
                    htab_appbar.setExpanded(true);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        toolbar_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A launch from a notification carries "title", "desc" and "image" extras; only a non-null
        // title opens the notification dialog, and the other two are optional.
        Intent in = getIntent();
        String msg = in.getStringExtra("desc");
        String title = in.getStringExtra("title");
        String image = in.getStringExtra("image");
        final ImageLoader imageLoader;

        imageLoader = ImageLoader.getInstance();
        if (title != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.notification_dialog, null);
            builder.setView(dialogLayout);
            TextView titleText = dialogLayout.findViewById(R.id.title);
            TextView descText = dialogLayout.findViewById(R.id.desc);
            TextView cancelText = dialogLayout.findViewById(R.id.cancel);
            ImageView img = dialogLayout.findViewById(R.id.notification_img);
            AdView notificationAdView=dialogLayout.findViewById(R.id.adView);

            // Same paid-user and google_ads gate as the dashboard banner; when it fails, the
            // dialog's ad view is hidden rather than left empty.
            if (!myPreferences.getPreferences(myPreferences.paymentFlag).equals("1") && myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                notificationAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                notificationAdView.loadAd(adRequest);
            } else {
                notificationAdView.setVisibility(View.GONE);
            }
            notificationAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {

                }

                @Override
                public void onAdOpened() {
                    try {
                        Calendar c = Calendar.getInstance();

                        // Get a SimpleDateFormat object
                        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String newTime = s.format(c.getTime()); // <- Current DateTime

                        // Logged under a different event name so the server can tell this ad apart
                        // from the dashboard banner.
                        db.add_stack_log(myPreferences.getPreferences(MyPreferences.id),"notification_dialog_banner_ads",newTime);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
            titleText.setText(title);
            // A null or empty description hides the text view; otherwise the text is turned from
            // HTML before display.
            if (msg != null && !msg.equals("")) {
                descText.setText("" + GlobleElement.fromHtml(msg));
            } else {
                descText.setVisibility(View.GONE);
            }


            if (image != null && !image.equals("")) {
                // ImageLoader must be initialised before displayImage is called, so it is done
                // here, just before the one image load on this screen. The image is cached both in
                // memory and on disk.
                imageLoader.init(ImageLoaderConfiguration.createDefault(DashboardActivity.this));
                DisplayImageOptions options;
                options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .build();
                imageLoader.displayImage(image, img, options);
            } else {
                img.setVisibility(View.GONE);
            }


            // The handler reads the notificationDialog field, which is assigned below before the
            // dialog can be shown or tapped.
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notificationDialog.dismiss();
                }
            });
            // Creating and showing the dialog is wrapped so that a failure here does not stop
            // onCreate.
            try {
                notificationDialog = builder.create();
                notificationDialog.setCancelable(true);
                notificationDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Adapter callback for a chosen playlist: shows the BottomDialog and then calls its
     * DialogDissmiss right after show, in that order.
     */
    @Override
    public void selectedPlaylist() {
        BottomDialog bottomDialog = new BottomDialog();
        bottomDialog.show(getSupportFragmentManager(), "BottomDialog");
        bottomDialog.DialogDissmiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 101 means a song is loaded in the shared player. The song name is read from
        // the returned intent, and the play icon reflects the player's current state. A browsed
        // video returns 101 as well, with no audio player loaded, so that result is skipped.
        if (resultCode == 101 && MyPlayerActivity.getInstance() != null && MyPlayerActivity.getInstance().mediaPlayer1 != null) {

            media_bar_layout.setVisibility(View.VISIBLE);
            myPlayerActivity = MyPlayerActivity.getInstance();
            String message = data.getStringExtra("song_name");
            songName.setText(message);
            if (myPlayerActivity.mediaPlayer1.isPlaying()) {
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline_white_24dp));
            } else {
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp));
            }

            // The listener is set again on each qualifying result and reads the myPlayerActivity
            // field, so later taps act on whichever instance was stored last. Each tap toggles the
            // player and swaps the icon to the action that is now available.
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myPlayerActivity.mediaPlayer1.isPlaying()) {
                        myPlayerActivity.mediaPlayer1.pause();
                        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline_white_24dp));
                    } else {
                        myPlayerActivity.mediaPlayer1.start();
                        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_circle_outline_white_24dp));
                    }
                }
            });

        }
    }

    /**
     * Runs on every resume. The version check always goes out, the payment and user-data requests
     * only when both an id and an email are stored, and the stack log upload only when online. All
     * requests are asynchronous, so their replies can arrive in any order; checkPaymentExpiry and
     * getUserData both write paymentFlag and expiry_flag, and the later reply wins.
     */
    @Override
    protected void onPostResume() {

        version();

            if (!myPreferences.getPreferences(MyPreferences.id).equals("") && !myPreferences.getPreferences(MyPreferences.email).equals("")) {
                checkPaymentExpiry();
                getUserData();
            }

        // Reading the log and the playlist count is wrapped so that a database error does not stop
        // the resume; the upload then goes out with the last stack_data that was read.
        if (GlobleElement.isConnectingToInternet(DashboardActivity.this)) {
            try {
                stack_data = db.get_stack_log();
                play_list_count = db.getPlaylistCount();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (stack_data != null) {
                updateUserStackLog();
            }
        } else {
            GlobleElement.showDialog(DashboardActivity.this);
        }
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(DashboardActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread, so the reset runs there; the exit window is
        // 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 3000);
    }

    /**
     * Asks NotificationService to start with the "action.startforeground" action. The inner call
     * passes an Intent, so it resolves to Context.startService and not back to this no-argument
     * method.
     */
    public void startService() {
        // startforegroundservice
        Intent startIntent = new Intent(DashboardActivity.this, NotificationService.class);
        startIntent.setAction("action.startforeground");
        startService(startIntent);
    }




    @Override
    protected void onDestroy() {
        // Pauses the shared player only when it is playing and then drops the reference; a loaded
        // player that is not playing is left as it is.
        myPlayerActivity = MyPlayerActivity.getInstance();

        if (myPlayerActivity != null && myPlayerActivity.mediaPlayer1 != null
                && myPlayerActivity.mediaPlayer1.isPlaying()) {
            myPlayerActivity.mediaPlayer1.pause();
            myPlayerActivity.mediaPlayer1 = null;
        }
        super.onDestroy();

    }


    /**
     * Called by AudioListAdapter. The player is stopped, released and set to null, so the null
     * checks in onActivityResult and onDestroy treat it as gone from then on.
     */
    @Override
    public void stopAudio() {

        MyPlayerActivity instance = MyPlayerActivity.getInstance();
        if (instance != null && instance.mediaPlayer1 != null) {
            instance.mediaPlayer1.stop();
            instance.mediaPlayer1.release();

            instance.mediaPlayer1 = null;

        }
    }


    /**
     * Sends the user id and, on ack 1, parses the "result" string as a JSON array and stores
     * payment_flag and expiry_flag from each element; with several elements the last one wins, and
     * an empty array leaves the preferences as they were. A failed call is ignored.
     */
    public void checkPaymentExpiry() {

        RequestInterface retrofitInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> res = retrofitInterface.checkPaymentExpiry(myPreferences.getPreferences(MyPreferences.id));
        res.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    // Retrofit gives a null body for a non-2xx reply, so this throws and the catch
                    // below drops the reply without changing any preference.
                    String displayResponse = response.body().string();
                    JSONObject jsonObject = new JSONObject(displayResponse);

                    if (jsonObject.getInt("ack") == 1) {
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));


                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonOb = jsonArray.getJSONObject(i);

                            myPreferences.setPreferences(MyPreferences.paymentFlag, "" + jsonOb.getString("payment_flag"));
                            myPreferences.setPreferences(MyPreferences.expiry_flag, "" + jsonOb.getString("expiry_flag"));


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Sends the user id and unique id. On ack 1 it stores the trial text, the offer message and
     * each result's flags, updates the email banner, may show a compulsory verification dialog and
     * picks up a message. On ack 2 it clears preferences and restarts at the intro screen. It then
     * shows any message and, for a logged-in user offered a free subscription who has not paid,
     * the offer dialog.
     */
    public void getUserData() {

        RequestInterface retrofitInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> res = retrofitInterface.getDataofUser(myPreferences.getPreferences(MyPreferences.id), myPreferences.getPreferences(MyPreferences.unique_id));
        res.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String displayResponse = response.body().string();
                    JSONObject jsonObject = new JSONObject(displayResponse);
                    String msg = "";
                    if (jsonObject.getInt("ack") == 1) {
                        free_subscription_msg = jsonObject.getString("free_subscription_msg");
                        // trial_text is read from the top-level object, not from the result
                        // elements.
                        myPreferences.setPreferences(MyPreferences.blink_Text_Trail, "" + jsonObject.getString("trial_text"));

                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));


                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonOb = jsonArray.getJSONObject(i);

                            myPreferences.setPreferences(MyPreferences.paymentFlag, "" + jsonOb.getString("payment_flag"));
                            myPreferences.setPreferences(MyPreferences.expiry_flag, "" + jsonOb.getString("expiry_flag"));
                            myPreferences.setPreferences(MyPreferences.free_subscription, "" + jsonOb.getString("free_subscription"));
                            myPreferences.setPreferences(MyPreferences.trial_count, "" + jsonOb.getString("trial_count"));
                            myPreferences.setPreferences(MyPreferences.Trail, "" + jsonOb.getString("trail"));
                            myPreferences.setPreferences(MyPreferences.isVerify, "" + jsonOb.getString("email_verified"));
                            // email_verified "1" hides the banner; any other value shows it with
                            // the server's verify_msg rendered from HTML.
                            if (jsonOb.getString("email_verified").equals("1"))
                            {
                                emailVerify.setVisibility(View.GONE);
                            } else
                                {
                                emailVerify.setVisibility(View.VISIBLE);
                                emailVerifyTxt.setText(GlobleElement.fromHtml(jsonObject.getString("verify_msg")));
                            }
                            // max_verify_day is read from the top-level object but checked inside
                            // the loop, so the compulsory dialog is built once for each result
                            // element when it is "1".
                            if (jsonObject.getString("max_verify_day").equals("1"))
                            {
                                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.dialog_verify, null);
                                builder.setView(dialogLayout);
                                Button verify = (Button) dialogLayout.findViewById(R.id.button_verify);
                                TextView complusery_msg = (TextView) dialogLayout.findViewById(R.id.complusary_verify_msg);
                                TextView logout = (TextView) dialogLayout.findViewById(R.id.logout);
                                complusery_msg.setTypeface(FontSource.process(DashboardActivity.this, R.raw.roboto_medium));

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    complusery_msg.setText(Html.fromHtml(jsonObject.getString("complusary_verify_msg"), Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    complusery_msg.setText(Html.fromHtml(jsonObject.getString("complusary_verify_msg")));
                                }

                                verify.setTypeface(FontSource.process(DashboardActivity.this, R.raw.roboto_medium));
                                verify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        isverify_click=true;
                                        OtpDialog otpDialog=new OtpDialog();
                                        otpDialog.show(getSupportFragmentManager(),"");
                                    }
                                });
                                // Logging out clears every stored preference and relaunches this
                                // activity as a new task, which also clears the back stack.
                                logout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        myPreferences.clearPreferences();
                                        Intent it=new Intent(DashboardActivity.this,DashboardActivity.class);
                                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    }
                                });

                                try
                                {
                                    // The dialog cannot be cancelled, so it stays until
                                    // verification succeeds or the user logs out; once verify has
                                    // been tapped it is not shown again.
                                    if(!isverify_click)
                                    {
                                        verify_dialog = builder.create();
                                        verify_dialog.setCancelable(false);
                                        verify_dialog.show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }



                            // Only the last result element's "msg" is kept and shown below.
                            msg = jsonOb.getString("msg");
                        }
                    }  else if (jsonObject.getInt("ack") == 2) {
                        // ack 2 signs the user out: preferences are cleared and the intro screen
                        // starts in a new task with the old task cleared.
                        myPreferences.clearPreferences();
                        Intent it=new Intent(DashboardActivity.this,IntroScreenActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(it);
                    }

                    // An empty message shows nothing; otherwise it is rendered from HTML in the
                    // subscription layout with the button relabelled "OK", which only closes it.
                    if (!msg.equals("")) {
                        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.activity_free_subscription, null);
                        builder.setView(dialogLayout);
                        TextView t = (TextView) dialogLayout.findViewById(R.id.text);
                        Button b = (Button) dialogLayout.findViewById(R.id.agree);
                        b.setText("OK");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            t.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            t.setText(Html.fromHtml(msg));
                        }

                        b.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                userMsgDialog.dismiss();
                            }
                        });

                        try {
                            userMsgDialog = builder.create();
                            userMsgDialog.setCancelable(true);
                            if (!userMsgDialog.isShowing()) {
                                userMsgDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // check paid available then dialog show
                    if (!myPreferences.getPreferences(MyPreferences.id).equals("") && !myPreferences.getPreferences(MyPreferences.email).equals("")) {
                        // Both flags checked here were just written from the result elements
                        // above, or keep their earlier values when the array was empty.
                        if (myPreferences.getPreferences(MyPreferences.free_subscription).equals("1")) {

                            if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("0")) {
                                android.app.AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.activity_free_subscription, null);
                                builder.setView(dialogLayout);
                                TextView t = (TextView) dialogLayout.findViewById(R.id.text);
                                Button b = (Button) dialogLayout.findViewById(R.id.agree);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    t.setText(Html.fromHtml(free_subscription_msg, Html.FROM_HTML_MODE_COMPACT));
                                } else {
                                    t.setText(Html.fromHtml(free_subscription_msg));
                                }

                                // Accepting the offer adds one to the stored trial value, so a
                                // stored "2" sends 3. The dialog cannot be cancelled and stays
                                // open until the server acknowledges the update.
                                b.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        trail_complet_count = Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail)) + 1;
                                        updatePaymnetAndTrail();
                                    }
                                });


                                try {
                                    buildInfosDialog = builder.create();
                                    buildInfosDialog.setCancelable(false);
                                    if (!buildInfosDialog.isShowing()) {
                                        buildInfosDialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Shows a cancellable progress dialog and sends the user id with trail_complet_count. On any
     * reply the progress dialog is closed; on ack 1 the new free_subscription, trial_count and
     * payment_flag are stored from the top-level object and the offer dialog is dismissed. A
     * failed call leaves the progress dialog open until the user cancels it.
     */
    public void updatePaymnetAndTrail() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.setCancelable(true);
        pd.show();

        RequestInterface retrofitInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> res = retrofitInterface.updatePaymentflagAndTrail(myPreferences.getPreferences(MyPreferences.id), "" + trail_complet_count);
        res.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                try {
                    String displayResponse = response.body().string();

                    JSONObject jsonObject = new JSONObject(displayResponse);


                    if (jsonObject.getInt("ack") == 1) {
                        myPreferences.setPreferences(MyPreferences.free_subscription, "" + jsonObject.getString("free_subscription"));
                        myPreferences.setPreferences(MyPreferences.trial_count, "" + jsonObject.getString("trial_count"));
                        myPreferences.setPreferences(MyPreferences.paymentFlag, "" + jsonObject.getString("payment_flag"));
                        // buildInfosDialog was created in getUserData before the button that
                        // starts this request could be tapped.
                        buildInfosDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the server for its current version. The google_ads flag is saved first, then the
     * version name and message are used to build a non-cancellable update dialog whose button
     * opens this app's store page.
     */
    public void version() {
        RequestInterface retrofitInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> res = retrofitInterface.checkVersion();
        res.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    String displayResponse = response.body().string();
                    JSONObject jsonObject = new JSONObject(displayResponse);
                    // Saved before ack is checked, so any reply that parses sets the ad flag read
                    // by onCreate on its next run.
                    myPreferences.setPreferences(MyPreferences.google_ads, "" + jsonObject.getString("google_ads"));
                    String ver_name, msg;
                    // version_name and version_msg are read the same way whatever ack is, so the
                    // dialog decision below depends only on the version name.
                    if (jsonObject.getInt("ack") == 1) {
                        ver_name = jsonObject.getString("version_name");
                        msg = jsonObject.getString("version_msg");
                    } else {
                        ver_name = jsonObject.getString("version_name");
                        msg = jsonObject.getString("version_msg");
                    }


                    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.dialog_info, null);
                    builder.setView(dialogLayout);
                    Button update = dialogLayout.findViewById(R.id.button_update);

                    TextView versionMsg = dialogLayout.findViewById(R.id.text1);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        versionMsg.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        versionMsg.setText(Html.fromHtml(msg));

                    }

                    update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When offline the button only shows the connection notice, and the
                            // update dialog stays up.
                            if (GlobleElement.isConnectingToInternet(DashboardActivity.this)) {
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                try {
                                    // The market: link opens the store app; when no app handles
                                    // it, ActivityNotFoundException is thrown and the same page is
                                    // opened over https instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            } else {
                                GlobleElement.showDialog(DashboardActivity.this);
                            }

                        }
                    });

                    try {
                        // The server version name is compared part by part, as numbers, against
                        // 1.4, the same version string this build sends in updateUserStackLog. For
                        // example, "1.5" and "1.10" show the update dialog and "1.4" does not. The
                        // dialog cannot be cancelled, so the store button is the only way forward.
                        // A version part that is not a number throws here and the exception is
                        // swallowed, so no dialog is shown.
                        String[] server = ver_name.split("\\."), own = "1.4".split("\\.");
                        int newer = 0;
                        for (int i = 0; newer == 0 && i < Math.max(server.length, own.length); i++)
                            newer = Integer.compare(i < server.length ? Integer.parseInt(server[i]) : 0, i < own.length ? Integer.parseInt(own[i]) : 0);
                        if (newer > 0) {
                            buildInfosDialogAppUpdate = builder.create();
                            buildInfosDialogAppUpdate.setCancelable(false);
                            buildInfosDialogAppUpdate.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Called by OtpDialog after a successful verification: closes the compulsory dialog if it was
     * created and hides the verify banner. isverify_click is left as it was.
     */
    @Override
    public void otpverify() {
        if (verify_dialog != null)
            verify_dialog.dismiss();
        emailVerify.setVisibility(View.GONE);
    }
    /**
     * Sends the user id, playlist count, the version string "1.4" and the rows in stack_data. On
     * ack 1 the local stack_log table is cleared so those rows are not sent again; on a failed
     * call or an error in the reply the error goes to Crashlytics and the rows stay for the next
     * resume.
     */
    public void updateUserStackLog() {

        RequestInterface retrofitInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> res = retrofitInterface.update_user_stack_log(myPreferences.getPreferences(MyPreferences.id), "" + play_list_count, "1.4", stack_data);
        res.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    String displayResponse = response.body().string();

                    JSONObject jsonObject = new JSONObject(displayResponse);
                    if (jsonObject.getInt("ack") == 1) {
                        db.DeleteTable(db.stack_log);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

}
