/*
 * Plays one audio item whose location arrives in the starting intent, with a seek bar, a loop
 * toggle, pitch and speed dials, an equalizer panel, a menu for adding the item to a playlist or
 * sharing it, and banner and interstitial ads for users whose payment flag is not set. onCreate
 * binds the views, reads the preferences and intent extras and, for a logged-in user, schedules
 * playVideo 500 ms later; playVideo or the play button creates mediaPlayer1, and initializeSeekBar
 * then starts a once-a-second tick that moves the seek bar and the current-time label. The fields
 * mediaPlayer1, params, pitch, tempo, pitchCount and tempoCount are shared by the dial handlers,
 * the reset button and the manual-setting callback, which each write a new value into params,
 * reapply it to the player and start playback. When a track ends, the completion listener either
 * restarts it while looping is on or releases it and sets mediaPlayer1 to null, so later code
 * checks mediaPlayer1 for null before using it.
 */
package com.talvovik;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bullhead.equalizer.EqualizerFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.FolderListAdapter;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Dialog.PitchManualSettingDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.custom.Toaster;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.droidsonroids.gif.GifImageView;

/**
 * Serves as the click listener for the play button, receives the manual pitch and speed dialog
 * result through updatesetting, and receives playlist selection through selectedPlaylist.
 */
public class SinglePlayOnlyActivity extends AppCompatActivity implements View.OnClickListener, PitchManualSettingDialog.InterfaceCommunicator, FolderListAdapter.intercomunitor {

    @BindView(R.id.seekBar1)
    SeekBar seekBar;
    @BindView(R.id.playerTotalTimeText)
    TextView playerTotalTimeText;
    @BindView(R.id.playerCurrentTimeText)
    TextView playerCurrentTimeText;
    @BindView(R.id.btnPlay)
    ImageView btnPlay;
    @BindView(R.id.main)
    LinearLayout main;
    @BindView(R.id.img)
    GifImageView img;
    @BindView(R.id.pitch_setting_layout)
    LinearLayout pitch_setting_layout;
    @BindView(R.id.back)
    LinearLayout back;
    @BindView(R.id.pitch_speed_setting)
    TextView pitch_speed_setting;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.menu)
    LinearLayout menu;
    @BindView(R.id.equalizer)
    ImageView equalizer;
    @BindView(R.id.layout)
    LinearLayout layout;
    @BindView(R.id.eqFrame)
    FrameLayout eqFrame;
    @BindView(R.id.pitch_seekbar)
    Croller pitch_seekbar;
    @BindView(R.id.tempo_seekbar)
    Croller speed_seekbar;
    @BindView(R.id.record)
    ImageView record;
    @BindView(R.id.loop)
    ImageView loop;
    EqualizerFragment equalizerFragment;
    /**
     * Delay in milliseconds (10 seconds) before the runnable posted by chekMainLayoutVisible runs.
     */
    int framTimeout = 10000;
    /**
     * Used only to post and remove runnableThread; mHandler is a separate handler for playback
     * work.
     */
    final Handler handler = new Handler();
    Runnable runnableThread;
    ImageView pitch_setting_icon;
    /**
     * Stays null until a player is created on API 23 or later. The dial handlers call it inside
     * try blocks, so a call that comes before any player exists is caught and logged.
     */
    PlaybackParams params;
    Button manual;
    Button reset;
    /**
     * Semitone offset shown as "Pitch": the pitch dial progress minus 12, so progress 12 means the
     * original pitch.
     */
    int pitchCount = 0;
    /**
     * Step offset shown as "Speed": the speed dial progress minus 50, so progress 50 means normal
     * speed.
     */
    int tempoCount = 0;
    /**
     * Speed factor of 1 + 0.009 per step. For example, tempoCount 50 gives 1.45 and tempoCount -50
     * gives 0.55.
     */
    float tempo = 1.0f;
    PopupWindow mDropdown;
    /**
     * Null before the first creation, after a non-looping track completes, and after back is
     * pressed during playback. Every handler checks it for null or runs inside a try block.
     */
    public MediaPlayer mediaPlayer1;
    @BindView(R.id.text_pitch_count)
    TextView textPitchCount;
    @BindView(R.id.text_speed_count)
    TextView textSpeedCount;
    /**
     * Audio session of the current player. The equalizer fragment is built with it, so it acts on
     * this player's output.
     */
    int sessionId;

    /**
     * The seek bar tick. initializeSeekBar removes the old runnable before replacing it, so only
     * one tick chain runs at a time.
     */
    private Runnable mRunnable;
    /**
     * Created on the thread that builds the activity, so the delayed auto-start and the tick both
     * run on the main thread. onDestroy clears everything that was posted to it.
     */
    private Handler mHandler = new Handler();
    MyPreferences myPreferences;
    /**
     * Flipped by the loop button. checkVideoPlay passes it to setLooping, and both completion
     * listeners read it.
     */
    boolean isLoop = false;
    /**
     * Comes from the "url" extra. It is parsed as a Uri for playback and used as a file path when
     * sharing.
     */
    String url = "";
    InterstitialAd interstitialAd;
    /**
     * Playback pitch factor 2^(pitchCount/12). current always holds the same value.
     */
    float pitch = 1.0f;
    float current = 0.0f;
    String song_name = "";
    AdView adView;
    String record_type = "";
    DBHelper db;
    boolean isRecordStart = false;
    /**
     * Position in milliseconds, saved when the play button pauses and when checkVideoPlay finds
     * the player stopped.
     */
    int length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks its preview
        // in the recent-apps list.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_single_play_only);

        ButterKnife.bind(SinglePlayOnlyActivity.this);
        myPreferences = new MyPreferences(SinglePlayOnlyActivity.this);
        pitch_setting_icon = findViewById(R.id.pitch_icon);
        btnPlay.setOnClickListener(this);
        manual = findViewById(R.id.manual_setting);
        reset = findViewById(R.id.clear_setting);
        adView = findViewById(R.id.adView);
        db = new DBHelper(SinglePlayOnlyActivity.this);
        // Ads load only when paymentFlag is not "1" and google_ads is "1". The back paths and
        // showInterstitial check the same two preferences.
        if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                load_interstitial_ad();
                interstitalListener();
                loadAdd();
            }
        }
        Intent intent = getIntent();
        // Both extras may be missing. A missing name makes the title show "null", because of the
        // string concatenation.
        url = intent.getStringExtra("url");
        song_name = intent.getStringExtra("name");
        title.setText("" + song_name);
        // Auto-start happens only when the stored user id is non-empty; otherwise the play button
        // opens the login dialog. Posting through mHandler means onDestroy cancels the start if
        // the screen closes within 500 ms.
        if (!myPreferences.getPreferences(MyPreferences.id).equals("")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo();
                }
            }, 500);
            chekMainLayoutVisible();
        }

        // The player is stopped, released and dropped only if it is playing. A paused player is
        // left to onDestroy, which releases it.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer1 != null) {
                    if (!mediaPlayer1.isPlaying()) {

                    } else {
                        mediaPlayer1.stop();
                        mediaPlayer1.release();
                        mediaPlayer1 = null;

                    }
                }
                // finish comes before the interstitial. The ad is shown only with a network
                // connection and for users with ads enabled.
                finish();
                if (GlobleElement.isConnectingToInternet(SinglePlayOnlyActivity.this)) {
                    if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                        if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                            showInterstitial();
                        }
                    }
                }

            }
        });
        // Selecting the title is what lets a TextView with marquee ellipsizing scroll.
        title.setSelected(true);
        equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    // The equalizer opens only while audio is playing, because it binds to
                    // sessionId of the live player. With a null player the tap does nothing.
                    if (mediaPlayer1 != null) {
                        if (mediaPlayer1.isPlaying()) {
                            // The controls are hidden while the fragment fills eqFrame.
                            // addToBackStack lets back pop the fragment, and onBackPressed shows
                            // layout again.
                            layout.setVisibility(View.GONE);

                            equalizerFragment = EqualizerFragment.newBuilder()
                                    .setAccentColor(ContextCompat.getColor(SinglePlayOnlyActivity.this, R.color.colorAccent))
                                    .setAudioSessionId(sessionId)
                                    .build();
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.eqFrame, equalizerFragment)
                                    .addToBackStack("tag")
                                    .commit();
                        } else {
                            Toaster.show(SinglePlayOnlyActivity.this, "Please play the audio first", false, Toaster.DANGER);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopupWindow();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progress is in seconds, the player seeks in milliseconds
                try {
                    if (mediaPlayer1 != null) {

                        // Only user drags seek. The once-a-second setProgress from
                        // initializeSeekBar arrives with fromUser false and never seeks.
                        if (fromUser) {
                            // For example, dragging to 75 seeks to 75000 ms.
                            mediaPlayer1.seekTo(progress * 1000);

                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }


        });
        pitch_setting_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows or hides the pitch and speed panel on each tap of the icon.
                if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                    pitch_setting_layout.setVisibility(View.GONE);
                } else {
                    pitch_setting_layout.setVisibility(View.VISIBLE);
                }
            }
        });

        loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLoop) {
                    isLoop = false;
                    loop.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));

                } else {
                    isLoop = true;
                    loop.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                }
                // Applies the new flag to the current player straight away. With no player, the
                // completion listeners read isLoop directly once a player exists.
                checkVideoPlay();
            }
        });
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current counts, and its result comes back through
                // updatesetting.
                PitchManualSettingDialog.newInstance(SinglePlayOnlyActivity.this, pitchCount, tempoCount).show(getSupportFragmentManager(), "");
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Progress 12 and 50 are the dial centres, which correspond to counts of 0.
                pitch_seekbar.setProgress(12);
                speed_seekbar.setProgress(50);
                try {
                    pitchCount = 0;
                    // 2^(0/12) = 1.0. The double is turned into a float through its string form.
                    current = Float.parseFloat("" + java.lang.Math.pow(2.0, pitchCount / 12.0));
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    if (mediaPlayer1 != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setPitch(pitch);
                            mediaPlayer1.setPlaybackParams(params);
                        }
                        // start resumes a paused player, so resetting the dials also starts
                        // playback.
                        mediaPlayer1.start();
                        checkVideoPlay();


                    }
                } catch (NumberFormatException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                } catch (IllegalStateException ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }

                // The speed reset has its own try block, so a failure in the pitch part does not
                // skip it. With no player, the calls on mediaPlayer1 throw, and the catch records
                // the exception.
                try {
                    tempoCount = 0;
                    // With tempoCount 0 this gives 1.0, normal speed.
                    tempo = tempoCount * 0.009f + 1.0f;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setSpeed(tempo);
                            mediaPlayer1.setPlaybackParams(params);
                        }
                    }
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    ex.printStackTrace();
                }
            }
        });
        // Pitch is applied only when the finger lifts, not on each progress step during a drag.
        pitch_seekbar.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {

            }

            @Override
            public void onStartTrackingTouch(Croller croller) {

            }

            @Override
            public void onStopTrackingTouch(Croller croller) {

                try {
                    // For example, progress 19 gives pitchCount 7 and pitch 2^(7/12), about 1.498,
                    // which is seven semitones up.
                    pitchCount = pitch_seekbar.getProgress() - 12;
                    current = Float.parseFloat("" + java.lang.Math.pow(2.0, pitchCount / 12.0));
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    if (mediaPlayer1 != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setPitch(pitch);
                            mediaPlayer1.setPlaybackParams(params);

                        }
                    }
                    // Changing a dial also starts playback, so adjusting it while paused resumes
                    // the audio.
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });
        speed_seekbar.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {

            }

            @Override
            public void onStartTrackingTouch(Croller croller) {

            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
                try {
                    // For example, progress 30 gives tempoCount -20 and tempo 1 - 0.18 = 0.82.
                    tempoCount = speed_seekbar.getProgress() - 50;
                    tempo = tempoCount * 0.009f + 1.0f;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setSpeed(tempo);
                            mediaPlayer1.setPlaybackParams(params);
                        }
                    }
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }

        });

    }

    /**
     * Sets the play button icon to match the player state and pushes isLoop into the player. It
     * does nothing when mediaPlayer1 is null, and any exception is swallowed silently.
     */
    public void checkVideoPlay() {
        try {
            if (mediaPlayer1 != null) {
                if (mediaPlayer1.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);

                } else {
                    length = mediaPlayer1.getCurrentPosition();
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);

                }
                if (isLoop) {
                    mediaPlayer1.setLooping(true);

                } else {
                    mediaPlayer1.setLooping(false);
                }

            }
        } catch (Exception ex) {
        }
    }
    /**
     * While the controls are visible, back stops any playback, finishes the screen and may show an
     * interstitial. While the equalizer covers them, back makes them visible again.
     * super.onBackPressed runs in both cases, so in the second case it pops the equalizer fragment
     * off the back stack.
     */
    @Override
    public void onBackPressed() {
        if (layout.getVisibility() == View.VISIBLE) {
            if (mediaPlayer1 != null) {
                if (!mediaPlayer1.isPlaying()) {

                } else {
                    // The player is stopped but not released here; onDestroy releases it.
                    mediaPlayer1.stop();

                }
            }
            finish();

            if (GlobleElement.isConnectingToInternet(this)) {
                if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                    if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                        showInterstitial();
                    }
                }
            }
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }

    /**
     * Stops the seek bar tick and a pending automatic start, and releases the player when the
     * screen goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending runnable and message on mHandler, including the
        // delayed playVideo and the seek bar tick.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer1 != null) {
            mediaPlayer1.release();
        }
    }




    /**
     * The play button toggles an existing player. With no player, it builds a new one from url and
     * sets it up the same way playVideo does.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnPlay) {
            try {
                // An empty user id means no login, so the tap opens the login dialog instead of
                // playing.
                if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                    LoginDialog dialog = new LoginDialog();
                    dialog.show(getSupportFragmentManager(), "");
                } else {
                    if (mediaPlayer1 != null) {
                        if (!mediaPlayer1.isPlaying()) {
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                            mediaPlayer1.start();
                        } else {
                            length = mediaPlayer1.getCurrentPosition();
                            mediaPlayer1.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);

                        }

                    } else {
                        getWindow().setFormat(PixelFormat.UNKNOWN);
                        Uri path = Uri.parse(url);
                        // MediaPlayer.create returns an already prepared player, or null if
                        // creation fails. A null result makes the next line throw, and the outer
                        // catch records the exception.
                        mediaPlayer1 = MediaPlayer.create(this, path);
                        sessionId = mediaPlayer1.getAudioSessionId();
                        // A freshly created player is not yet playing, so this branch starts it
                        // and shows the pause icon.
                        if (!mediaPlayer1.isPlaying()) {
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                            mediaPlayer1.start();

                        } else {
                            length = mediaPlayer1.getCurrentPosition();
                            mediaPlayer1.pause();
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);

                        }
                        // initializeSeekBar below sets the maximum again in seconds, the unit used
                        // by the tick and the seek listener.
                        seekBar.setMax(mediaPlayer1.getDuration());

                        // Fresh params take the pitch and speed the dials still show.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params = new PlaybackParams();
                            params.setPitch(pitch);
                            params.setSpeed(tempo);
                            mediaPlayer1.setPlaybackParams(params);
                        }

                        getAudioStats();
                        // The total-time label uses createTimeLabel. For example, a duration of
                        // 245000 ms shows as "00:04:05".
                        playerTotalTimeText.setText(createTimeLabel(mediaPlayer1.getDuration()));

                        initializeSeekBar();

                        // Without looping, the finished player is stopped, released and set to null,
                        // so the next play tap goes through the create path again.
                        mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (isLoop) {
                                    mp.start();
                                } else {
                                    if (mediaPlayer1 != null) {

                                        mediaPlayer1.stop();
                                        mediaPlayer1.release();
                                        mediaPlayer1 = null;

                                    }
                                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);

                                }

                            }
                        });

                    }


                }
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }

    }

    /**
     * Starts playback from url with both dials reset to their centres. A new player is created only
     * when mediaPlayer1 is null. An existing one is reset, released and then replaced by a new one.
     */
    public void playVideo() {
        try {

            // An existing player is released first, and the recursive call then runs once more,
            // now with mediaPlayer1 null, down the creation branch.
            if (mediaPlayer1 != null) {
                mediaPlayer1.reset();
                mediaPlayer1.release();
                mediaPlayer1 = null;
                playVideo();

            } else {
                try {

                    getWindow().setFormat(PixelFormat.UNKNOWN);

                    // The dials, counts, tempo and labels go back to their centre values before
                    // the new player is built.
                    speed_seekbar.setProgress(50);
                    pitch_seekbar.setProgress(12);
                    tempoCount = 0;
                    pitchCount = 0;
                    tempo = 1.0f;
                    textPitchCount.setText("Pitch 0");
                    textSpeedCount.setText("Speed 0");
                    Uri path = Uri.parse(url);
                    mediaPlayer1 = MediaPlayer.create(this, path);
                    sessionId = mediaPlayer1.getAudioSessionId();
                    mediaPlayer1.start();
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);

                    seekBar.setMax(mediaPlayer1.getDuration() );


                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The new params are applied without setting pitch or speed on them.
                        params = new PlaybackParams();
                        mediaPlayer1.setPlaybackParams(params);
                    }

                    getAudioStats();
                    playerTotalTimeText.setText(createTimeLabel(mediaPlayer1.getDuration()));

                    initializeSeekBar();

                    // The completion handling matches the one in onClick: loop by starting again,
                    // otherwise release and drop the player and show the play icon.
                    mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (isLoop) {
                                mp.start();
                            } else {
                                if (mediaPlayer1 != null) {

                                    mediaPlayer1.stop();
                                    mediaPlayer1.release();
                                    mediaPlayer1 = null;

                                }
                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);

                            }

                        }
                    });

                } catch (Exception e) {

                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("file_path->>>", "error : " + e.getLocalizedMessage());

                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    protected void initializeSeekBar() {

        try {
            // Progress is kept in whole seconds. For example, a 245000 ms track gives a maximum of
            // 245.
            seekBar.setMax(mediaPlayer1.getDuration() / 1000);

            mHandler.removeCallbacks(mRunnable);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer1 != null) {
                        try {

                            // For example, a position of 125400 ms gives progress 125 and the
                            // label "00:02:05".
                            int mCurrentPosition = mediaPlayer1.getCurrentPosition() / 1000;
                            String s=createTimeLabel(mediaPlayer1.getCurrentPosition());
                            Log.d("ctime", "run: "+s);
                            playerCurrentTimeText.setText("" + s);
                            seekBar.setProgress(mCurrentPosition);
                            // getAudioStats runs on each tick, and any exception inside it is
                            // logged and recorded rather than stopping the tick.
                            getAudioStats();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                    // The tick reschedules itself even while mediaPlayer1 is null, so updates
                    // resume as soon as a new player is assigned. The next initializeSeekBar and
                    // onDestroy remove it.
                    mHandler.postDelayed(mRunnable, 1000);


                }
            };
            // The first update comes one second after the player is set up. The runnable then
            // reposts itself.
            mHandler.postDelayed(mRunnable, 1000);


        } catch (Exception ex) {
            ex.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Reads the duration and the remaining time in whole seconds into local variables. Any
     * exception, for example from a null player, is printed and recorded with Crashlytics.
     */
    protected void getAudioStats() {
        try {
            int duration = mediaPlayer1.getDuration() / 1000;
            int due = (mediaPlayer1.getDuration() - mediaPlayer1.getCurrentPosition()) / 1000;

        } catch (Exception ex) {
            ex.printStackTrace();

            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Formats a time in milliseconds as hours:minutes:seconds, with two digits each. For example,
     * 3725000 ms gives 1 hour; 3725000 % 3600000 = 125000, which is 125 seconds, or 2 minutes and
     * 5 seconds, so the label is "01:02:05".
     */
    public String createTimeLabel(int time) {
        StringBuffer timeLabel= new StringBuffer();
        int hours = time / (1000 * 60 * 60);
        int sec = (time % (1000 * 60*60))/1000 ;

        timeLabel.append(String.format("%02d", hours)+":");
        timeLabel.append(String.format("%02d", (sec / 60))+":");
        timeLabel.append(String.format("%02d", (sec % 60)));

        return timeLabel.toString();
    }
    /**
     * Posts a one-shot runnable on handler after framTimeout ms. When it runs, it sets main to
     * visible if main is already visible, then removes any further posts of itself. Exceptions are
     * printed and recorded.
     */
    public void chekMainLayoutVisible() {

        try {

            runnableThread = new Runnable() {


                @Override
                public void run() {
                    if (main.getVisibility() == View.VISIBLE) {
                        main.setVisibility(View.VISIBLE);

                    }


                    if (handler != null) handler.removeCallbacks(runnableThread);
                }
            };
            handler.postDelayed(runnableThread, framTimeout);
        }
        catch (Exception ex){
            ex.printStackTrace();FirebaseCrashlytics.getInstance().recordException(ex);
        }

    }

    /**
     * Callback from the manual-setting dialog. It moves each dial to count plus centre, so pitch
     * -3 gives progress 9 and speed 10 gives progress 60. It then reapplies pitch or speed only
     * when the value differs from the stored count.
     */
    @Override
    public void updatesetting(int pitchcount_final, int tempoCount_val) {

        if (pitchcount_final < 0) {
            pitch_seekbar.setProgress(pitchcount_final + 12);
        } else {
            pitch_seekbar.setProgress(pitchcount_final + 12);
        }
        if (tempoCount_val < 0) {
            speed_seekbar.setProgress(tempoCount_val + 50);
        } else {

            speed_seekbar.setProgress(tempoCount_val + 50);
        }
        if (pitchcount_final != pitchCount) {
            try {


                pitchCount = pitchcount_final;
                // For example, a pitch count of -3 gives 2^(-0.25), about 0.841.
                current = Float.parseFloat("" + java.lang.Math.pow(2.0, pitchCount / 12.0));
                pitch = current;
                textPitchCount.setText("Pitch  " + pitchCount);
                if (mediaPlayer1 != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        params.setPitch(pitch);
                        mediaPlayer1.setPlaybackParams(params);

                    }
                    mediaPlayer1.start();
                    checkVideoPlay();

                }
            } catch (NumberFormatException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
                ex.printStackTrace();
            }
        }
        // Speed has its own try block, so a failed pitch update does not block it. Like the dial
        // handler, it calls mediaPlayer1 without a null check, inside the catch.
        if (tempoCount != tempoCount_val) {
            try {

                tempoCount = tempoCount_val;
                tempo = tempoCount * 0.009f + 1.0f;
                textSpeedCount.setText("Speed  " + tempoCount);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        params.setSpeed(tempo);
                        mediaPlayer1.setPlaybackParams(params);
                    }
                }
                mediaPlayer1.start();
                checkVideoPlay();
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Builds the overflow menu with only add-to-playlist and share visible, and shows it under the
     * menu button. It returns mDropdown, which keeps its previous value if building fails.
     */
    private PopupWindow initiatePopupWindow() {
        try {
            //We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater)
                    getSystemService(LAYOUT_INFLATER_SERVICE);
            //Inflate the view from a predefined XML layout
            View popupView = inflater.inflate(R.layout.pop_up_menu_list,
                    null);
            //Here we need to get the view from the pop up and setup the listeners
            final TextView add_to_playlist = popupView.findViewById(R.id.add_to_playlist);
            final TextView share_view = popupView.findViewById(R.id.share);
            final TextView remove_view = popupView.findViewById(R.id.remove);
            final TextView play = popupView.findViewById(R.id.play);
            play.setVisibility(View.GONE);
            add_to_playlist.setVisibility(View.VISIBLE);
            remove_view.setVisibility(View.GONE);

            add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Adding to a playlist needs a login. Paid users, or users whose trial_count
                    // is below the Trail limit, get the playlist sheet; all others have playback
                    // paused and are sent to PayNowActivity, which happens in both expiry_flag
                    // branches.
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        LoginDialog dialog = new LoginDialog();
                        dialog.show(getSupportFragmentManager(), "");
                    } else {
                        mDropdown.dismiss();
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                            showBottomSheet();

                        } else if((Integer.parseInt((myPreferences.getPreferences(MyPreferences.trial_count)))<(Integer.parseInt((myPreferences.getPreferences(MyPreferences.Trail)))))){
                            showBottomSheet();

                        }
                        else {
                            if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {

                                if (mediaPlayer1 != null) {
                                    if (mediaPlayer1.isPlaying()) {
                                        mediaPlayer1.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                Intent intent = new Intent(SinglePlayOnlyActivity.this, PayNowActivity.class);
                                startActivity(intent);
                            } else {
                                if (mediaPlayer1 != null) {
                                    if (mediaPlayer1.isPlaying()) {
                                        mediaPlayer1.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                Intent intent = new Intent(SinglePlayOnlyActivity.this, PayNowActivity.class);
                                startActivity(intent);

                            }

                        }

                    }
                }
            });
            share_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getUriForFile accepts only a file path inside a location the provider is
                    // configured for, and throws IllegalArgumentException otherwise, so sharing
                    // needs url to be a local file path.
                    Uri uri = FileProvider.getUriForFile(SinglePlayOnlyActivity.this, GlobleElement.fileprovider_path, new File(url));


                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("audio/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content URI without storage
                    // permission.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, ""));
                }
            });
            // Measuring with UNSPECIFIED gives the view its natural size before the WRAP_CONTENT
            // popup is shown.
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            //Instantiate the Popup.Window
            mDropdown = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            Drawable d = getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
            mDropdown.setBackgroundDrawable(d);

            mDropdown.showAsDropDown(menu, 5, 5);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return mDropdown;
    }
    /**
     * Wraps the song name, url and a fixed album of "Melody" in an AudioListModel, and opens the
     * playlist sheet with it and the current pitchCount and tempoCount.
     */
    public void showBottomSheet() {

        AudioListModel audioListModel =new AudioListModel();
        audioListModel.setName(""+song_name);
        audioListModel.setPath(""+url);
        audioListModel.setAlbum("Melody");


        BottomDialog dialog = BottomDialog.newInstance(audioListModel,"1",null,pitchCount, tempoCount );
        dialog.show(getSupportFragmentManager(), "BottomDialog");
    }

    /**
     * Adapter callback. It shows a new BottomDialog and then calls DialogDissmiss on it right
     * away.
     */
    @Override
    public void selectedPlaylist() {
        BottomDialog dialog = new BottomDialog();
        dialog.show(getSupportFragmentManager(), "BottomDialog");
        dialog.DialogDissmiss();
    }
    /**
     * Only two events act: a closed ad starts loading the next one, and a click writes the user
     * id, an event name and a timestamp to the local database.
     */
    private void interstitalListener(){
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                load_interstitial_ad();
            }

            @Override
            public void onAdClicked() {
                try {

                    Calendar c = Calendar.getInstance();

                    // The timestamp uses the default locale and time zone, for example "2000-01-31
                    // 14:05:09".
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentDataandTime = df.format(c.getTime());
                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id),"recording_player_interstitial_ads_click",currentDataandTime);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

    }


    /**
     * Shows the interstitial if one has loaded. Otherwise it starts a load, so an ad may be ready
     * the next time this runs.
     */
    private void showInterstitial()  {

        try{
            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {

                        interstitialAd.show();
                    } else {
                        Log.d("==>", "showInterstitial: Ad did not load");

                        load_interstitial_ad();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Each call builds a new InterstitialAd and attaches the listener again. On a freshly built
     * instance, neither isLoading nor isLoaded is true, so the load request goes out.
     */
    private void load_interstitial_ad() {
        try {
            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {

                    interstitialAd = new InterstitialAd(this);

                    // set the ad unit ID
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));

                    interstitalListener();
                    AdRequest adRequest;
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    /**
     * For users with ads enabled, the banner is made visible and loaded right away, without
     * waiting for MobileAds initialization to finish. For all other users, the banner is hidden.
     */
    public void loadAdd() {
        if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")
                && myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {

            adView.setVisibility(View.VISIBLE);
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
        else{
            adView.setVisibility(View.GONE);
        }
    }
}
