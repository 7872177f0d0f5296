/*
 * Shows one playlist folder as three tabs (audio, video and YouTube), each titled with the number
 * of items the local database holds for that folder. `onCreate` reads the folder id and title from
 * the launching intent, counts the items per type and builds the tab pager. `deleteItme` repeats
 * that build so the counts stay current. The activity also shows a banner ad and logs when the ad
 * opens. It can stop the shared player held by `MyPlayerActivity` when the audio list asks it to.
 */
package com.talvovik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Adapter.MyPlayListTabPagerAdapter;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The audio list adapter calls back through these two interfaces: one stops playback and the other
 * refreshes the tab counts after a deletion.
 */
public class MyPlayListActivity extends AppCompatActivity implements AudioListAdapter.IntercomunicateStop, AudioListAdapter.IntercomunicateDelete {


    TabLayout tablayout;
    ViewPager viewpager;
    ImageView imgClose;
    TextView toolbar_title;
    MyPlayListTabPagerAdapter pagerAdapter;
    MyPreferences myPreferences;
    DBHelper db;
    /**
     * Set from the intent's `folder_id` extra; every count query and the pager adapter are scoped
     * by it.
     */
    String folder_id="";
    /**
     * Item counts for type codes "1" (audio), "2" (video) and "3" (YouTube); they are shown in the
     * tab titles.
     */
    int audio_list_count=0,video_list_count=0,youtube_list_count=0;
    AdView adView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_play_list);

        db = new DBHelper(MyPlayListActivity.this);
        tablayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);
        imgClose = findViewById(R.id.img_close);
        toolbar_title = findViewById(R.id.toolbar_title);
        adView = findViewById(R.id.adView);
        myPreferences = new MyPreferences(MyPlayListActivity.this);
        // Ads are initialised and requested only when `paymentFlag` is not "1" and `google_ads` is
        // "1". In all three branches the ad view is made visible.
        if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                MobileAds.initialize(MyPlayListActivity.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.VISIBLE);
            }
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        // Of the listener's callbacks, only `onAdOpened` does any work.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                try {
                    // Stamps the event with local time, for example "2020-01-02 13:05:09". A
                    // failure in formatting or in the database write is caught and printed, so an
                    // ad open never crashes the screen.
                    Calendar c = Calendar.getInstance();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String log_date = df.format(c.getTime());
                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "myplaylist_banner_ads_open", log_date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onAdLoaded() {
            }
        });

        tablayout.setupWithViewPager(viewpager);
        Intent intent = getIntent();
        // May be null when the extra is absent; the value is then passed to every count query
        // unchanged.
        folder_id = intent.getStringExtra("folder_id");
        toolbar_title.setText(intent.getStringExtra("title"));
        audio_list_count = db.getListCount(folder_id, "1");//audio
        video_list_count = db.getListCount(folder_id, "2");//video
        youtube_list_count = db.getListCount(folder_id, "3");//youtube
        try {
            ArrayList<String> arrayTitle = new ArrayList<>();
            arrayTitle.clear();
            // With 3 audio items the first tab reads "Audio(3)". The third title uses a string
            // resource instead of a fixed label.
            arrayTitle.add("Audio(" + audio_list_count + ")");
            arrayTitle.add("Video(" + video_list_count + ")");
            arrayTitle.add(getResources().getString(R.string.youtube) + "(" + youtube_list_count + ")");
            // The pager adapter receives the titles and the folder id and creates the tab pages
            // from them.
            pagerAdapter = new MyPlayListTabPagerAdapter(getSupportFragmentManager(), arrayTitle, folder_id);
            viewpager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current tab alive, so switching to a neighbouring
            // tab does not rebuild its page.
            viewpager.setOffscreenPageLimit(1);
            pagerAdapter.notifyDataSetChanged();
            // Linking the tabs again after the adapter is set makes the tabs take their titles
            // from this adapter.
            tablayout.setupWithViewPager(viewpager);

        } catch (Exception e) {
            // A failure here leaves the screen without tabs, but it is reported to Crashlytics
            // instead of crashing.
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Closing returns result code 10 to the caller, the same as pressing back.
        imgClose.setOnClickListener(v -> {
            Intent returnIntent = new Intent();
            setResult(10, returnIntent);
            finish();

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 from a child screen recreates the activity, which re-reads all three
        // counts and rebuilds the pager.
        if (resultCode == 101) {
            recreate();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(10, returnIntent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void stopAudio() {
        if (MyPlayerActivity.getInstance() != null && MyPlayerActivity.getInstance().mediaPlayer1 != null) {
            MyPlayerActivity.getInstance().mediaPlayer1.stop();
            if(MyPlayerActivity.getInstance().isRecordStart){
                MyPlayerActivity.getInstance().stopRecord();
            }
            // Nulling the player makes later null checks, including this method's own, treat
            // playback as stopped.
            MyPlayerActivity.getInstance().mediaPlayer1 = null;
        }
    }

    @Override
    public void deleteItme() {
        audio_list_count = db.getListCount(folder_id, "1");//audio
        video_list_count = db.getListCount(folder_id, "2");//video
        youtube_list_count = db.getListCount(folder_id, "3");//youtube
        try {
            ArrayList<String> arrayTitle = new ArrayList<>();
            arrayTitle.clear();
            arrayTitle.add("Audio(" + audio_list_count + ")");
            arrayTitle.add("Video(" + video_list_count + ")");
            arrayTitle.add(getResources().getString(R.string.youtube) + "(" + youtube_list_count + ")");
            pagerAdapter = new MyPlayListTabPagerAdapter(getSupportFragmentManager(), arrayTitle, folder_id);
            viewpager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
            tablayout.setupWithViewPager(viewpager);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
