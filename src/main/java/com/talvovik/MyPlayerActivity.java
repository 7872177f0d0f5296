/*
 * Plays one local audio file or a queue of them with adjustable pitch and speed, and can record
 * alongside playback, export, share, and save settings for the current item. onCreate reads the
 * file_path, title, type and optional data extras and wires every control. When the id preference
 * is set, it also starts playVideo after 500 ms. playVideo, the next and previous arrows, queue
 * taps and the completion listener all rebuild mediaPlayer1 from audioPath and possition. Pitch is
 * kept as a semitone count mapped to 2^(n/12) and speed as a step count mapped to 1 + n*0.009, and
 * both reach the player through the shared PlaybackParams. For unpaid users, an action that must
 * wait for an interstitial ad is parked in open_recording_create_dialog or isPlay and runs once
 * the ad closes, fails or is not ready.
 */
package com.talvovik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bullhead.equalizer.DialogEqualizerFragment;
import com.bullhead.equalizer.EqualizerFragment;
import com.github.squti.androidwaverecorder.WaveRecorder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Adapter.FolderListAdapter;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.CreateFileNameDialog;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Dialog.PitchManualSettingDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.VideoModel;
import com.talvovik.custom.AudioRecorder;
import com.talvovik.custom.RecordeingClass;
import com.talvovik.custom.Toaster;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.PreferencesNotClear;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import com.smp.soundtouchandroid.SoundStreamAduioRecorder;
import com.smp.soundtouchandroid.SoundStreamFileWriter;
import com.smp.soundtouchandroid.SoundTouch;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles clicks for the play, pause, stop and step buttons itself. It is also the callback for
 * the queue adapter (playAudio), the manual pitch dialog (updatesetting), the file name dialog
 * (fileNameAdd), the folder adapter (selectedPlaylist) and the sound file writer. Player and UI
 * state live in plain fields. The long-press Timer threads hand each step to the main looper
 * through the updateUi methods instead of touching the player directly.
 */
public class MyPlayerActivity extends AppCompatActivity implements View.OnClickListener, AudioListAdapter.Intercomunicate, SoundStreamFileWriter.FileWritingListener, PitchManualSettingDialog.InterfaceCommunicator, CreateFileNameDialog.InterfaceCommunicator, FolderListAdapter.intercomunitor
        {
    String filepath = "";
    /**
     * The current player, or null between tracks. Every path that moves to another item (next,
     * previous, a queue tap, or the end of a track without looping) releases it and sets it to
     * null before a new one is built.
     */
    public  MediaPlayer mediaPlayer1;
    MediaPlayer mediaPlaye_download;
    /**
     * Created on the main thread during construction. It carries the once-per-second seek tick
     * mRunnable and the 500 ms autostart, and onDestroy clears everything queued on it.
     */
    private Handler mHandler = new Handler();
    private Handler mHandler1;
    private Runnable mRunnable;
    /**
     * Pitch ratio sent to PlaybackParams. Every assignment computes it as 2^(pitchCount/12): 1.0
     * at 0 steps, 2.0 at +12, 0.5 at -12, and about 1.0595 at +1.
     */
    float pitch = 1.0f;
    /**
     * Speed factor sent to PlaybackParams. The knob, reset and dialog set it to 1 +
     * tempoCount*0.009, and the step buttons move it by 0.009 per step. For example, 10 steps
     * gives 1.09 and -100 gives about 0.1.
     */
    float tempo = 1.0f;
    float current_tempo = 0.0f;
    /**
     * Pitch offset in semitone steps. The plus and minus buttons keep it within -12..12, and the
     * pitch knob shows it as progress pitchCount + 12.
     */
    int pitchCount = 0;
    /**
     * Rotary knobs whose neutral positions are 12 for pitch and 50 for speed. Subtracting that
     * neutral value from the progress gives the step count, so pitch knob 15 means +3 semitones.
     */
    Croller pitch_seekbar, speed_seekbar;
    Button manual, reset, stop, pause;
    /**
     * Speed offset in 0.009 steps, kept within -100..100 by the step buttons. The speed knob shows
     * it as progress tempoCount + 50.
     */
    int tempoCount = 0;
    /**
     * Holds the pitch ratio just computed from pitchCount; each calculation copies it into pitch
     * on the next line.
     */
    float current = 0.0f;
    float difference = 0.0f;
    SeekBar seekBar1;
    String song_name = "";
    String recording_song = "";
    ImageView pitchPlus, pitchMinus, speedPlus, speedMinus;
    TextView pitchTxt;
    String inputFileAbsolutePath = "";
    PlaybackParams params;
    ImageView play, download, record, btnPlay, equlizer, loop;
    TextView title;
    LinearLayout layout, main, login_layout, login_submit, signup_layout, signup_submit, next_que_layout;
    LinearLayout back;
    LinearLayout menu;
    PopupWindow mDropdown;
    ImageView moreImg;
    PreferencesNotClear preferences_not_clear;
    RecordeingClass recordeingClass;
    AudioRecorder audioRecorder;
    TextView login_now, login_sign_up;
    WaveRecorder waveRecorder;
    String audioPath = "";
    /**
     * Delay in milliseconds (10 s) before the runnableThread scheduled by chekMainLayoutVisible
     * runs.
     */
    int framTimeout = 10000;
    /**
     * Runs runnableThread. The long-press timers remove that callback on every step, so it can
     * only run framTimeout after a held button is released.
     */
    final Handler handler = new Handler();
    Runnable runnableThread;
    ImageView search, next, previos, close;
    EditText search_edt;
    AudioListModel audioListModel;
    MyPreferences myPreferences;
    DBHelper db;
    VideoModel videoModel;
    GifImageView gif;
    NestedScrollView nestedScrollView;
    /**
     * Set before showInterstitial when the file name dialog for a recording should open once the
     * ad is gone. Whichever path opens the dialog clears it first, so the dialog opens once.
     */
    boolean open_recording_create_dialog = false;
    /**
     * The instance stored by the latest onCreate, handed out by getInstance.
     */
    static MyPlayerActivity myPlayerActivity;
    /**
     * Set before showInterstitial when a queue tap should start playVideo once the ad is gone. It
     * is cleared by whichever path runs playVideo.
     */
    boolean isPlay = false;
    /**
     * The queue shown in recyclerView_next and indexed by possition. getAllAudioFromDevice clears
     * and refills this same list object, so the adapter and the navigation code keep sharing it.
     */
    ArrayList<AudioListModel> data = new ArrayList<>();
    /**
     * Index of the current item in data; next, previous, playAudio and the completion listener
     * move it.
     */
    int possition = 0;
    /**
     * Loop toggle. checkVideoPlay passes it to setLooping, and the completion listeners restart
     * the track when it is set.
     */
    boolean isLoop = false;
    private InterstitialAd interstitialAd;
    private boolean finishEncodeDecode = false;
    private boolean needEncodeDecode = false;
    private String lastRecordFile;
    private SoundStreamAduioRecorder soundTouchRec;
    private SoundTouch soundTouch;
    /**
     * True from the moment fileNameAdd starts a WaveRecorder until stopRecord. While it is set,
     * play and pause also resume and pause waveRecorder, and any path that stops or releases the
     * player ends the recording.
     */
    boolean isRecordStart = false;
    boolean isDownloading = false;
    private MediaRecorder recorder = null;
    int lastScrollDy = 0;
    /**
     * Audio session of the most recent player, handed to the equalizer fragment.
     */
    int sessionId;
    LinearLayout pitch_setting_layout;
    ImageView pitch_setting_icon;
    TextView pitch_speed_setting;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.loading_text)
    TextView loadingText;
    @BindView(R.id.download_song)
    TextView downloadSong;
    @BindView(R.id.play_now_download)
    Button playNowDownload;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.close_dialog)
    ImageView closeDialog;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    AlertDialog buildInfosDialog;
    /**
     * The caller's type extra. "brows" hides the menu and the queue arrows. "myplaylist" switches
     * the popup to remove and save options. Both skip the interstitial on exit.
     */
    String type = "";
    int i = 0;
    private long timerMilliseconds;
    private boolean gameIsInProgress;
    private static final long GAME_LENGTH_MILLISECONDS = 3000;
    EqualizerFragment equalizerFragment;
    AdView adView;
    SeekBar seekBar;
    AudioListAdapter adapter;
    RecyclerView recyclerView_next;
    private CountDownTimer countDownTimer;
    @BindView(R.id.text_pitch_count)
    TextView textPitchCount;
    @BindView(R.id.text_speed_count)
    TextView textSpeedCount;

    /**
     * Builds the screen from the intent extras, which are read without a null check.
     * ButterKnife.bind must follow setContentView so the bound views exist. data and possition
     * must be read before the queue adapter is built from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_player);
        // A secure window makes the system block screenshots and screen recording of it and show
        // it blank on non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        ButterKnife.bind(this);
        myPreferences = new MyPreferences(MyPlayerActivity.this);
        db = new DBHelper(MyPlayerActivity.this);
        preferences_not_clear = new PreferencesNotClear(MyPlayerActivity.this);
        layout = findViewById(R.id.layout);
        next = findViewById(R.id.next);
        next_que_layout = findViewById(R.id.next_que_layout);
        play = findViewById(R.id.play);
        previos = findViewById(R.id.previos);
        loop = findViewById(R.id.loop);
        equlizer = findViewById(R.id.equalizer);
        back = findViewById(R.id.back);
        menu = findViewById(R.id.menu);
        seekBar = findViewById(R.id.seekBar2);
        title = findViewById(R.id.title);
        gif = findViewById(R.id.gif);
        search = findViewById(R.id.search_img);
        search_edt = findViewById(R.id.search_edt);
        recyclerView_next = findViewById(R.id.recycleview);
        pitch_seekbar = findViewById(R.id.pitch_seekbar);
        speed_seekbar = findViewById(R.id.tempo_seekbar);
        pitch_setting_icon = findViewById(R.id.pitch_icon);
        manual = findViewById(R.id.manual_setting);
        reset = findViewById(R.id.clear_setting);
        btnPlay = findViewById(R.id.btnPlay);
        pause = findViewById(R.id.pause);
        stop = findViewById(R.id.stop);
        pitchTxt = findViewById(R.id.pitch);
        pitchPlus = findViewById(R.id.pitch_plus);
        pitchMinus = findViewById(R.id.pitch_minus);
        speedPlus = findViewById(R.id.speed_plus);
        speedMinus = findViewById(R.id.speed_minus);
        main = findViewById(R.id.main);
        record = findViewById(R.id.record);
        download = findViewById(R.id.download);
        stop_record = findViewById(R.id.stop_record);
        // seekBar is reassigned here from seekBar2 to seekBar1, and seekBar1 is the bar that the
        // seek listener and the tick below use.
        seekBar = findViewById(R.id.seekBar1);
        pitch_speed_setting = findViewById(R.id.pitch_speed_setting);
        pitch_setting_layout = findViewById(R.id.pitch_setting_layout);
        adView = findViewById(R.id.adView);
        audioRecorder = new AudioRecorder(MyPlayerActivity.this);
        myPlayerActivity = this;
        title.setSelected(true);
        Bundle b = getIntent().getExtras();
        audioPath = b.getString("file_path");
        title.setText(b.getString("title"));
        type = b.getString("type");
        recordeingClass = new RecordeingClass(MyPlayerActivity.this);
        params = new PlaybackParams();
        // Being offline does not stop setup; the dialog is shown and the rest of onCreate still
        // runs.
        if (!GlobleElement.isConnectingToInternet(MyPlayerActivity.this)) {
            GlobleElement.showDialog(MyPlayerActivity.this);
        }
        // A paymentFlag of "1" marks a paying user and keeps every ad off; otherwise google_ads
        // "1" turns ads on. load_interstitial_ad must run before interstitalListener, because the
        // listener is attached to the interstitialAd object that the load creates.
        if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                load_interstitial_ad();
                loadAdd();
                interstitalListener();
            }
        }
        try {
            // When a queue is passed, its entry at possition overrides file_path and title and
            // supplies the saved pitch and speed counts. Any failure here is logged to
            // Crashlytics, and the earlier extras stay in effect. Without a queue, data stays empty.
            if (b.getSerializable("data") != null) data = (ArrayList<AudioListModel>) b.getSerializable("data");
            // Defaults to the first item when no possition extra is given.
            possition = b.getInt("possition", 0);
            title.setText(data.get(possition).getName());
            audioPath = data.get(possition).getPath();
            // getPitch_setting and getSpeed_setting are turned into strings before parsing, so the
            // value is read through its text form. A non-numeric pitch throws into the catch below
            // and leaves both counts at 0, because the speed line is never reached.
            pitchCount = Integer.parseInt(data.get(possition).getPitch_setting() + "");
            tempoCount = Integer.parseInt(data.get(possition).getSpeed_setting() + "");
            Log.d("cbt", "pitchCount: " + pitchCount);
            Log.d("cbt", "tempoCount: " + tempoCount);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The queue panel appears only when a non-empty queue was passed in; a single file leaves
        // it hidden.
        if (data.size() != 0) {
            recyclerView_next.setVisibility(View.VISIBLE);
            next_que_layout.setVisibility(View.VISIBLE);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MyPlayerActivity.this);
            // The adapter receives the current index as a string. scrollToPositionWithOffset then
            // places that row 200 px below the top of the list.
            adapter = new AudioListAdapter(MyPlayerActivity.this, data, "main", possition + "");
            recyclerView_next.setAdapter(adapter);
            recyclerView_next.setLayoutManager(layoutManager);
            try {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView_next.getLayoutManager();
                mLayoutManager.scrollToPositionWithOffset(possition, 200);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            next_que_layout.setVisibility(View.GONE);
            recyclerView_next.setVisibility(View.GONE);
        }
        // Browsing a single file hides the popup menu and the next and previous arrows.
        if (type.equals("brows")) {
            menu.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            previos.setVisibility(View.GONE);
        }
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopupWindow();
            }
        });
        // Toggles between the search field and the gif. Opening the field also closes the pitch
        // panel if it is open.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search_edt.getVisibility() == View.VISIBLE) {
                    search_edt.setVisibility(View.GONE);
                    gif.setVisibility(View.VISIBLE);
                } else {
                    gif.setVisibility(View.GONE);
                    if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                        pitch_setting_layout.setVisibility(View.GONE);
                    }
                    search_edt.setVisibility(View.VISIBLE);
                }

            }
        });
        search_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gif.setVisibility(View.GONE);
                if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                    pitch_setting_layout.setVisibility(View.GONE);
                }
            }
        });

        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A non-empty query filters the current adapter, and a failing filter is only
                // printed. Clearing the query replaces data with every device track from
                // getAllAudioFromDevice rather than the queue passed in, then rebuilds the adapter
                // at possition.
                if (!s.toString().equals("")) {
                    try {
                        adapter.filter(search_edt.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    data = getAllAudioFromDevice(MyPlayerActivity.this);
                    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MyPlayerActivity.this);
                    adapter = new AudioListAdapter(MyPlayerActivity.this, data, "main", possition + "");
                    recyclerView_next.setAdapter(adapter);
                    recyclerView_next.setLayoutManager(layoutManager);
                    try {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView_next.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(possition, 200);
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returns both knobs to neutral (pitch 12, speed 50) and both counts to 0, which gives a
        // pitch ratio of 2^0 = 1.0 and a speed of 1.0, then resumes playback. Pitch and speed sit
        // in separate try blocks, so a failure applying one still lets the other be reset.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pitch_seekbar.setProgress(12);
                speed_seekbar.setProgress(50);
                try {
                    pitchCount = 0;
                    // Math.pow returns a double, which goes through its string form to become the
                    // float pitch ratio.
                    current = Float.parseFloat((Math.pow(2.0D, pitchCount / 12.0D) + ""));
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    // PlaybackParams needs API 23 (M). On older devices the counts and labels
                    // still change, but the sound does not.
                    if (mediaPlayer1 != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        params.setPitch(pitch);
                        mediaPlayer1.setPlaybackParams(params);
                    }
                    // start() resumes the track even if it was paused, and checkVideoPlay then
                    // brings the play icon and looping in line with the player.
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // Speed reset: a count of 0 gives tempo 1.0 + 0*0.009 = 1.0.
                try {
                    tempoCount = 0;
                    tempo = 1.0F + tempoCount * 0.009F;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            params.setSpeed(tempo);
                            mediaPlayer1.setPlaybackParams(params);
                        }
                    }
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }


            }
        });
        // Opens the manual dialog with the current counts; the chosen values come back through
        // updatesetting.
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PitchManualSettingDialog.newInstance(MyPlayerActivity.this, pitchCount, tempoCount).show(getSupportFragmentManager(), "");
            }
        });

        recyclerView_next.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Keeps the last scroll delta for onScrollStateChanged. When scrolling stops, a
                // downward scroll (lastScrollDy > 0) hides the gif and the settings panel, while an
                // upward scroll or none shows the gif again.
                lastScrollDy = dy;
                // Hiding happens only while the queue list is visible. It also resets the toggle
                // text to its "Show" form, so the label matches the closed panel.
                if (dy > 0) {
                    if (recyclerView_next.getVisibility() == View.VISIBLE) {
                        gif.setVisibility(View.GONE);
                        if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                            pitch_setting_layout.setVisibility(View.GONE);
                            pitch_speed_setting.setText("Show Pitch and Speed Settings");
                        }

                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastScrollDy <= 0) {
                        gif.setVisibility(View.VISIBLE);
                    } else {
                        // The stored delta is cleared here, so a later idle state without new
                        // movement shows the gif again.
                        lastScrollDy = 0;
                        gif.setVisibility(View.GONE);
                        if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                            pitch_setting_layout.setVisibility(View.GONE);
                            pitch_speed_setting.setText("Show Pitch and Speed Settings");
                        }

                    }
                }

            }
        });
        // These buttons share the activity's onClick, which switches on the view id.
        btnPlay.setOnClickListener(this);
        pause.setOnClickListener(this);
        pitchPlus.setOnClickListener(this);
        pitchMinus.setOnClickListener(this);
        speedPlus.setOnClickListener(this);
        speedMinus.setOnClickListener(this);
        stop.setOnClickListener(this);
        seekBar = findViewById(R.id.seekBar1);
        pitchTxt.setText("Pitch\n" + pitchCount);

        // Autostart only runs when the id preference is set. playVideo is posted on mHandler 500
        // ms later, so the removeCallbacksAndMessages in onDestroy cancels it if the screen closes
        // first.
        if (!myPreferences.getPreferences(MyPreferences.id).equals("")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playVideo();
                }
            }, 500);
            chekMainLayoutVisible();
        }

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.d("--", "onAdFailedToLoad: player banner");
            }

            // Opening the banner logs the event, destroys and hides the banner, then calls loadAdd
            // 30000 ms (30 s) later to show and load it again.
            @Override
            public void onAdOpened() {
                try {
                    Calendar calendar = Calendar.getInstance();
                    // The log time is local time in yyyy-MM-dd HH:mm:ss form, the same format
                    // every add_stack_log call in this class uses.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String logDate = sdf.format(calendar.getTime());
                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_player_banner_ads_open", logDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.destroy();
                adView.setVisibility(View.GONE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAdd();
                    }
                }, 30000);


                Log.d("abcd", "Value of i is : " + String.valueOf(i));
                Log.d("abcd", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.d("abcd", "onAdClosed");
            }
        });


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Only drags by the user seek, so the tick's own setProgress calls do not feed
                    // back into seekTo. Progress is in seconds, matching the max set by
                    // initializeSeekBar, so progress 75 seeks to 75000 ms.
                    if (mediaPlayer1 != null && fromUser) {
                        mediaPlayer1.seekTo(progress * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // A logged-out user only gets the login dialog. Otherwise the pitch panel toggles at once,
        // and opening it is logged as audio_pitch_setting_open.
        pitch_setting_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                    new LoginDialog().show(getSupportFragmentManager(), "");
                } else {
                    if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                        if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                            // Both deferred flags are cleared, so the interstitial shown here
                            // triggers no follow-up action when it closes.
                            open_recording_create_dialog = false;
                            isPlay = false;
                            showInterstitial();
                        }

                    }
                    if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                        pitch_setting_layout.setVisibility(View.GONE);
                        pitch_speed_setting.setText("Show Pitch and Speed Settings");
                    } else {
                        pitch_speed_setting.setText("Hide Pitch and Speed Settings");
                        pitch_setting_layout.setVisibility(View.VISIBLE);
                        try {
                            Calendar calendar = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String logDate = sdf.format(calendar.getTime());
                            db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_pitch_setting_open", logDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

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
                    // Changes apply only when the knob is released. For example, progress 17 gives
                    // 5 steps and a ratio of 2^(5/12) ≈ 1.335.
                    pitchCount = pitch_seekbar.getProgress() - 12;
                    current = Float.parseFloat((Math.pow(2.0D, pitchCount / 12.0D) + ""));
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    if (mediaPlayer1 != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        params.setPitch(pitch);
                        mediaPlayer1.setPlaybackParams(params);
                    }
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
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
                    // For example, progress 70 gives 20 steps and tempo 1 + 20*0.009 = 1.18;
                    // progress 40 gives -10 and 0.91.
                    tempoCount = speed_seekbar.getProgress() - 50;
                    tempo = 1.0F + tempoCount * 0.009F;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            params.setSpeed(tempo);
                            mediaPlayer1.setPlaybackParams(params);
                        }
                    }
                    mediaPlayer1.start();
                    checkVideoPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        });

        // Stops playback and closes the screen. For types other than "myplaylist" and "brows", an
        // unpaid online user with ads on is also shown an interstitial.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer1 != null) {
                    if (mediaPlayer1.isPlaying()) {
                        mediaPlayer1.stop();
                    }
                }
                // finish() only schedules the close, so the interstitial check below still runs in
                // this call.
                finish();
                if (!type.equals("myplaylist")) {
                    if (!type.equals("brows")) {
                        if (GlobleElement.isConnectingToInternet(MyPlayerActivity.this)) {
                            if (!myPreferences.getPreferences(com.talvovik.netutils.MyPreferences.paymentFlag).equals("1")) {
                                if (myPreferences.getPreferences(com.talvovik.netutils.MyPreferences.google_ads).equals("1")) {
                                    open_recording_create_dialog = false;
                                    isPlay = false;
                                    showInterstitial();
                                }
                            }

                        }
                    }
                }
            }
        });

        // The download icon only shows a notice toast; no file is written.
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toaster.show(MyPlayerActivity.this,"Currently this feature is not available, stay tuned with us, we will update soon ",true, Toaster.SUCCESS);
            }
        });
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A logged-out user only sees the login dialog; the recording paths below all
                    // need the id preference.
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        new LoginDialog().show(getSupportFragmentManager(), "");
                    } else {
                        // Paying users toggle recording directly. A running recording is stopped;
                        // otherwise the track is paused and the file name dialog opens with type
                        // "2", which fileNameAdd treats as a recording request.
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {

                            if (isRecordStart) {
                                if (mediaPlayer1 != null) {
                                    if (mediaPlayer1.isPlaying()) {
                                        mediaPlayer1.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                stopRecord();
                            } else {
                                if (mediaPlayer1 != null) {
                                    if (mediaPlayer1.isPlaying()) {
                                        mediaPlayer1.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                CreateFileNameDialog.newInstance(MyPlayerActivity.this, "2").show(getSupportFragmentManager(), "");
                            }
                        } else {
                            // Unpaid users can stop a running recording at any time, but starting
                            // one needs an internet connection.
                            if (isRecordStart) {
                                if (mediaPlayer1 != null) {
                                    if (mediaPlayer1.isPlaying()) {
                                        mediaPlayer1.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                stopRecord();
                            } else {
                                if (GlobleElement.isConnectingToInternet(MyPlayerActivity.this)) {
                                    if (mediaPlayer1 != null) {
                                        if (mediaPlayer1.isPlaying()) {
                                            mediaPlayer1.pause();
                                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        }
                                    }
                                    // A new recording is allowed while trial_count is below Trail
                                    // and ads are on, for example 2 < 3. The file name dialog then
                                    // opens after the interstitial through
                                    // open_recording_create_dialog. Every other case opens
                                    // PayNowActivity. Non-numeric counts throw into the catch
                                    // below.
                                    if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))
                                            && myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                                        open_recording_create_dialog = true;
                                        isPlay = false;
                                        showInterstitial();
                                    } else {
                                        if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                            Intent intent = new Intent(MyPlayerActivity.this, PayNowActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(MyPlayerActivity.this, PayNowActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    GlobleElement.showDialog(MyPlayerActivity.this);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        stop_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Login is required. checkVideoPlay applies the new isLoop to setLooping on the current
        // player, and the white or green tint shows the state.
        loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                    new LoginDialog().show(getSupportFragmentManager(), "");
                } else {
                    if (isLoop) {
                        isLoop = false;
                        loop.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                    } else {
                        isLoop = true;
                        loop.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                    }
                    checkVideoPlay();
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                    new LoginDialog().show(getSupportFragmentManager(), "");
                } else {
                    // next stops at the last item. A queue search can shrink data below
                    // possition, so only an index inside the list shown steps on.
                    if (possition + 1 >= data.size()) {
                        Toaster.show(MyPlayerActivity.this, "This is the last audio in Queue", false, Toaster.DANGER);
                    } else {
                        // The old player is stopped, and any recording ended, before it is
                        // released. pitchCount and tempoCount are kept, so the next track plays
                        // with the same settings.
                        if (mediaPlayer1 != null) {
                            if (mediaPlayer1.isPlaying()) {
                                mediaPlayer1.stop();
                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                if (isRecordStart) {
                                    stopRecord();
                                }
                            }
                            mediaPlayer1.release();
                            mediaPlayer1 = null;
                        }
                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        // The bar's max is zeroed until the new player's initializeSeekBar sets it
                        // in seconds.
                        seekBar.setMax(0);
                        possition++;
                        audioPath = data.get(possition).getPath();
                        title.setText(data.get(possition).getName());
                        playVideo();
                    }
                }
            }
        });
        previos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                    new LoginDialog().show(getSupportFragmentManager(), "");
                } else {
                    // previous stops at index 0, or when a queue search left no item before it.
                    if (possition == 0 || possition > data.size()) {
                        Toaster.show(MyPlayerActivity.this, "This is the first audio in Queue", false, Toaster.DANGER);
                    } else {
                        // Same release sequence as the next arrow, and the current pitch and speed
                        // counts carry over to the previous track as well.
                        if (mediaPlayer1 != null) {
                            if (mediaPlayer1.isPlaying()) {
                                mediaPlayer1.stop();
                                if (isRecordStart) {
                                    stopRecord();
                                }
                            }
                            mediaPlayer1.release();
                            mediaPlayer1 = null;
                        }
                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        seekBar.setMax(0);
                        possition--;
                        audioPath = data.get(possition).getPath();
                        title.setText(data.get(possition).getName());
                        playVideo();
                    }
                }
            }
        });

        // Works only while the track is playing, and a missing player does nothing. It hides the
        // main layout and puts an EqualizerFragment bound to sessionId into eqFrame. Because the
        // fragment is added to the back stack, onBackPressed restores layout and pops it.
        equlizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        new LoginDialog().show(getSupportFragmentManager(), "");
                    } else {
                        if (mediaPlayer1 != null) {
                            if (mediaPlayer1.isPlaying()) {
                                layout.setVisibility(View.GONE);
                                equalizerFragment = EqualizerFragment.newBuilder()
                                        .setAccentColor(ContextCompat.getColor(MyPlayerActivity.this, R.color.colorAccent))
                                        .setAudioSessionId(sessionId)
                                        .build();
                                getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.eqFrame, equalizerFragment)
                                        .addToBackStack("tag")
                                        .commit();
                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String logDate = sdf.format(calendar.getTime());
                                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_equalizer", logDate);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                Toaster.show(MyPlayerActivity.this, "Please play the audio first", false, Toaster.DANGER);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });


        // Holding the button steps pitch up 100 ms after the long press and then every 200 ms,
        // about five steps a second, until the button is released. The Timer runs on its own
        // thread, and updateUiPitchPluse posts each step to the main looper.
        pitchPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isLongPressed = true;
                try {
                    // Set timer
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Each step cancels a pending runnableThread. On release the timer
                            // cancels itself, and chekMainLayoutVisible schedules a new
                            // runnableThread.
                            if (pitchPlus.isPressed()) {
                                updateUiPitchPluse();
                                if (handler != null) {
                                    handler.removeCallbacks(runnableThread);
                                }
                            } else {
                                timer.cancel();
                                chekMainLayoutVisible();
                            }
                        }
                    }, 100, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Returning true consumes the long press, so no click event follows it.
                return isLongPressed;
            }
        });
        // Same repeat timing as pitchPlus, stepping pitch down until pitchCount reaches -12.
        pitchMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isLongPressed = true;
                try {
                    // Set timer
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (pitchMinus.isPressed()) {
                                updateUiPitchMinus();
                                if (handler != null) {
                                    handler.removeCallbacks(runnableThread);
                                }
                            } else {
                                timer.cancel();
                                chekMainLayoutVisible();
                            }
                        }
                    }, 100, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return isLongPressed;
            }
        });

        // Same repeat timing, adding 0.009 to tempo per step until tempoCount reaches 100.
        speedPlus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isLongPressed = true;
                try {
                    // Set timer
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (speedPlus.isPressed()) {
                                updateUiTempoPluse();
                                if (handler != null) {
                                    handler.removeCallbacks(runnableThread);
                                }
                            } else {
                                timer.cancel();
                                chekMainLayoutVisible();
                            }
                        }
                    }, 100, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return isLongPressed;
            }
        });

        // Same repeat timing, taking 0.009 off tempo per step until tempoCount reaches -100.
        speedMinus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isLongPressed = true;
                try {
                    // Set timer
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (speedMinus.isPressed()) {
                                updateUiTempoMinus();
                                if (handler != null) {
                                    handler.removeCallbacks(runnableThread);
                                }
                            } else {
                                timer.cancel();

                                chekMainLayoutVisible();
                            }
                        }
                    }, 100, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                return isLongPressed;
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
        // Pauses the track and opens the last result in SinglePlayOnlyActivity. recording_song is
        // the absolute path set by stopRecord or onFinishedWriting, and it is sent as the url
        // extra together with song_name.
        playNowDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingLayout.setVisibility(View.GONE);
                loadingText.setText("");
                if (mediaPlayer1 != null) {
                    mediaPlayer1.pause();
                }
                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                Intent intent = new Intent(MyPlayerActivity.this, SinglePlayOnlyActivity.class);
                intent.putExtra("url", recording_song);
                intent.putExtra("name", song_name);
                intent.putExtra("record_type", "no");
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the dialog equalizer for the current player, only when its audio session id is
     * positive. It reads mediaPlayer1 directly, so a player must exist.
     */
    private void showInDialog() {
        int audioSessionId = mediaPlayer1.getAudioSessionId();
        if (audioSessionId > 0) {
            DialogEqualizerFragment.newBuilder()
                    .setAudioSessionId(audioSessionId)
                    .themeColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .textColor(ContextCompat.getColor(this, R.color.white))
                    .accentAlpha(ContextCompat.getColor(this, R.color.colorAccent))
                    .darkColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
                    .setAccentColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .build()
                    .show(getSupportFragmentManager(), "eq");
        }
    }

    /**
     * Stops soundTouchRec only when encoding is needed, has not finished, and a record file name
     * is set.
     */
    protected void startEncodeDecode() {
        if (needEncodeDecode && !finishEncodeDecode && lastRecordFile != null) {
            soundTouchRec.stopRecord();
        }
    }

    /**
     * Schedules a new runnableThread on handler framTimeout ms (10 s) later, replacing the field
     * on every call. When it runs, it sets main to VISIBLE only if main is already visible, so a
     * hidden main stays hidden. It then removes whatever runnableThread is still queued.
     */
    public void chekMainLayoutVisible() {
        try {
            runnableThread = new Runnable() {
                @Override
                public void run() {
                    if (main.getVisibility() == View.VISIBLE) {
                        main.setVisibility(View.VISIBLE);
                    }
                    if (handler != null) {
                        handler.removeCallbacks(runnableThread);
                    }
                }
            };
            handler.postDelayed(runnableThread, framTimeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With layout visible, this closes the player just like the back button. With layout hidden
     * (the equalizer open), it only shows layout again. super.onBackPressed runs in both cases and
     * pops the equalizer fragment from the back stack when one is there.
     */
    @Override
    public void onBackPressed() {
        if (layout.getVisibility() == View.VISIBLE) {
            if (mediaPlayer1 != null) {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.stop();
                }
            }
            finish();
            if (!type.equals("myplaylist")) {
                if (!type.equals("brows")) {
                    if (GlobleElement.isConnectingToInternet(MyPlayerActivity.this)) {
                        if (!myPreferences.getPreferences(com.talvovik.netutils.MyPreferences.paymentFlag).equals("1")) {
                            if (myPreferences.getPreferences(com.talvovik.netutils.MyPreferences.google_ads).equals("1")) {
                                open_recording_create_dialog = false;
                                isPlay = false;
                                showInterstitial();
                            }
                        }
                    }
                }
            }
        } else {
            layout.setVisibility(View.VISIBLE);
        }
        super.onBackPressed();
    }

    /**
     * Builds, starts and sets up a player for the track at audioPath, and redraws the queue around
     * possition. A new player is created only when mediaPlayer1 is null. When it is not null, this
     * call resets and releases the existing player first and then builds the new one.
     */
    public void playVideo() {
        try {
            // The queue adapter is rebuilt and scrolled to possition on every call, so the list
            // follows the track that is about to play.
            if (data.size() != 0 || data != null) {
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(MyPlayerActivity.this);
                adapter = new AudioListAdapter(MyPlayerActivity.this, data, "main", possition + "");
                recyclerView_next.setAdapter(adapter);
                recyclerView_next.setLayoutManager(layoutManager);
                try {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView_next.getLayoutManager();
                    mLayoutManager.scrollToPositionWithOffset(possition, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            // The recursive call finds mediaPlayer1 null and takes the else branch, so the queue
            // list is rebuilt a second time there.
            if (mediaPlayer1 != null) {
                mediaPlayer1.reset();
                mediaPlayer1.release();
                mediaPlayer1 = null;
                playVideo();
            } else {
                try {
                    getWindow().setFormat(PixelFormat.UNKNOWN);
                    // MediaPlayer.create returns an already prepared player, or null when the path
                    // cannot be opened. A null result throws on the next line into the catch that
                    // logs the error.
                    mediaPlayer1 = MediaPlayer.create(MyPlayerActivity.this, Uri.parse(audioPath));
                    sessionId = mediaPlayer1.getAudioSessionId();
                    mediaPlayer1.start();
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                    // This millisecond max is replaced further down by initializeSeekBar, which
                    // sets the max in seconds.
                    seekBar.setMax(mediaPlayer1.getDuration());
                    // A pitchCount of 0 is read back from the knob (progress - 12), so a knob
                    // value set before the track loaded, or kept from the last track, survives;
                    // knob 9 gives -3 and a ratio of about 0.841. A non-zero count, such as one
                    // loaded from the queue, moves the knob to match instead.
                    if (pitchCount == 0) {
                        pitchCount = pitch_seekbar.getProgress() - 12;
                        pitch_seekbar.setProgress(pitchCount + 12);
                    } else {
                        pitch_seekbar.setProgress(pitchCount + 12);
                    }
                    current = Float.parseFloat((Math.pow(2.0D, pitchCount / 12.0D) + ""));
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    // Speed works the same way: with tempoCount 0, knob 40 gives -10 and tempo
                    // 0.91, while a non-zero count sets the knob to tempoCount + 50.
                    if (tempoCount == 0) {
                        tempoCount = speed_seekbar.getProgress() - 50;
                        speed_seekbar.setProgress(tempoCount + 50);
                    } else {
                        speed_seekbar.setProgress(tempoCount + 50);
                    }
                    tempo = 1.0F + tempoCount * 0.009F;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    // Pitch and speed are set together so the new player starts with both current
                    // settings; below API 23 it plays at the normal pitch and speed.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        params.setPitch(pitch);
                        params.setSpeed(tempo);
                        mediaPlayer1.setPlaybackParams(params);
                    }
                    getAudioStats();
                    playerTotalTimeText.setText(createTimeLabel(mediaPlayer1.getDuration()));
                    initializeSeekBar();

                    // At the end of a track with isLoop set, the same player restarts. Otherwise
                    // the player is released, any recording ends, and the next queue item plays if
                    // there is one. The last item simply stops with the play icon shown.
                    mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            if (isLoop) {
                                mediaPlayer.start();
                            } else {
                                if (mediaPlayer1 != null) {
                                    mediaPlayer1.stop();
                                    if (isRecordStart) {
                                        stopRecord();
                                    }
                                    mediaPlayer1.release();
                                    mediaPlayer1 = null;
                                }

                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                if (possition + 1 < data.size()) {
                                    possition++;
                                    audioPath = data.get(possition).getPath();
                                    title.setText(data.get(possition).getName());
                                    playVideo();
                                }
                            }
                        }
                    });
                    try {
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String logDate = sdf.format(calendar.getTime());
                        // Each newly built player counts as one play in the local stack log under
                        // audio_play_count.
                        db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_play_count", logDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("file_path->>>", "error : " + e.getLocalizedMessage());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback, ends any recording and cancels the pending main-layout check. If there is no
     * player, the exception is swallowed before the handler is cleared. A recording paused with the
     * track is ended too, the seek tick and a pending automatic start are removed and the player
     * released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            if (mediaPlayer1.isPlaying()) {
                mediaPlayer1.stop();
                if (isRecordStart) {
                    stopRecord();
                }
            }

            if (handler != null) {
                handler.removeCallbacks(runnableThread);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isRecordStart) {
            stopRecord();
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer1 != null) {
            mediaPlayer1.release();
            mediaPlayer1 = null;
        }
    }

    protected void getAudioStats() {
        try {
            int durationInSeconds = mediaPlayer1.getDuration() / 1000;
            int elapsedSeconds = (mediaPlayer1.getDuration() - mediaPlayer1.getCurrentPosition()) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the long-press timer thread, and posting to the main looper keeps the view and
     * player calls on the UI thread. Each step raises pitchCount by 1 up to 12 and recomputes the
     * ratio (11 to 12 gives 2.0), then resumes playback. It updates pitchTxt, while textPitchCount
     * keeps its previous text.
     */
    public void updateUiPitchPluse() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pitchCount < 12) {
                        pitchCount++;
                        current = Float.parseFloat(((Math.pow(2.0D, pitchCount / 12.0D))) + "");
                        difference = pitch - current;
                        difference = difference < 0 ? (difference * -1) : difference;
                        pitch = current;
                        pitchTxt.setText("Pitch\n" + pitchCount);
                        if (mediaPlayer1 != null) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setPitch(pitch);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Returns the instance stored by the latest onCreate, or null if none has been created yet.
     */
    public static MyPlayerActivity getInstance() {
        return myPlayerActivity;
    }

    /**
     * Mirror of updateUiPitchPluse, stepping pitchCount down to a floor of -12; going from -11 to
     * -12 gives a ratio of 0.5.
     */
    public void updateUiPitchMinus() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (pitchCount > -12) {
                        pitchCount--;
                        current = Float.parseFloat(((Math.pow(2.0D, pitchCount / 12.0D))) + "");
                        difference = pitch - current;
                        difference = difference < 0 ? (difference * -1) : difference;
                        pitch = current;
                        pitchTxt.setText("Pitch\n" + pitchCount);
                        if (mediaPlayer1 != null) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setPitch(pitch);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds 0.009 to tempo per step until tempoCount reaches 100. tempo is changed in place rather
     * than recomputed, so it equals 1 + tempoCount*0.009 only as long as every change goes through
     * these steps or that formula.
     */
    public void updateUiTempoPluse() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tempoCount < 100) {
                        tempo += 0.009F;
                        tempoCount++;
                        if (mediaPlayer1 != null) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setSpeed(tempo);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns lastRecordFile, which is null unless it has been assigned.
     */
    protected String getFileToPlay() {
        return lastRecordFile;
    }

    /**
     * Takes 0.009 off tempo per step until tempoCount reaches -100, where tempo is about 0.1.
     */
    public void updateUiTempoMinus() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tempoCount > -100) {
                        tempo -= 0.009F;
                        tempoCount--;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setSpeed(tempo);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Splits milliseconds into zero-padded hh:mm:ss. For example, 3725000 gives 1 hour and a
     * remainder of 125000, which is 2 minutes and 5 seconds, so "01:02:05". Hours do not wrap, so
     * 90000000 gives "25:00:00".
     */
    public String createTimeLabel(int duration) {
        int hours = duration / 3600000;
        int remainder = duration % 3600000;
        int min = remainder / 60000;
        int sec = remainder % 60000 / 1000;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("%02d", hours));
        stringBuilder.append(":");
        stringBuilder.append(String.format("%02d", min));
        stringBuilder.append(":");
        stringBuilder.append(String.format("%02d", sec));
        return stringBuilder.toString();
    }

    @BindView(R.id.playerTotalTimeText)
    TextView playerTotalTimeText;
    @BindView(R.id.playerCurrentTimeText)
    TextView playerCurrentTimeText;

    /**
     * Sets the bar's max in whole seconds (215400 ms gives 215), removes any earlier tick, then
     * starts a new one. Every 1000 ms the tick writes the position in seconds to the bar and as
     * hh:mm:ss to playerCurrentTimeText. Removing the old tick first stops repeated calls from
     * stacking several ticks.
     */
    protected void initializeSeekBar() {
        try {
            seekBar.setMax(mediaPlayer1.getDuration() / 1000);
            mHandler.removeCallbacks(mRunnable);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer1 != null) {
                        try {
                            int mCurrentPosition = mediaPlayer1.getCurrentPosition() / 1000;
                            String playerCurrentTime = createTimeLabel(mediaPlayer1.getCurrentPosition());
                            Log.d("ctime", "run: " + playerCurrentTime);
                            playerCurrentTimeText.setText(playerCurrentTime);
                            seekBar.setProgress(mCurrentPosition);
                            getAudioStats();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The tick reposts itself every 1000 ms even while mediaPlayer1 is null; it
                    // just skips the update. Only removeCallbacks(mRunnable) in the stop case, in
                    // the next initializeSeekBar and at destroy ends it.
                    mHandler.postDelayed(mRunnable, 1000);
                }
            };
            mHandler.postDelayed(mRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Brings btnPlay's icon in line with the player's state, saves the position in length when
     * paused, and passes isLoop to setLooping. With no player it does nothing, and any exception
     * is ignored.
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
                mediaPlayer1.setLooping(isLoop);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Playback position in milliseconds, saved whenever btnPlay pauses the track or checkVideoPlay
     * finds it paused.
     */
    int length;

    /**
     * One handler for play, pause, stop and the single-tap pitch and speed steps, chosen by view
     * id. Each case catches its own exceptions, so a missing player only prints a stack trace.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Requires the id preference. With a player, it toggles between play and pause.
            // Without one (after stop, or after the last track ended), it builds a new player from
            // audioPath and sets it up like playVideo, without rebuilding the queue list.
            case R.id.btnPlay:

                try {
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        new LoginDialog().show(getSupportFragmentManager(), "");
                    } else {
                        if (mediaPlayer1 != null) {
                            if (!mediaPlayer1.isPlaying()) {
                                btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                                mediaPlayer1.start();
                                // While recording, the WaveRecorder is resumed and paused together
                                // with the track, so the recording follows playback.
                                if (isRecordStart) {
                                    waveRecorder.resumeRecording();
                                }
                            } else {
                                length = mediaPlayer1.getCurrentPosition();
                                mediaPlayer1.pause();
                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                if (isRecordStart) {
                                    waveRecorder.pauseRecording();
                                }
                            }
                        } else {
                            // Only pitch is set on the shared params here, but params still holds
                            // the speed set earlier, so both go to the new player.
                            getWindow().setFormat(PixelFormat.UNKNOWN);

                            mediaPlayer1 = MediaPlayer.create(MyPlayerActivity.this, Uri.parse(audioPath));
                            sessionId = mediaPlayer1.getAudioSessionId();
                            // A freshly created player is prepared but not started, so this takes
                            // the start branch.
                            if (!mediaPlayer1.isPlaying()) {
                                btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                                mediaPlayer1.start();
                            } else {
                                length = mediaPlayer1.getCurrentPosition();
                                mediaPlayer1.pause();
                                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                            }
                            seekBar.setMax(mediaPlayer1.getDuration());
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setPitch(pitch);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                            getAudioStats();
                            playerTotalTimeText.setText(createTimeLabel(mediaPlayer1.getDuration()));
                            initializeSeekBar();

                            mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    if (isLoop) {
                                        mediaPlayer.start();
                                    } else {
                                        if (mediaPlayer1 != null) {
                                            mediaPlayer1.stop();
                                            if (isRecordStart) {
                                                stopRecord();
                                            }
                                            mediaPlayer1.release();
                                            mediaPlayer1 = null;
                                        }
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        if (possition + 1 < data.size()) {
                                            possition++;
                                            audioPath = data.get(possition).getPath();
                                            title.setText(data.get(possition).getName());
                                            playVideo();
                                        }
                                    }
                                }
                            });
                            try {
                                Calendar calendar = Calendar.getInstance();
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String logDate = sdf.format(calendar.getTime());
                                db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_play_count", logDate);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Pauses only: btnPlay's icon and a running recording are left as they are.
            case R.id.pause:
                try {
                    mediaPlayer1.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // One tap is one pitch step, the same as a single updateUiPitchPluse step but run
            // directly on the main thread.
            case R.id.pitch_plus:
                try {
                    if (pitchCount < 12) {
                        pitchCount++;
                        current = Float.parseFloat(((Math.pow(2.0D, pitchCount / 12.0D))) + "");
                        difference = pitch - current;
                        difference = difference < 0 ? (difference * -1) : difference;
                        pitch = current;
                        pitchTxt.setText("Pitch\n" + pitchCount);
                        if (mediaPlayer1 != null) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setPitch(pitch);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // One tap lowers pitch by a semitone, down to -12.
            case R.id.pitch_minus:
                try {
                    if (pitchCount > -12) {
                        pitchCount--;
                        current = Float.parseFloat(((Math.pow(2.0D, pitchCount / 12.0D))) + "");
                        difference = pitch - current;
                        difference = difference < 0 ? (difference * -1) : difference;
                        pitch = current;
                        pitchTxt.setText("Pitch\n" + pitchCount);
                        if (mediaPlayer1 != null) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setPitch(pitch);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // One tap adds 0.009 to tempo, up to tempoCount 100, and resumes playback.
            case R.id.speed_plus:
                try {
                    if (tempoCount < 100) {
                        tempo += 0.009F;
                        tempoCount++;
                        if (mediaPlayer1 != null) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setSpeed(tempo);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // One tap takes 0.009 off tempo, down to tempoCount -100.
            case R.id.speed_minus:
                try {
                    if (tempoCount > -100) {
                        tempo -= 0.009F;
                        tempoCount--;
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                params.setSpeed(tempo);
                                mediaPlayer1.setPlaybackParams(params);
                            }
                        }
                        mediaPlayer1.start();
                        checkVideoPlay();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tears down the player and sets it to null. The seek tick is removed only after the
            // release has gone through, and the next btnPlay tap then builds a new player.
            case R.id.stop:
                try {
                    mediaPlayer1.reset();
                    if (mediaPlayer1 != null) {
                        mediaPlayer1.stop();
                        mediaPlayer1.release();
                        mediaPlayer1 = null;
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mRunnable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Queue adapter callback with the tapped index. It releases the current player, ending any
     * recording, resets pitch and speed to neutral and plays the tapped item. An unpaid online
     * user with ads on sees an interstitial first, and isPlay makes playVideo run afterwards;
     * otherwise playVideo runs at once.
     */
    @Override
    public void playAudio(int possition) {
        if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
            new LoginDialog().show(getSupportFragmentManager(), "");
        } else {
            if (mediaPlayer1 != null) {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.stop();
                    if (isRecordStart) {
                        stopRecord();
                    }
                }
                mediaPlayer1.release();
                mediaPlayer1 = null;
            }
            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
            audioPath = data.get(possition).getPath();
            // The parameter shadows the field, so the field is set explicitly through this.
            this.possition = possition;
            title.setText(data.get(possition).getName());
            seekBar.setMax(0);
            // Knobs and counts go to neutral here, and playVideo then reads the zero counts back
            // from the knobs, giving pitch 1.0 and speed 1.0.
            speed_seekbar.setProgress(50);
            pitch_seekbar.setProgress(12);
            tempoCount = 0;
            pitchCount = 0;
            tempo = 1.0f;
            textPitchCount.setText("Pitch 0");
            textSpeedCount.setText("Speed 0");
            // An offline or paying user, or one with ads off, goes straight to playVideo.
            if (GlobleElement.isConnectingToInternet(MyPlayerActivity.this)) {
                if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                    if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                        open_recording_create_dialog = false;
                        isPlay = true;
                        showInterstitial();
                    } else {
                        playVideo();
                    }
                } else {
                    playVideo();
                }
            } else {
                playVideo();
            }
        }
    }

    /**
     * Attaches the listener that completes deferred work. Both the failure and the close callbacks
     * run whichever of open_recording_create_dialog and isPlay is set, clearing each flag before
     * acting so it runs once.
     */
    private void interstitalListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("=>", "onAdLoaded:  ");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                String errorText = String.valueOf(adError.getDomain())
                        + " -- "
                        + String.valueOf(adError.getCode())
                        + " -- "
                        + String.valueOf(adError.getMessage())
                        + " -- "
                        + String.valueOf(adError.getCause());

                Log.d("=>", "onAdFailedToLoad:  " + adError);
                // A failed load still completes the parked action, so the user is not left waiting
                // on an ad that will not show.
                if (open_recording_create_dialog) {
                    open_recording_create_dialog = false;
                    CreateFileNameDialog.newInstance(MyPlayerActivity.this, "2").show(getSupportFragmentManager(), "");
                }
                if (isPlay) {
                    isPlay = false;
                    playVideo();
                }
            }

            @Override
            public void onAdOpened() {
                Log.d("=>", "onAdOpened:  ");
            }

            @Override
            public void onAdClicked() {
                try {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String logDate = sdf.format(calendar.getTime());
                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_player_interstitial_ads_click", logDate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                Log.d("=>", "onAdClosed: ");
                if (open_recording_create_dialog) {
                    open_recording_create_dialog = false;
                    CreateFileNameDialog.newInstance(MyPlayerActivity.this, "2").show(getSupportFragmentManager(), "");
                }

                if (isPlay) {
                    isPlay = false;
                    playVideo();
                }

                // Closing an ad starts loading the next one, so a later showInterstitial can find
                // one ready.
                load_interstitial_ad();

            }
        });
    }

    /**
     * Shows the interstitial if one is loaded, and the parked action then runs from onAdClosed. If
     * none is ready, the parked action runs now and a new load begins. For a paying user nothing
     * happens here, and every caller sets the flags only in its unpaid branch.
     */
    private void showInterstitial() {
        try {
            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                } else {
                    if (open_recording_create_dialog) {
                        open_recording_create_dialog = false;
                        CreateFileNameDialog.newInstance(MyPlayerActivity.this, "2").show(getSupportFragmentManager(), "");
                    }
                    if (isPlay) {
                        isPlay = false;
                        playVideo();
                    }
                    Log.d("==>", "showInterstitial: Ad did not load");
                    load_interstitial_ad();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For unpaid users with ads on, this creates a new InterstitialAd on each call, replacing the
     * previous object, attaches the listener to it and requests an ad.
     */
    private void load_interstitial_ad() {
        try {
            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                    Log.d("=>", "load_interstitial_ad: ");
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
                    interstitalListener();
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                        Log.d("=>", "load_interstitial_ad: if");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writer completion for the activity itself. On success it points recording_song at song_name
     * + ".mp3" under Music/Recording and shows the done state with the play button. On failure it
     * shows the error text. The export in ApplyPitchTempo registers its own anonymous listener.
     */
    @Override
    public void onFinishedWriting(boolean success) {
        Log.d("=>", "onFinishedWriting: ");
        progressbar.setVisibility(View.GONE);
        if (success) {
            File directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Recording/" + song_name + ".mp3");
            recording_song = directoryFile.getAbsolutePath();
            isDownloading = false;
            loadingText.setText("Download Complete");
            downloadSong.setVisibility(View.VISIBLE);
            downloadSong.setText(song_name + "");
            playNowDownload.setVisibility(View.VISIBLE);
            closeDialog.setVisibility(View.VISIBLE);

            Toaster.show(MyPlayerActivity.this, "Download completed", false, Toaster.SUCCESS);
        } else {
            loadingText.setText("oops!!");
            downloadSong.setText("Something went wrong please try again");
            Toaster.show(MyPlayerActivity.this, "Something went wrong", false, Toaster.DANGER);
        }
    }

    Button stop_record;

    /**
     * Ends the WaveRecorder run and pauses the track, then resets the record button and fills the
     * loading layout with the result. Everything after the first try block runs even if stopping
     * the recorder fails. The stop is logged as audio_recording_count.
     */
    public void stopRecord() {
        try {
            waveRecorder.stopRecording();
            if (mediaPlayer1 != null) {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toaster.show(MyPlayerActivity.this, "Recording Completed", false, Toaster.SUCCESS);
        isRecordStart = false;
        record.setImageDrawable(getResources().getDrawable(R.drawable.record_icon));
        record.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        progressbar.setVisibility(View.GONE);
        // The path is the public Music directory joined with GlobleElement.DIRECTORY directly
        // followed by song_name and ".wav"; it is what Play Now opens.
        File directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), GlobleElement.DIRECTORY + song_name + ".wav");
        recording_song = directoryFile.getAbsolutePath();
        loadingText.setText("Recording Completed");
        downloadSong.setVisibility(View.VISIBLE);
        downloadSong.setText(song_name + "");
        playNowDownload.setVisibility(View.VISIBLE);
        closeDialog.setVisibility(View.VISIBLE);
        try {
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String logDate = sdf.format(calendar.getTime());
            db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "audio_recording_count", logDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the track is playing when the screen pauses, it is paused and a running recording is
     * ended. A recording already paused together with the track is left for onDestroy.
     */
    @Override
    protected void onPause() {
        try {
            if (mediaPlayer1 != null) {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.pause();
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    if (isRecordStart) {
                        stopRecord();
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Pauses the track if it is still playing; unlike onPause, it leaves any recording untouched.
     */
    @Override
    protected void onStop() {
        try {
            if (mediaPlayer1 != null) {
                if (mediaPlayer1.isPlaying()) {
                    mediaPlayer1.pause();
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        super.onStop();
    }


    /**
     * Callback from PitchManualSettingDialog with absolute step counts. The knobs move first.
     * Pitch and speed are each applied only if they differ from the current count, so unchanged
     * values do not restart playback. For example, pitch_ -4 gives knob 8 and a ratio of 2^(-4/12)
     * ≈ 0.794.
     */
    @Override
    public void updatesetting(int pitch_,int speed_) {

        if (pitch_<0)
        {
            pitch_seekbar.setProgress(pitch_+12);
        }else {
            pitch_seekbar.setProgress(pitch_+12);
        }
        if (speed_<0)
        {
            speed_seekbar.setProgress(speed_+50);
        }else {
            speed_seekbar.setProgress(speed_+50);
        }

        // A missing player throws NullPointerException at start() into the catch below, after the
        // count and label have already changed.
        if (pitch_!=pitchCount)
        {
            try {
                pitchCount=pitch_;
                current = Float.parseFloat((Math.pow(2.0D, pitchCount / 12.0D) + ""));
                pitch = current;
                textPitchCount.setText("Pitch  "+pitchCount);
                if (mediaPlayer1 !=null&& android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    params.setPitch(pitch);
                    mediaPlayer1.setPlaybackParams(params);
                }
                mediaPlayer1.start();
                checkVideoPlay();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (tempoCount!=speed_)
        {
            try {
                tempoCount=speed_;
                tempo = 1.0F + tempoCount * 0.009F;
                textSpeedCount.setText("Speed  "+tempoCount);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        params.setSpeed(tempo);
                        mediaPlayer1.setPlaybackParams(params);
                    }
                }
                mediaPlayer1.start();
                checkVideoPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Callback from CreateFileNameDialog. Type "1" exports the current track with pitch and speed
     * applied, naming it song_name_ plus .mp3. Type "2" starts a recording, or stops the one
     * already running.
     */
    @Override
    public void fileNameAdd(String song_name_, String type) {
        Log.d("=>", "fileNameAdd: " + song_name_);
        // For an export, song_name carries the .mp3 suffix; for a recording it is stored bare, and
        // ".wav" is added to build the path.
        if (type.equals("1")) {
            song_name = song_name_ + ".mp3";
            onClickExecuteAudioExport(song_name);
        } else if (type.equals("2")) {
            try {
                if (isRecordStart) {
                    stopRecord();
                } else {
                    song_name = song_name_;
                    try {
                        // The wav goes to the public Music directory under GlobleElement.DIRECTORY
                        // and is recorded at 44100 Hz, stereo, 16-bit PCM with noise suppression.
                        // A failure here is only logged, and the UI below still switches to the
                        // recording state.
                        File directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), GlobleElement.DIRECTORY);
                        File recordingFile = new File(directoryFile, song_name + ".wav");
                        String path = recordingFile.getAbsolutePath();
                        waveRecorder = new WaveRecorder(path);
                        waveRecorder.setNoiseSuppressorActive(true);
                        waveRecorder.getWaveConfig().setSampleRate(44100);
                        waveRecorder.getWaveConfig().setChannels(AudioFormat.CHANNEL_IN_STEREO); // Stereo
                        waveRecorder.getWaveConfig().setAudioEncoding(AudioFormat.ENCODING_PCM_16BIT);
                        waveRecorder.startRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("==>", "fileNameAdd: " + e);
                    }

                    // The track restarts from 0, so the recording runs from the start of the
                    // audio. The bar's max is zeroed until initializeSeekBar sets it again in
                    // seconds.
                    if (mediaPlayer1 != null) {
                        mediaPlayer1.seekTo(0);
                        mediaPlayer1.start();
                        btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                        seekBar.setMax(0);
                        initializeSeekBar();
                    }
                    // checkTrail reports the use to the server and refreshes trial_count and
                    // Trail, which the record button compares on the next attempt.
                    if (GlobleElement.isConnectingToInternet(MyPlayerActivity.this)) {
                        try {
                            checkTrail("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        GlobleElement.showDialog(MyPlayerActivity.this);
                    }
                    // The loading layout doubles as the recording status panel; stopRecord later
                    // switches it to the completed state.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingText.setText("Recording....");
                    progressbar.setVisibility(View.VISIBLE);
                    downloadSong.setVisibility(View.GONE);
                    playNowDownload.setVisibility(View.GONE);
                    isRecordStart = true;
                    Toaster.show(MyPlayerActivity.this, "Recording Started", false, Toaster.SUCCESS);
                    record.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
                }

            } catch (Exception e) {
                Log.d("=>", "fileNameAdd: " + e);
                e.printStackTrace();
            }


        }
    }

    /**
     * Inflates the overflow menu and shows it under menu, offset by 5 px each way. "myplaylist"
     * shows save_setting and remove, other types show add_to_playlist, and play is always hidden.
     * The popup is kept in mDropdown so the item handlers can dismiss it. A failure is printed,
     * and the current mDropdown, possibly null, is returned.
     */
    private PopupWindow initiatePopupWindow() {

        try {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.pop_up_menu_list,
                    null);

            TextView add_to_playlist = layout.findViewById(R.id.add_to_playlist);
            TextView share = layout.findViewById(R.id.share);
            TextView remove = layout.findViewById(R.id.remove);
            TextView play = layout.findViewById(R.id.play);
            TextView save_setting = layout.findViewById(R.id.save_setting);

            // The play entry is hidden for every type, since playback is already on screen.
            play.setVisibility(View.GONE);
            if (type.equals("myplaylist")) {
                add_to_playlist.setVisibility(View.GONE);
                remove.setVisibility(View.VISIBLE);
                save_setting.setVisibility(View.VISIBLE);
            } else {
                add_to_playlist.setVisibility(View.VISIBLE);
                save_setting.setVisibility(View.GONE);
                remove.setVisibility(View.GONE);
            }

            // Paying users, and unpaid users with trial_count below Trail, get the playlist bottom
            // sheet. Everyone else has the track paused and is sent to PayNowActivity.
            add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                        new LoginDialog().show(getSupportFragmentManager(), "");
                    } else {
                        mDropdown.dismiss();
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                            showBottomSheet();
                        } else {
                            // Both counts are stored as strings and parsed here; checkTrail keeps
                            // them up to date.
                            if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                                showBottomSheet();
                            } else {
                                if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                    if (mediaPlayer1 != null) {
                                        if (mediaPlayer1.isPlaying()) {
                                            mediaPlayer1.pause();
                                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        }
                                    }
                                    Intent intent = new Intent(MyPlayerActivity.this, PayNowActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (mediaPlayer1 != null) {
                                        if (mediaPlayer1.isPlaying()) {
                                            mediaPlayer1.pause();
                                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        }
                                    }
                                    Intent intent = new Intent(MyPlayerActivity.this, PayNowActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            // Stores the current pitchCount and tempoCount against the current item's id with
            // UpdatePlayList, and the boolean result chooses a success or failure toast.
            save_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("cbt", "onClick: " + data.get(i).getId());
                    if (db.UpdatePlayList(data.get(possition).getId(), pitchCount, tempoCount)) {
                        Toaster.show(MyPlayerActivity.this, "Setting Saved Successfully", true, Toaster.SUCCESS);
                    } else {
                        Toaster.show(MyPlayerActivity.this, "Setting Saved Fail", true, Toaster.DANGER);
                    }
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shares the current file through FileProvider using the
                    // GlobleElement.fileprovider_path authority. The read-permission flag lets the
                    // receiving app open the content URI.
                    Uri uri = FileProvider.getUriForFile(MyPlayerActivity.this, GlobleElement.fileprovider_path, new File(audioPath));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, ""));
                }
            });

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation, then deletes the current item's row by id. On success
                    // the popup closes and the screen finishes. On API 21 and later the result
                    // code 101 is set first. The branches differ only in the dialog theme and that
                    // result code.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        new androidx.appcompat.app.AlertDialog.Builder(MyPlayerActivity.this,android.R.style.Theme_Material_Light_Dialog_NoActionBar)
                                .setMessage("Are you sure you want to remove?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (db.DeleteRow(data.get(possition).getId())) {
                                            Toaster.show(MyPlayerActivity.this, "Removed from Playlist", true, Toaster.SUCCESS);
                                            mDropdown.dismiss();
                                            setResult(101);
                                            finish();
                                        } else {
                                            Toaster.show(MyPlayerActivity.this, "Something went wrong", true, Toaster.DANGER);

                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                    }
                                }).setIcon(android.R.drawable.ic_dialog_alert).show();

                    } else
                        new androidx.appcompat.app.AlertDialog.Builder(MyPlayerActivity.this)
                                .setMessage("Are you sure you want to remove?")
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (db.DeleteRow(data.get(possition).getId())) {
                                                    Toaster.show(MyPlayerActivity.this, "Removed from Playlist", true, Toaster.SUCCESS);
                                                    mDropdown.dismiss();
                                                    finish();
                                                } else {
                                                    Toaster.show(MyPlayerActivity.this, "Something went wrong", true, Toaster.DANGER);
                                                }
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                            }
                                        }).setIcon(android.R.drawable.ic_dialog_alert).show();
                }
            });
            // Measuring with UNSPECIFIED gives the inflated menu its natural size before the
            // WRAP_CONTENT popup is built around it.
            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The last argument makes the popup focusable, so it takes input focus while open.
            mDropdown = new PopupWindow(
                    layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            Drawable background = getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
            mDropdown.setBackgroundDrawable(background);
            mDropdown.showAsDropDown(menu, 5, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mDropdown;

    }

    /**
     * Opens the playlist sheet for the current item with its current pitch and speed counts; "1"
     * and videoModel are passed unchanged.
     */
    public void showBottomSheet() {
        BottomDialog.newInstance(data.get(possition), "1", videoModel, pitchCount, tempoCount).show(getSupportFragmentManager(), "BottomDialog");
    }

    /**
     * Folder adapter callback. It shows a new BottomDialog and then calls DialogDissmiss on it.
     */
    @Override
    public void selectedPlaylist() {
        BottomDialog dialog = new BottomDialog();
        dialog.show(getSupportFragmentManager(), "BottomDialog");
        dialog.DialogDissmiss();
    }

    /**
     * Shows and loads the banner for unpaid users with google_ads "1", and hides it otherwise.
     * MobileAds.initialize runs on every call with an empty completion callback, and the ad
     * request is sent without waiting for it.
     */
    public void loadAdd() {
        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            adView.setVisibility(View.GONE);
        } else {
            if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                adView.setVisibility(View.VISIBLE);
                MobileAds.initialize(MyPlayerActivity.this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        }

    }

    int success = 0;

    /**
     * Asynchronously calls updateTrailCount with the id preference and stores the response's
     * trial_count and Trail strings in MyPreferences, for example {"trial_count":"3","Trail":"5"}.
     * A parse error is logged and a network failure does nothing, so the stored counts stay as
     * they were.
     */
    public void checkTrail(String message) {
        success = 0;
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> responsebodyCall = requestInterface.updateTrailCount(myPreferences.getPreferences(MyPreferences.id));
        responsebodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A response with no body throws NullPointerException here, which the catch
                    // below logs.
                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    myPreferences.setPreferences(MyPreferences.trial_count, "" + jsonObject.getString("trial_count"));
                    myPreferences.setPreferences(MyPreferences.Trail, "" + jsonObject.getString("Trail"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error==>>>", "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Queries MediaStore for external audio sorted by title, skipping rows whose album is
     * 'Melody'. Each row keeps its path, name and album, and a null column becomes the string
     * "null" through the + "" concatenation. When no cursor comes back, the list is returned
     * empty.
     */
    public ArrayList<AudioListModel> getAllAudioFromDevice(final Context context) {
        Uri uri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projection = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,
            };
        } else {
            projection = new String[]{
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ARTIST,

            };
        }
        String sortOrder = MediaStore.Audio.AudioColumns.TITLE + " ASC";
        // The selection is a raw SQL condition on the album column, passed with no arguments.
        String selection = MediaStore.Audio.Media.ALBUM + "!='Melody'";
        Cursor c = context.getContentResolver().query(uri, projection, selection, null, sortOrder);
        AudioListModel audioListModel = new AudioListModel();
        // The shared queue is cleared and refilled in place, so the returned list is the same
        // object as data.
        data.clear();
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                String name = c.getString(1);
                String album = c.getString(2);
                String artist = c.getString(3);
                audioListModel = new AudioListModel();
                audioListModel.setName(name + "");
                audioListModel.setPath(path + "");
                audioListModel.setAlbum(album + "");
                data.add(audioListModel);
                Log.e("Name :" + name, " Album :" + album);
                Log.e("Path :" + path, " Artist :" + artist);
            }
            c.close();
        }


        return data;
    }

    /**
     * Builds a File from audioPath and passes it, together with songname, to ApplyPitchTempo.
     */
    public void onClickExecuteAudioExport(String songname) {
        File audioFile = new File(audioPath);
        ApplyPitchTempo(audioFile, songname);
    }

    /**
     * Runs a SoundStreamFileWriter over audioFile on a new thread. It passes the current tempo
     * factor and pitchCount, the semitone count rather than the pitch ratio. The output name is
     * fixed as output.mp3 after DOWNLOAD_DIRECTORY, and mkdir creates only the last level if it is
     * missing. Errors reach the outer catch and show as a toast.
     */
    public void ApplyPitchTempo(File audioFile, String songname) {
        try {

            final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "" + GlobleElement.DOWNLOAD_DIRECTORY);
            if (!dir.exists()) {
                dir.mkdir();
            }
            final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), GlobleElement.DOWNLOAD_DIRECTORY + "output.mp3");

            SoundStreamFileWriter fileWriter = null;
            try {
                // The leading 0 and trailing 1.0f are passed to the writer as they are; an
                // IOException is printed and rethrown to the outer catch.
                fileWriter = new SoundStreamFileWriter(0, audioFile.getPath(), file.getPath(), tempo, pitchCount, 1.0f);
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

            // start thread
            new Thread(fileWriter).start();
            // progress listener
            fileWriter.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {

                // Each progress report makes the bar visible and shows a toast, and a finished
                // write hides the bar.
                @Override
                public void onProgressChanged(final int totalWritten, final double percentage, final long elapsedTime) {

                    progressbar.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "progress!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinishedWriting(boolean success) {

                    progressbar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Exported!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onExceptionThrown(String message) {
                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onTrackEnd(final int timeSec) {
                }
            });
            // start file processing
            fileWriter.start();

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The activity's own writer callbacks are empty; export progress is handled by the anonymous
     * listener registered in ApplyPitchTempo.
     */
    @Override
    public void onProgressChanged(int totalWritten, double percentage, long elapsedTime) {

    }

    @Override
    public void onTrackEnd(int timeSec) {

    }

    @Override
    public void onExceptionThrown(String message) {

    }


    public interface IntercomunicateDeleteFromPlayer {
        void deleteItmeFromPlayer();
    }
}
