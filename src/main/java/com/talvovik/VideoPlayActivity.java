package com.talvovik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bullhead.equalizer.DialogEqualizerFragment;
import com.bullhead.equalizer.EqualizerFragment;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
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
import com.talvovik.Adapter.FolderListAdapter;
import com.talvovik.Adapter.VideoListAdapter;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.CreateFileNameDialog;
import com.talvovik.Dialog.PitchManualSettingDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.VideoModel;
import com.talvovik.custom.AudioRecorder;
import com.talvovik.custom.RecordeingClass;
import com.talvovik.custom.Toaster;
import com.talvovik.custom.VideoSurfaceView;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;
import com.sdsmdg.harjot.crollerTest.Croller;
import com.sdsmdg.harjot.crollerTest.OnCrollerChangeListener;
import com.smp.soundtouchandroid.SoundStreamAduioRecorder;
import com.smp.soundtouchandroid.SoundStreamFileWriter;
import com.smp.soundtouchandroid.SoundTouch;

import java.io.File;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class VideoPlayActivity extends AppCompatActivity implements View.OnClickListener,
        VideoListAdapter.Intercomunicate, FolderListAdapter.intercomunitor,
        PitchManualSettingDialog.InterfaceCommunicator, CreateFileNameDialog.InterfaceCommunicator {
    /**
     * Target surface for the video; playVideo, the play button and onResume first size it to the
     * full display, and handleAspectRatio then shrinks one side to the video's proportions.
     */
    VideoSurfaceView surfaceView;
    AudioRecorder audioRecorder;
    /**
     * A single PlaybackParams object reused for every player. Because setPitch and setSpeed each
     * change only their own value, a call that sets just the pitch still sends the speed from the
     * last setSpeed call along with it.
     */
    PlaybackParams params;
    /**
     * Pitch multiplier sent to the player, 2 raised to pitchCount/12, so each step is one
     * equal-tempered semitone; 1.0 leaves the pitch unchanged and 12 steps double it.
     */
    float pitch = 1.0F;
    /**
     * Speed multiplier, 1 + tempoCount × 0.009: tempoCount 0 gives 1.0 and tempoCount 20 gives
     * 1.18. ApplyPitchTempoVideo passes this value to the SoundTouch writer, so the exported audio
     * uses the same speed as playback.
     */
    float tempo = 1.0F;
    /**
     * Null whenever no track is loaded: before the first play, after a track ends without loop,
     * and after next, previous or playVideo(int) release it.
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Step counts shown as "Pitch n" and "Speed n"; 0 means unchanged. The pitch croller's
     * progress is pitchCount + 12 and the speed croller's is tempoCount + 50, so progress 12 and
     * 50 are the neutral positions. They start from the queue item's stored settings and are
     * written back by the save_setting menu entry.
     */
    public int pitchCount = 0, tempoCount = 0;
    /**
     * current holds the pitch multiplier computed by the last pitch change, and difference the
     * absolute change from the previous pitch; moving from 0 to 12 steps gives current 2.0 and
     * difference 1.0.
     */
    float current_tempo = 0, current = 0, difference = 0;
    /**
     * Audio session of the current player, read again each time a player is created; the equalizer
     * dialog is built with this id.
     */
    int sessionId;
    SeekBar seekBar;
    ImageView btnPlay, download, record, pitch_icon, pitchPlus,
            pitchMinus, speedPlus, speedMinus, fullScreen, next, previos, equlizer, loop;
    TextView pitchTxt, speedTxt;
    RecordeingClass recordeingClass;
    LinearLayout layout;
    FrameLayout efram;
    EqualizerFragment equalizerFragment;
    Button stop, pause, reset, manual;
    /**
     * Main-thread handler for the seek-bar ticker and the delayed automatic start; onDestroy
     * clears everything queued on it.
     */
    private Handler mHandler;
    /**
     * Ticker runnable currently posted by initializeSeekBar.
     */
    private Runnable mRunnable;
    private SoundTouch soundTouch;
    /**
     * song_name is the name typed in the file-name dialog, with ".mp4" appended for exports;
     * recording_song is the full path of the last finished recording, built by stopRecord and
     * handed to SinglePlayOnlyActivity.
     */
    String song_name = "", recording_song = "";
    private SoundStreamAduioRecorder soundTouchRec;
    /**
     * Location of the current item, from the "file_path" extra or the queue entry. It is parsed
     * with Uri.parse for MediaPlayer.create, used as ffmpeg's input path during export and wrapped
     * by FileProvider when a local file is shared.
     */
    String inputFileAbsolutePath = "";
    DBHelper db;
    AlertDialog buildInfosDialog;
    /**
     * Source kind from the "type" extra; "video" and "youtube" are the values the code branches
     * on, choosing navigation, log labels and the bottom-sheet mode.
     */
    String type = "";
    MyPreferences myPreferences;
    /**
     * True from the start of a recording in fileNameAdd until stopRecord. While set, the record
     * button stops the recording instead of starting one, the play button pauses and resumes the
     * recorder along with the player, and leaving or changing track ends the recording.
     */
    boolean isRecordStart = false;
    private static final int VIDEO_CAPTURE = 101;
    private boolean finishEncodeDecode = false;
    private boolean needEncodeDecode = false;
    AudioListModel audioListModel;
    LinearLayout back, menu;
    private boolean gameIsInProgress;
    private long timerMilliseconds;
    private CountDownTimer countDownTimer;
    Croller pitch_seekbar, speed_seekbar;
    Button test_play, test_pause, test_resum, test_stop;
    LinearLayout pitch_setting_layout;
    /**
     * Latest popup built by initiatePopupWindow; its entries dismiss it through this field.
     */
    PopupWindow mDropdown;
    AdView adView;
    String song_title = "";
    /**
     * Vertical delta of the last queue scroll event, kept so onScrollStateChanged can tell whether
     * the scroll that just settled was downward.
     */
    int y = 0;
    /**
     * Replaced by a new instance with a fresh listener each time load_interstitial_ad runs,
     * including after each close.
     */
    private InterstitialAd interstitialAd;
    int success = 0;
    /**
     * Recorder for the current take, created in fileNameAdd; stopRecord, and the play button while
     * recording, call into it.
     */
    WaveRecorder waveRecorder;
    int i = 0;
    private static final long GAME_LENGTH_MILLISECONDS = 3000;
    /**
     * Sharing link from the "share" extra. An empty value hides the share entry in the menu; for
     * youtube items a value other than "0" is shared as text.
     */
    String share_url = "";
    LinearLayout next_que_layout;
    LinearLayout video_surface, main, title_layout;
    /**
     * isRedirect asks the interstitial callbacks to open the finished recording once the ad
     * closes, fails to load or is not ready; each path that honors it clears it first, so the
     * redirect runs once.
     */
    boolean isRedirect = false, isClose = false, isshare = false, isAddtoplaylist = false;
    RecyclerView recyclerView_next;
    @BindView(R.id.play_now_download)
    Button playNowDownload;
    @BindView(R.id.close_dialog)
    ImageView closeDialog;
    /**
     * runnableThread is the latest auto-hide runnable posted by chekMainLayoutVisible, and handler
     * the main-thread Handler it is posted on; onDestroy removes that runnable.
     */
    Runnable runnableThread;
    final Handler handler = new Handler();
    private static final String TAG = VideoPlayActivity.class.getSimpleName();
    /**
     * Queue used by next, previous, playVideo(int), save_setting, remove and showBottomSheet. It
     * is null for a youtube item opened from the main list, whose next and previous buttons stay
     * hidden.
     */
    ArrayList<VideoModel> data = new ArrayList<>();
    /**
     * Index of the current item in data; next and previous keep it within 0 to data.size() - 1.
     */
    int possition = 0;
    /**
     * Loop toggle; checkVideoPlay copies it into MediaPlayer.setLooping and endOfTrack restarts
     * the track when it is set.
     */
    boolean isLoop = false;
    @BindView(R.id.video_view)
    VideoView video_view;
    Uri videoUri;
    /**
     * Delay in milliseconds before chekMainLayoutVisible hides the controls: 100,000 ms is 100
     * seconds.
     */
    int framTimeout = 100000;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.playerCurrentTimeText)
    TextView playerCurrentTimeText;
    @BindView(R.id.playerTotalTimeText)
    TextView playerTotalTimeText;
    /**
     * Origin of the screen from the "main_or_playlist" extra; "main", "playlist" and "brows" are
     * the values compared. "playlist" and "brows" make leaving set result 101, "playlist" switches
     * the menu to remove and save, and "brows" hides the menu and navigation.
     */
    String from_playlist_or_not = "";
    @BindView(R.id.next_song)
    TextView nextSong;
    @BindView(R.id.download_song)
    TextView downloadSong;
    @BindView(R.id.text_pitch_count)
    TextView textPitchCount;
    @BindView(R.id.text_speed_count)
    TextView textSpeedCount;
    @BindView(R.id.loading_text)
    TextView loadingText;
    @BindView(R.id.loading_layout)
    LinearLayout loadingLayout;
    @BindView(R.id.progressbar)
    ProgressBar progressbar;
    /**
     * Fetched and given its binary in onStart; both export steps run their commands through it.
     */
    public FFmpeg ffmpeg;
    /**
     * Last known playback position in milliseconds, saved when playback pauses; onResume seeks the
     * rebuilt player back to it.
     */
    public int length;

    /**
     * Binds the views, reads the extras that choose the item and queue, sets up ads for unpaid
     * users and attaches the listeners. Playback starts by itself half a second later only when a
     * user id is stored; otherwise the play button starts it, and it sends a signed-out user to
     * LoginActivity instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_play);
        // Must run before any @BindView field is used; title is set a few statements later.
        ButterKnife.bind(this);
        mHandler = new Handler();
        db = new DBHelper(VideoPlayActivity.this);
        myPreferences = new MyPreferences(VideoPlayActivity.this);
        test_play = findViewById(R.id.test_play);
        test_pause = findViewById(R.id.test_pause);
        test_resum = findViewById(R.id.test_resum);
        test_stop = findViewById(R.id.test_stop);

        btnPlay = findViewById(R.id.btnPlay);
        download = findViewById(R.id.download);
        record = findViewById(R.id.record);
        pause = findViewById(R.id.pause);
        pitchTxt = findViewById(R.id.pitch);
        pitchPlus = findViewById(R.id.pitch_plus);
        pitchMinus = findViewById(R.id.pitch_minus);
        speedTxt = findViewById(R.id.speed);
        speedPlus = findViewById(R.id.speed_plus);
        speedMinus = findViewById(R.id.speed_minus);
        fullScreen = findViewById(R.id.full_screen);
        pitch_icon = findViewById(R.id.pitch_icon);
        video_surface = findViewById(R.id.video_surface);
        main = findViewById(R.id.main);
        surfaceView = findViewById(R.id.surfaceView1);
        seekBar = findViewById(R.id.seekBar1);
        equlizer = findViewById(R.id.equalizer);
        layout = findViewById(R.id.layout);
        efram = findViewById(R.id.eqFrame);
        next = findViewById(R.id.next);
        previos = findViewById(R.id.previos);
        loop = findViewById(R.id.loop);
        recyclerView_next = findViewById(R.id.recycleview);

        pitch_seekbar = findViewById(R.id.pitch_seekbar);
        speed_seekbar = findViewById(R.id.tempo_seekbar);
        pitch_setting_layout = findViewById(R.id.pitch_setting_layout);
        adView = findViewById(R.id.adView);
        next_que_layout = findViewById(R.id.next_que_layout);
        back = findViewById(R.id.back);
        menu = findViewById(R.id.menu);
        manual = findViewById(R.id.manual_setting);
        reset = findViewById(R.id.clear_setting);
        title_layout = findViewById(R.id.title_layout);
        recordeingClass = new RecordeingClass(VideoPlayActivity.this);
        title.setSelected(true);
        audioRecorder = new AudioRecorder(VideoPlayActivity.this);
        params = new PlaybackParams();
        // Being offline only shows a dialog; setup continues either way.
        if (!GlobleElement.isConnectingToInternet(VideoPlayActivity.this)) {
            GlobleElement.showDialog(VideoPlayActivity.this);
        }
        // The extras block is wrapped as a whole: an absent extra, such as a null "type", throws
        // out of it, is reported to Crashlytics, and the rest of onCreate runs with data still the
        // empty list and position 0.
        try {
            Bundle extras = getIntent().getExtras();
            inputFileAbsolutePath = extras.getString("file_path");
            Log.d("=>", "onCreate: " + inputFileAbsolutePath);
            type = extras.getString("type");
            title.setText(extras.getString("title"));
            from_playlist_or_not = extras.getString("main_or_playlist");
            // Local videos arrive with the whole queue and a start index, so next and previous are
            // shown, enabled and tinted white.
            if (extras.getString("type").equals("video")) {
                song_title = extras.getString("title");
                share_url = extras.getString("share");
                next.setEnabled(true);
                next.setVisibility(View.VISIBLE);
                previos.setVisibility(View.VISIBLE);
                previos.setEnabled(true);
                next.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                previos.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
                data = (ArrayList<VideoModel>) extras.getSerializable("data");
                possition = extras.getInt("possition", 0);
            } else if (type.equals("youtube")) {
                song_title = extras.getString("title");
                share_url = extras.getString("share");
                next.setVisibility(View.GONE);
                previos.setVisibility(View.GONE);
                next.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
                previos.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.gray)));
                nextSong.setVisibility(View.GONE);
                recyclerView_next.setVisibility(View.GONE);
                if (extras.getString("main_or_playlist").equals("main")) {
                    data = null;
                } else {
                    try {
                        data = (ArrayList<VideoModel>) extras.getSerializable("data");
                        possition = extras.getInt("possition", 0);
                        next.setVisibility(View.VISIBLE);
                        previos.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Log.d("cbt", "onCreate: catch  " + data);
                        e.printStackTrace();
                    }
                }
            }
            // With a queue, the item's stored pitch and speed steps seed pitchCount and
            // tempoCount, which playVideo then pushes to the crollers and the player. Example: a
            // stored pitch of 3 puts the pitch croller at 15 and the pitch multiplier near 1.189.
            if (data != null) {
                pitchCount = data.get(possition).getPitch_setting();
                tempoCount = data.get(possition).getSpeed_setting();
                Log.d("cbt", "onCreate: " + pitchCount + "  ,  " + tempoCount);
            }
            // Browse mode hides the menu and the navigation buttons whatever the type.
            if (from_playlist_or_not.equals("brows")) {
                menu.setVisibility(View.GONE);
                next.setVisibility(View.GONE);
                previos.setVisibility(View.GONE);
            }

            Log.e("file_path->>>", "" + inputFileAbsolutePath);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Ads load only when the paid flag is not "1" and the ads flag is "1".
        // load_interstitial_ad runs before interstitalListener because the listener is attached to
        // the interstitialAd instance that the load call creates.
        if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                load_interstitial_ad();
                interstitalListener();
                loadAdd();
            }
        }
        // Same flow as starting a recording from the record button, without the login and trial
        // checks: pause playback, then ask for a file name with type "2".
        test_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoPlayActivity.this, "start", Toast.LENGTH_SHORT).show();
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                    }
                }
                CreateFileNameDialog.newInstance(VideoPlayActivity.this, "2").show(getSupportFragmentManager(), "");
            }
        });
        // The three test buttons call stopRecording(false), startRecording(true, song_name) and
        // stopRecording(true) on the separate AudioRecorder; they leave isRecordStart and the
        // WaveRecorder untouched.
        test_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoPlayActivity.this, "pause", Toast.LENGTH_SHORT).show();
                audioRecorder.stopRecording(false);
            }
        });
        test_resum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoPlayActivity.this, "Resume", Toast.LENGTH_SHORT).show();
                audioRecorder.startRecording(true, song_name);
            }
        });
        test_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoPlayActivity.this, "stop", Toast.LENGTH_SHORT).show();
                audioRecorder.stopRecording(true);
            }
        });
        seekBar = findViewById(R.id.seekBar1);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initiatePopupWindow();
            }
        });
        // Automatic start needs a stored user id. It is posted on mHandler, so onDestroy's
        // removeCallbacksAndMessages(null) cancels it if the screen closes within the 500 ms; the
        // auto-hide countdown starts at the same time.
        if (!myPreferences.getPreferences(myPreferences.id).equals("")) {
            try {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideo();
                    }
                }, 500);
                chekMainLayoutVisible();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Banner listener: opening the banner logs the event with a timestamp, then destroys and
        // hides the banner; closing and failing to load do nothing.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                try {
                    Calendar calendar;
                    SimpleDateFormat simpleDateFormat;
                    calendar = Calendar.getInstance();
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
                    db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_player_banner_ads_open", dtCollectedOn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adView.destroy();
                adView.setVisibility(View.GONE);
                // loadAdd runs again after 300 × 100 = 30,000 ms, that is 30 seconds, and shows
                // the banner only if the controls are hidden by then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAdd();
                    }
                }, 300 * 100);
                Log.d("abcd", "Value of i is : " + String.valueOf(i));
                Log.d("abcd", "onAdOpened");
            }

            @Override
            public void onAdClosed() {
                Log.d("abcd", "onAdClosed");

            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {

            }
        });
        // Tapping the video toggles the controls. Hiding sets main to GONE before calling loadAdd,
        // which shows a banner only while main is GONE; showing the controls destroys the banner.
        // The auto-hide countdown is posted again on each tap.
        video_surface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    chekMainLayoutVisible();
                    if (main.getVisibility() == View.VISIBLE || title_layout.getVisibility() == View.VISIBLE) {
                        main.setVisibility(View.GONE);
                        pitch_setting_layout.setVisibility(View.GONE);
                        title_layout.setVisibility(View.GONE);
                        if (GlobleElement.isConnectingToInternet(VideoPlayActivity.this)) {
                            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                                loadAdd();
                            }
                        }
                    } else {
                        title_layout.setVisibility(View.VISIBLE);
                        main.setVisibility(View.VISIBLE);
                        adView.destroy();
                        adView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Scrolling the queue downward hides the pitch panel, both while the list moves and once
        // it settles.
        recyclerView_next.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                y = dy;
                if (dy > 0) {
                    if (recyclerView_next.getVisibility() == View.VISIBLE && pitch_setting_layout.getVisibility() == View.VISIBLE) {
                        pitch_setting_layout.setVisibility(View.GONE);
                    }
                }
            }

            @Override

            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // An idle state after a downward scroll hides the panel and clears y, so a later
                // settle without new downward movement does not act again.
                if (recyclerView_next.SCROLL_STATE_IDLE == newState && y > 0) {
                    y = 0;
                    if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                        pitch_setting_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
        // Returns both crollers to neutral (12 and 50), sets pitch and tempo back to 1.0 and
        // resumes playback, even when it was paused.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pitch_seekbar.setProgress(12);
                speed_seekbar.setProgress(50);
                try {
                    pitchCount = 0;
                    // 2^(0/12) = 1.0; the double is turned into a float through its string form.
                    current = Float.parseFloat(Math.pow(2, pitchCount / 12.0) + "");
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    //apply to audio
                    if (mediaPlayer != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setPitch(pitch);
                            mediaPlayer.setPlaybackParams(params);
                        }
                    }
                    // With no player, start throws a NullPointerException, which this catch
                    // reports.
                    mediaPlayer.start();
                    checkVideoPlay();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Speed half, in its own try so it runs even when the pitch half failed:
                // tempoCount 0 gives tempo 1 + 0 × 0.009 = 1.0. Without a player,
                // setPlaybackParams throws after the label is already updated, and the catch
                // reports it.
                try {
                    tempoCount = 0;
                    tempo = 1 + tempoCount * 0.009F;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setSpeed(tempo);
                            mediaPlayer.setPlaybackParams(params);
                        }
                    }
                    mediaPlayer.start();
                    checkVideoPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Opens the manual dialog with the current counts; its result returns through
        // updatesetting.
        manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PitchManualSettingDialog.newInstance(VideoPlayActivity.this, pitchCount, tempoCount).show(getSupportFragmentManager(), "");
            }
        });
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Signed-out users go to login. Otherwise the loop flag flips, the icon turns green when
        // on and white when off, and checkVideoPlay applies the flag to the current player's
        // looping.
        loop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                    Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                    startActivity(i);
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
        // Hides the recording result panel without opening the file.
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AfterRecordDialogClose();
            }
        });
        // Opens the finished recording. For unpaid users with ads enabled, isRedirect is set and
        // an interstitial is tried; its callbacks, or showInterstitial itself when no ad is ready,
        // then call RedirectAfterRecord. Everyone else is redirected at once.
        playNowDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.GONE);
                loadingText.setText("");
                if (mediaPlayer != null) {
                    mediaPlayer.pause();
                }
                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                    if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                        isRedirect = true;
                        isClose = false;
                        isshare = false;
                        isAddtoplaylist = false;
                        showInterstitial();
                    } else {
                        RedirectAfterRecord();
                    }
                } else {
                    RedirectAfterRecord();
                }
            }
        });
        // The record button both starts and stops. A signed-out user goes to login; a running
        // recording is stopped after playback pauses. Otherwise a paid user gets the file-name
        // dialog with type "2", whose answer arrives in fileNameAdd, which starts the recording.
        record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                        Intent intent = new Intent(VideoPlayActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                            if (isRecordStart) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                stopRecord();
                            } else {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                CreateFileNameDialog.newInstance(VideoPlayActivity.this, "2").show(getSupportFragmentManager(), "");
                            }
                        } else {
                            // Unpaid users can stop a recording offline, but starting one requires
                            // a connection; offline, only the no-internet dialog shows.
                            if (isRecordStart) {
                                if (mediaPlayer != null) {
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.pause();
                                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                    }
                                }
                                stopRecord();
                            } else {
                                if (GlobleElement.isConnectingToInternet(VideoPlayActivity.this)) {
                                    if (mediaPlayer != null) {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        }
                                    }
                                    // Starting is allowed while the stored trial_count is below
                                    // the stored Trail limit and ads are enabled: 2 against 5
                                    // opens the dialog, 5 against 5 sends the user to
                                    // PayNowActivity. Both values are parsed as integers, so a
                                    // non-numeric stored value throws and lands in the outer
                                    // catch.
                                    if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))
                                            && myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                                        CreateFileNameDialog.newInstance(VideoPlayActivity.this, "2").show(getSupportFragmentManager(), "");
                                    } else {
                                        // Both expiry states open the same PayNowActivity screen.
                                        if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                            Intent intent = new Intent(VideoPlayActivity.this, PayNowActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(VideoPlayActivity.this, PayNowActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    GlobleElement.showDialog(VideoPlayActivity.this);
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
        // Export is offered only when the first supported ABI is "armeabi-v7a"; the ABI name is
        // shown in a toast first. The dialog's answer arrives in fileNameAdd with type "1".
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String abi = Build.SUPPORTED_ABIS[0];
                Toast.makeText(VideoPlayActivity.this, abi, Toast.LENGTH_SHORT).show();
                if (abi.equals("armeabi-v7a")) {
                    CreateFileNameDialog.newInstance(VideoPlayActivity.this, "1").show(getSupportFragmentManager(), "");
                } else
                    Toaster.show(VideoPlayActivity.this, "Sorry Your Device is not supported ", true, Toaster.DANGER);
            }
        });

        // Back control: a playing player is stopped and released, a running recording finished,
        // and then either result 101 is set or an interstitial is tried. finish() follows the try,
        // so an IllegalStateException from the player does not keep the screen open.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                    if (isRecordStart) {
                        stopRecord();
                    }
                    // Result 101 with an empty intent is set only for the playlist and browse
                    // origins; other origins try an interstitial with every redirect flag cleared,
                    // so closing the ad opens nothing.
                    if (from_playlist_or_not.equals("playlist") || from_playlist_or_not.equals("brows")) {
                        Intent returnIntent = new Intent();
                        setResult(101, returnIntent);
                    } else {
                        if (GlobleElement.isConnectingToInternet(VideoPlayActivity.this)) {
                            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                                    isClose = false;
                                    isRedirect = false;
                                    isshare = false;
                                    isAddtoplaylist = false;
                                    showInterstitial();
                                }
                            }
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
        try {
            // Below API 23 a notice about pitch and tempo is shown. Throughout this class
            // PlaybackParams is sent to the player only from API 23 (M) onward, so on older
            // devices the controls change the labels but not playback.
            if (Build.VERSION.SDK_INT < 23) {
                AlertDialog.Builder builder = new AlertDialog.Builder(VideoPlayActivity.this);
                builder.setTitle("Pitch and Tempo gives Batter Result Above Lolipop Version 5.1");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
            // The play button is handled by this activity's onClick.
            btnPlay.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Moves to the next queue item. Example: with 5 items and possition 4, data.size() equals
        // possition + 1, so the last-item toast shows and nothing else changes.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                    Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    if (data.size() == possition + 1) {
                        Toaster.show(VideoPlayActivity.this, "This is the last video in Queue", false, Toaster.DANGER);
                    } else {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                if (isRecordStart) {
                                    stopRecord();
                                }
                            }
                            // Released and cleared so that playVideo builds a new player for the
                            // next item.
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        seekBar.setMax(0);
                        surfaceView.setVisibility(View.GONE);
                        // pitchCount and tempoCount are left as they are, so the next item plays
                        // with the current settings, unlike playVideo(int), which resets them.
                        possition++;
                        inputFileAbsolutePath = data.get(possition).getPath();
                        song_title = data.get(possition).getName();
                        title.setText(data.get(possition).getName());
                        playVideo();
                    }
                }
            }
        });
        // Mirror of next: at possition 0 only the first-item toast shows.
        previos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                    Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    if (possition == 0) {
                        Toaster.show(VideoPlayActivity.this, "This is the first video in Queue", false, Toaster.DANGER);
                    } else {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                if (isRecordStart) {
                                    stopRecord();
                                }
                            }
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        seekBar.setMax(0);
                        surfaceView.setVisibility(View.GONE);
                        possition--;
                        inputFileAbsolutePath = data.get(possition).getPath();
                        song_title = data.get(possition).getName();
                        title.setText(data.get(possition).getName());
                        playVideo();
                    }
                }
            }
        });

        // Opens the equalizer bound to sessionId, only while a track is playing. A paused player
        // gets a toast; with no player nothing happens. Each opening is logged under a label
        // chosen by type.
        equlizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                        Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                        startActivity(i);
                    } else {
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                DialogEqualizerFragment dialogFragment = DialogEqualizerFragment.newBuilder()
                                        .setAudioSessionId(sessionId)
                                        .themeColor(ContextCompat.getColor(VideoPlayActivity.this, R.color.colorPrimary))
                                        .textColor(ContextCompat.getColor(VideoPlayActivity.this, R.color.white))
                                        .accentAlpha(ContextCompat.getColor(VideoPlayActivity.this, R.color.colorAccent))
                                        .darkColor(ContextCompat.getColor(VideoPlayActivity.this, R.color.colorPrimaryDark))
                                        .setAccentColor(ContextCompat.getColor(VideoPlayActivity.this, R.color.colorAccent))
                                        .build();
                                dialogFragment.show(getSupportFragmentManager(), "eq");
                                try {
                                    Calendar calendar;
                                    SimpleDateFormat simpleDateFormat;
                                    calendar = Calendar.getInstance();
                                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
                                    if (type.equals("video")) {
                                        db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_equalizer", dtCollectedOn);
                                    } else if (type.equals("youtube")) {
                                        db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "youtube_equalizer", dtCollectedOn);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toaster.show(VideoPlayActivity.this, "Please play the video first", false, Toaster.DANGER);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        // Progress is in whole seconds, since initializeSeekBar sets the max to the duration in
        // seconds; progress 42 seeks to 42,000 ms. Only user drags seek, so the ticker's own
        // setProgress calls do not feed back into seekTo.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                        Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                        startActivity(i);
                    } else {
                        if (mediaPlayer != null && fromUser) {
                            mediaPlayer.seekTo(progress * 1000);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts the first auto-hide countdown; taps on the video and the pitch icon post it
        // again.
        chekMainLayoutVisible();
        // Toggles the pitch panel for signed-in users and logs each opening; the auto-hide
        // countdown is posted again afterwards.
        pitch_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                    Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                        pitch_setting_layout.setVisibility(View.GONE);
                    } else {
                        pitch_setting_layout.setVisibility(View.VISIBLE);
                        try {
                            Calendar calendar;
                            SimpleDateFormat simpleDateFormat;
                            calendar = Calendar.getInstance();
                            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
                            if (type.equals("video")) {
                                db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_pitch_setting_open", dtCollectedOn);
                            } else if (type.equals("youtube")) {
                                db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "youtube_pitch_setting_open", dtCollectedOn);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                chekMainLayoutVisible();
            }
        });
        // Pitch is applied only when the finger lifts; the progress callbacks are empty. Playback
        // starts after the change even if it was paused.
        pitch_seekbar.setOnCrollerChangeListener(new OnCrollerChangeListener() {

            @Override
            public void onStopTrackingTouch(Croller croller) {
                try {
                    // Example: progress 19 gives pitchCount 7 and pitch 2^(7/12) ≈ 1.498, seven
                    // semitones up; progress 0 gives -12 and 0.5, an octave down.
                    pitchCount = pitch_seekbar.getProgress() - 12;
                    current = Float.parseFloat(Math.pow(2, pitchCount / 12.0) + "");
                    difference = pitch - current;
                    difference = difference < 0 ? difference * -1 : difference;
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    if (mediaPlayer != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setPitch(pitch);
                            mediaPlayer.setPlaybackParams(params);
                        }
                    }
                    // With no player, handleAspectRatio throws first and the catch reports it, so
                    // pitch and the label are updated but nothing plays.
                    handleAspectRatio();
                    mediaPlayer.start();
                    Log.d("829pitch", "ApplyPitchTempoVideo: " + pitch);
                    Log.d("829pitch", "ApplyPitchTempoVideo: " + pitchCount);
                    checkVideoPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {
            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {
            }
        });
        // Speed follows the same release-only rule as pitch and also starts playback.
        speed_seekbar.setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onStopTrackingTouch(Croller croller) {
                try {
                    // Example: progress 60 gives tempoCount 10 and tempo 1.09; progress 30 gives
                    // -20 and 0.82.
                    tempoCount = speed_seekbar.getProgress() - 50;
                    tempo = 1 + tempoCount * 0.009F;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        params.setSpeed(tempo);
                        mediaPlayer.setPlaybackParams(params);
                    }
                    handleAspectRatio();
                    mediaPlayer.start();
                    checkVideoPlay();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {

            }

            @Override
            public void onProgressChanged(Croller croller, int progress) {

            }
        });
    }

    /**
     * Posts a runnable that hides the controls, the title bar and the pitch panel after
     * framTimeout, 100 seconds. Each call posts a new runnable and overwrites runnableThread with
     * it.
     */
    public void chekMainLayoutVisible() {
        try {
            handler.postDelayed(runnableThread = new Runnable() {
                public void run() {
                    if (main.getVisibility() == View.VISIBLE) {
                        main.setVisibility(View.GONE);
                    }
                    if (title_layout.getVisibility() == View.VISIBLE) {
                        title_layout.setVisibility(View.GONE);
                    }
                    if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                        pitch_setting_layout.setVisibility(View.GONE);
                    }
                    if (handler != null) {
                        handler.removeCallbacks(runnableThread);
                    }
                }
            }, framTimeout);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Stops playback and any recording and releases the player, then cancels the auto-hide
     * runnable, the seek bar ticker and a pending automatic start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    if (isRecordStart) {
                        stopRecord();
                    }
                }
                mediaPlayer.release();
            }
            if (handler != null) {
                handler.removeCallbacks(runnableThread);
            }
            mHandler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Leaving the screen pauses playback after saving the position in length and finishes a
     * running recording; checkVideoPlay then shows the play icon and stores the position again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    length = mediaPlayer.getCurrentPosition();
                    Log.e("length->>", "" + length);
                    mediaPlayer.pause();
                    if (isRecordStart) {
                        stopRecord();
                    }
                }
                checkVideoPlay();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * End of track for every player this screen builds: with loop on the track plays again;
     * otherwise the player is stopped, any recording ended, the player released and set to null,
     * so the next press of play builds a new one from the start.
     */
    final MediaPlayer.OnCompletionListener endOfTrack = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (isLoop) {
                mp.start();
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    if (isRecordStart) {
                        stopRecord();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
            }
        }
    };

    /**
     * When a paused player exists, it is released and replaced by a fresh one at the saved
     * position, with its own session id and end-of-track handling. The new player is not started
     * here; checkVideoPlay then shows the play icon.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(VideoPlayActivity.this, Uri.parse(inputFileAbsolutePath));
                    sessionId = mediaPlayer.getAudioSessionId();
                    mediaPlayer.seekTo(length);
                    mediaPlayer.setOnCompletionListener(endOfTrack);
                    // After a one-second delay the surface is attached and resized and the current
                    // pitch and tempo are applied again, so the rebuilt player keeps the settings
                    // the released one had.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                                DisplayMetrics dm = VideoPlayActivity.this.getResources().getDisplayMetrics();
                                lp.width = dm.widthPixels;
                                lp.height = dm.heightPixels;
                                surfaceView.setLayoutParams(lp);
                                surfaceView.onVideoSizeChanged(mediaPlayer, dm.widthPixels, dm.heightPixels);
                                SurfaceHolder holder = surfaceView.getHolder();
                                mediaPlayer.setDisplay(holder);
                                if (mediaPlayer != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        params.setPitch(pitch);
                                        params.setSpeed(tempo);
                                        mediaPlayer.setPlaybackParams(params);
                                    }
                                }
                                handleAspectRatio();
                                checkVideoPlay();
                            } catch (Exception e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("length->>", "" + e.getLocalizedMessage());
        }
    }

    /**
     * Creates, configures and starts the player for inputFileAbsolutePath. An existing player is
     * reset, released and replaced by a new one. Callers release it and set mediaPlayer to null
     * first when switching tracks.
     */
    public void playVideo() {
        try {
            if (mediaPlayer == null) {
                try {
                    // The surface becomes visible here; next, previous and playVideo(int) hide it
                    // before calling in.
                    surfaceView.setVisibility(View.VISIBLE);
                    getWindow().setFormat(PixelFormat.UNKNOWN);
                    mediaPlayer = MediaPlayer.create(VideoPlayActivity.this, Uri.parse(inputFileAbsolutePath));
                    sessionId = mediaPlayer.getAudioSessionId();
                    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                    DisplayMetrics dm = VideoPlayActivity.this.getResources().getDisplayMetrics();
                    lp.width = dm.widthPixels;
                    lp.height = dm.heightPixels;
                    surfaceView.setLayoutParams(lp);
                    surfaceView.onVideoSizeChanged(mediaPlayer, dm.widthPixels, dm.heightPixels);
                    SurfaceHolder holder = surfaceView.getHolder();
                    mediaPlayer.setDisplay(holder);
                    // A zero pitchCount is read back from the croller, so a croller moved earlier
                    // wins; otherwise the croller is moved to match. Example: pitchCount -5 sets
                    // the croller to 7 and pitch to 2^(-5/12) ≈ 0.749.
                    if (pitchCount == 0) {
                        pitchCount = pitch_seekbar.getProgress() - 12;
                        pitch_seekbar.setProgress(pitchCount + 12);
                    } else {
                        pitch_seekbar.setProgress(pitchCount + 12);
                    }
                    current = Float.parseFloat(Math.pow(2, pitchCount / 12.0) + "");
                    pitch = current;
                    textPitchCount.setText("Pitch  " + pitchCount);
                    // Same rule for speed: tempoCount -10 moves the croller to 40 and gives tempo
                    // 1 - 0.09 = 0.91.
                    if (tempoCount == 0) {
                        tempoCount = speed_seekbar.getProgress() - 50;
                        speed_seekbar.setProgress(tempoCount + 50);
                    } else {
                        speed_seekbar.setProgress(tempoCount + 50);
                    }

                    tempo = 1 + tempoCount * 0.009F;
                    textSpeedCount.setText("Speed  " + tempoCount);
                    if (mediaPlayer != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            params.setPitch(pitch);
                            params.setSpeed(tempo);
                            mediaPlayer.setPlaybackParams(params);
                        }
                    }
                    handleAspectRatio();
                    mediaPlayer.start();
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                    // This millisecond max is replaced by a seconds-based one in initializeSeekBar
                    // a few calls later.
                    seekBar.setMax(mediaPlayer.getDuration());
                    getAudioStats();
                    playerTotalTimeText.setText(createTimeLabel(mediaPlayer.getDuration()));
                    initializeSeekBar();
                    // A failure anywhere in this block returns before the completion listener is
                    // attached and before the play is logged.
                    mediaPlayer.setOnCompletionListener(endOfTrack);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("file_path->>>", "error : " + e.getLocalizedMessage());
                    return;
                }
                // Logs one play under a label chosen by type; a logging failure is only printed.
                try {
                    Calendar calendar;
                    SimpleDateFormat simpleDateFormat;
                    calendar = Calendar.getInstance();
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
                    if (type.equals("youtube")) {
                        db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "youtube_play_count", dtCollectedOn);
                    } else if (type.equals("video")) {
                        db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_play_count", dtCollectedOn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // An existing player is reset and released, then a new one is created and
                // started in its place.
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                playVideo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View view) {
        // Play button: signed-out users go to login; with no player one is built and started,
        // otherwise playback and a running recording pause or resume together.
        if (view.getId() == R.id.btnPlay) {
            try {
                if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                    Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    if (mediaPlayer == null) {
                        try {
                            surfaceView.setVisibility(View.VISIBLE);
                            getWindow().setFormat(PixelFormat.UNKNOWN);
                            mediaPlayer = MediaPlayer.create(VideoPlayActivity.this, Uri.parse(inputFileAbsolutePath));
                            sessionId = mediaPlayer.getAudioSessionId();
                            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                            DisplayMetrics dm = VideoPlayActivity.this.getResources().getDisplayMetrics();
                            lp.width = dm.widthPixels;
                            lp.height = dm.heightPixels;
                            surfaceView.setLayoutParams(lp);
                            surfaceView.onVideoSizeChanged(mediaPlayer, dm.widthPixels, dm.heightPixels);
                            SurfaceHolder holder = surfaceView.getHolder();
                            mediaPlayer.setDisplay(holder);
                            // Only the pitch is set here; the speed sent along is whatever the
                            // shared params already held from the last setSpeed call.
                            if (mediaPlayer != null) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    params.setPitch(pitch);
                                    mediaPlayer.setPlaybackParams(params);
                                }
                            }
                            handleAspectRatio();
                            mediaPlayer.start();
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                            seekBar.setMax(mediaPlayer.getDuration());
                            getAudioStats();
                            playerTotalTimeText.setText(createTimeLabel(mediaPlayer.getDuration()));
                            initializeSeekBar();
                            mediaPlayer.setOnCompletionListener(endOfTrack);
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            return;
                        }
                        try {
                            Calendar calendar;
                            SimpleDateFormat simpleDateFormat;
                            calendar = Calendar.getInstance();
                            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
                            if (type.equals("youtube")) {
                                db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "youtube_play_count", dtCollectedOn);
                            } else if (type.equals("video")) {
                                db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_play_count", dtCollectedOn);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Pausing stores the position in length; the WaveRecorder is paused and
                        // resumed in step with the player.
                        if (mediaPlayer.isPlaying()) {
                            length = mediaPlayer.getCurrentPosition();
                            mediaPlayer.pause();
                            if (isRecordStart) {
                                waveRecorder.pauseRecording();
                            }
                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                        } else {
                            btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                            handleAspectRatio();
                            mediaPlayer.start();
                            if (isRecordStart) {
                                waveRecorder.resumeRecording();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    protected void getAudioStats() {
        try {

            int duration = mediaPlayer.getDuration() / 1000;
            int leftDuration = (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initializeSeekBar() {
        try {
            // Max in whole seconds, matching the ticker's progress and the seek listener's × 1000;
            // a 185,400 ms track gives a max of 185.
            seekBar.setMax(mediaPlayer.getDuration() / 1000);

            // A ticker that refreshes the time label and the seek bar once a second. It keeps
            // reposting itself even after the player has been set to null, and skips the update
            // while it is null. The previous ticker is removed first.
            mHandler.removeCallbacks(mRunnable);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        try {
                            int mCurrentPosition = mediaPlayer.getCurrentPosition() / 1000; // In seconds
                            String currentDuration = createTimeLabel(mediaPlayer.getCurrentPosition());
                            Log.d("ctime", "run: " + currentDuration);
                            playerCurrentTimeText.setText(currentDuration);
                            seekBar.setProgress(mCurrentPosition);
                            getAudioStats();
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    // Each call to initializeSeekBar removes the previous runnable and posts a
                    // fresh one, which mRunnable holds.
                    mHandler.postDelayed(mRunnable, 1000);
                }
            };
            mHandler.postDelayed(mRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */

    public String createTimeLabel(int time) {
        StringBuffer sb = new StringBuffer();
        // Example: 3,725,000 ms is 1 hour, 125,000 ms left gives 2 minutes, and 5,000 ms left
        // gives 5 seconds, so the label is "01:02:05". Hours do not wrap, so 100 hours prints as
        // "100".
        int hours = time / (1000 * 60 * 60); // in milliseconds which calculate hours
        int minutes = (time % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((time % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        sb.append(String.format("%02d", hours))
                .append(":")
                .append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds));
        return sb.toString();
    }

    /**
     * Brings the play/pause icon in line with the player's real state, stores the position in
     * length when not playing and applies isLoop to the player's looping. With no player nothing
     * happens, and any exception is ignored.
     */
    public void checkVideoPlay() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                } else {
                    length = mediaPlayer.getCurrentPosition();
                    btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                }
                mediaPlayer.setLooping(isLoop);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Resizes the surface to the video's proportions within the surface's current size. Example: a
     * 1080×1920 view (ratio 0.5625) with a 1920×1080 video (1.778) takes the else branch, giving
     * width 1080 and height 1080 / 1.778 ≈ 607; a 2400×1080 view (2.22) gives width 1080 × 1.778 ≈
     * 1920 and height 1080. With no player it throws, and its callers catch that.
     */
    public void handleAspectRatio() {
        // Get video dimensions
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int screenWidth = surfaceView.getWidth();
        int screenHeight = surfaceView.getHeight();

        float videoRatio = (float) videoWidth / (float) videoHeight;
        float screenRatio = (float) screenWidth / (float) screenHeight;

        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (screenRatio > videoRatio) {
            // View is wider than the video: fit to height
            lp.width = (int) (screenHeight * videoRatio);
            lp.height = screenHeight;
        } else {
            // View is narrower than the video: fit to width
            lp.width = screenWidth;
            lp.height = (int) (screenWidth / videoRatio);
        }
        surfaceView.setLayoutParams(lp);
    }

    /**
     * System back: a playing track is stopped but not released here (onDestroy releases it), a
     * recording finished, and the same result-or-interstitial choice as the back control is made
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
            if (isRecordStart) {
                stopRecord();
            }
            if (from_playlist_or_not.equals("playlist") || from_playlist_or_not.equals("brows")) {
                Intent returnIntent = new Intent();
                setResult(101, returnIntent);
            } else {
                if (GlobleElement.isConnectingToInternet(VideoPlayActivity.this)) {
                    if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                        if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                            isClose = false;
                            isRedirect = false;
                            isshare = false;
                            isAddtoplaylist = false;
                            showInterstitial();
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        finish();
        super.onBackPressed();
    }

    /**
     * Called when an entry in the queue list is picked. The player is released, the chosen entry
     * becomes current, crollers and counts go back to neutral, and playVideo then reads pitchCount
     * 0 back from the croller at 12, so pitch becomes 1.0 again.
     */
    @Override
    public void playVideo(int possition) {
        if (myPreferences.getPreferences(myPreferences.id).equals("")) {
            Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
            startActivity(i);
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    if (isRecordStart) {
                        stopRecord();
                    }
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
            inputFileAbsolutePath = data.get(possition).getPath();
            this.possition = possition;
            title.setText(data.get(possition).getName());
            surfaceView.setVisibility(View.GONE);
            seekBar.setMax(0);
            speed_seekbar.setProgress(50);
            pitch_seekbar.setProgress(12);
            tempoCount = 0;
            pitchCount = 0;
            tempo = 1.0f;
            textPitchCount.setText("Pitch  " + "0");
            textSpeedCount.setText("Speed  " + "0");
            playVideo();
        }
    }

    /**
     * Ends the current take: the WaveRecorder stops, playback pauses, and the result panel offers
     * the file by name. A recorder failure is only printed; the record button still returns to its
     * idle look and the usage log is written.
     */
    public void stopRecord() {
        try {
            waveRecorder.stopRecording();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            }
            if (pitch_setting_layout.getVisibility() == View.VISIBLE) {
                pitch_setting_layout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toaster.show(VideoPlayActivity.this, "Recording Completed", false, Toaster.SUCCESS);
        isRecordStart = false;
        record.setImageDrawable(getResources().getDrawable(R.drawable.record_icon));
        record.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
        progressbar.setVisibility(View.GONE);
        // recording_song is the WAV path under the public Music directory, built from
        // GlobleElement.DIRECTORY and song_name; RedirectAfterRecord passes it on as the "url"
        // extra.
        recording_song = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), GlobleElement.DIRECTORY + song_name + ".wav").getAbsolutePath();
        loadingLayout.setVisibility(View.VISIBLE);
        loadingText.setText("Recording Completed");
        downloadSong.setVisibility(View.VISIBLE);
        downloadSong.setText("" + song_name);
        playNowDownload.setVisibility(View.VISIBLE);
        closeDialog.setVisibility(View.VISIBLE);
        try {
            Calendar calendar;
            SimpleDateFormat simpleDateFormat;
            calendar = Calendar.getInstance();
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
            if (type.equals("video")) {
                db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_recording_count", dtCollectedOn);
            } else if (type.equals("youtube")) {
                db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "youtube_recording_count", dtCollectedOn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the overflow menu anchored under the menu button. Entries depend on the origin:
     * playlist items can be removed or have their settings saved, other items can be added to a
     * playlist. The play entry is hidden in all cases and share is hidden when share_url is empty.
     */
    private PopupWindow initiatePopupWindow() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.pop_up_menu_list, null);
            TextView add_to_playlist = popupView.findViewById(R.id.add_to_playlist);
            TextView share = popupView.findViewById(R.id.share);
            TextView remove = popupView.findViewById(R.id.remove);
            TextView play = popupView.findViewById(R.id.play);
            TextView save_setting = popupView.findViewById(R.id.save_setting);

            play.setVisibility(View.GONE);
            if (from_playlist_or_not.equals("playlist")) {
                add_to_playlist.setVisibility(View.GONE);
                remove.setVisibility(View.VISIBLE);
                save_setting.setVisibility(View.VISIBLE);
            } else {
                save_setting.setVisibility(View.GONE);
                add_to_playlist.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);
            }
            add_to_playlist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myPreferences.getPreferences(myPreferences.id).equals("")) {
                        Intent i = new Intent(VideoPlayActivity.this, LoginActivity.class);
                        startActivity(i);
                    } else {
                        mDropdown.dismiss();
                        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                            showBottomSheet();
                        } else {
                            // Unpaid users may add while trial_count is below Trail, for example 1
                            // below 3; at or above the limit, playback pauses and PayNowActivity
                            // opens.
                            if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {
                                showBottomSheet();
                            } else {
                                if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                                    if (mediaPlayer != null) {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        }
                                    }
                                    Intent intent = new Intent(VideoPlayActivity.this, PayNowActivity.class);
                                    startActivity(intent);
                                } else {
                                    if (mediaPlayer != null) {
                                        if (mediaPlayer.isPlaying()) {
                                            mediaPlayer.pause();
                                            btnPlay.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
                                        }
                                    }
                                    Intent intent = new Intent(VideoPlayActivity.this, PayNowActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                }
            });
            // Stores the current pitchCount and tempoCount for the current queue item's id and
            // reports the outcome in a toast.
            save_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d("cbt", "onClick: " + data.get(i).getId());
                    if (db.UpdatePlayList(data.get(possition).getId(), pitchCount, tempoCount)) {
                        Toaster.show(VideoPlayActivity.this, "Setting Saved Successfully", true, Toaster.SUCCESS);
                    } else {
                        Toaster.show(VideoPlayActivity.this, "Setting Saved Fail", true, Toaster.DANGER);
                    }
                }
            });
            // After confirmation the current queue item's row is deleted; on success result 101 is
            // set and the screen closes, on failure only a toast shows.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    androidx.appcompat.app.AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new androidx.appcompat.app.AlertDialog.Builder(VideoPlayActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                    } else {
                        builder = new androidx.appcompat.app.AlertDialog.Builder(VideoPlayActivity.this);
                    }
                    builder.setMessage("Are you sure you want to remove?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (db.DeleteRow(data.get(possition).getId())) {
                                        Toaster.show(VideoPlayActivity.this, "Removed from Playlist", true, Toaster.SUCCESS);
                                        mDropdown.dismiss();
                                        setResult(101);
                                        finish();
                                    } else {
                                        Toaster.show(VideoPlayActivity.this, "Something went wrong", true, Toaster.DANGER);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // do nothing
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            });
            if (share_url.equals("")) {
                share.setVisibility(View.GONE);
            }
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Share();
                }
            });
            popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The fourth argument makes the popup focusable, so it takes input and a tap outside
            // it dismisses it.
            mDropdown = new PopupWindow(
                    popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    true
            );
            Drawable background = getResources().getDrawable(android.R.drawable.editbox_dropdown_light_frame);
            mDropdown.setBackgroundDrawable(background);
            mDropdown.showAsDropDown(menu, 5, 5);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        // Returns the new popup, or the previous value of mDropdown, possibly null, when building
        // failed.
        return mDropdown;
    }

    /**
     * Opens the add-to-playlist sheet with the current counts. For youtube a VideoModel is built
     * from share_url and song_title with mode "3"; a local item passes its queue entry with mode
     * "2".
     */
    public void showBottomSheet() {
        if (type.equals("youtube")) {
            VideoModel videoModel = new VideoModel();
            videoModel.setAlbum("Youtube");
            videoModel.setPath("" + share_url);
            videoModel.setName("" + song_title);
            BottomDialog.newInstance(audioListModel, "3", videoModel, pitchCount, tempoCount).show(getSupportFragmentManager(), "BottomDialog");
        } else {
            BottomDialog.newInstance(audioListModel, "2", data.get(possition), pitchCount, tempoCount).show(getSupportFragmentManager(), "BottomDialog");
        }
    }

    /**
     * Shows a new BottomDialog and calls its DialogDissmiss right away.
     */
    @Override
    public void selectedPlaylist() {

        BottomDialog bottomsheetdialog = new BottomDialog();
        bottomsheetdialog.show(getSupportFragmentManager(), "BottomDialog");
        bottomsheetdialog.DialogDissmiss();
    }

    /**
     * Result of the manual settings dialog. Both crollers move to the new values, but only a count
     * that actually changed is applied to the player and resumes playback. Example: pitch 2 to 2
     * and speed 0 to 15 applies only the speed, giving tempo 1.135.
     */
    @Override
    public void updatesetting(int pitchCount, int tempoCount) {
        pitch_seekbar.setProgress(pitchCount + 12);
        speed_seekbar.setProgress(tempoCount + 50);
        if (pitchCount != this.pitchCount) {
            try {
                this.pitchCount = pitchCount;
                current = Float.parseFloat(Math.pow(2, this.pitchCount / 12.0) + "");
                difference = pitch - current;
                difference = difference < 0 ? difference * -1 : difference;
                pitch = current;
                textPitchCount.setText("Pitch  " + this.pitchCount);
                if (mediaPlayer != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        params.setPitch(pitch);
                        mediaPlayer.setPlaybackParams(params);
                    }
                }
                handleAspectRatio();
                mediaPlayer.start();
                checkVideoPlay();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (this.tempoCount != tempoCount) {
            try {
                this.tempoCount = tempoCount;
                tempo = 1 + this.tempoCount * 0.009F;
                textSpeedCount.setText("Speed  " + this.tempoCount);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        params.setSpeed(tempo);
                        mediaPlayer.setPlaybackParams(params);
                    }
                }
                handleAspectRatio();
                mediaPlayer.start();
                checkVideoPlay();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Answer from the file-name dialog. Type "1" starts the export under the name plus ".mp4";
     * type "2" starts a WAV recording named after the input and replays the track from the start.
     */
    @Override
    public void fileNameAdd(String fileName, String type) {
        if (type.equals("1")) {
            // convert mp4 to mp3 and apply pitch and speed.
            song_name = fileName + ".mp4";
            onClickExecuteVideoExport(song_name);
        } else if (type.equals("2")) {
            try {
                song_name = fileName;
                try {
                    File sdCard = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_MUSIC);
                    File dir = new File(sdCard, GlobleElement.DIRECTORY);
                    String file_path = new File(dir, song_name + ".wav").getAbsolutePath();
                    // Records 16-bit PCM at 44,100 Hz with noise suppression into the name plus
                    // ".wav" inside GlobleElement.DIRECTORY under the public Music directory.
                    waveRecorder = new WaveRecorder(file_path);
                    waveRecorder.setNoiseSuppressorActive(true);
                    waveRecorder.getWaveConfig().setSampleRate(44100);
                    waveRecorder.getWaveConfig().setChannels(12);
                    waveRecorder.getWaveConfig().setAudioEncoding(AudioFormat.ENCODING_PCM_16BIT);
                    waveRecorder.startRecording();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
                // Playback restarts at 0 ms alongside the recorder; the seek-bar max is zeroed and
                // then rebuilt in seconds by initializeSeekBar.
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                    btnPlay.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
                    seekBar.setMax(0);
                    getAudioStats();
                    initializeSeekBar();
                }
                // Online, the server is told about the take through checkTrail; offline, only the
                // no-internet dialog shows.
                if (GlobleElement.isConnectingToInternet(VideoPlayActivity.this)) {
                    try {
                        checkTrail();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    GlobleElement.showDialog(VideoPlayActivity.this);
                }
                // While recording the result panel stays hidden and only the progress bar shows;
                // isRecordStart is set near the end.
                loadingLayout.setVisibility(View.GONE);
                loadingText.setText("Recording....");
                progressbar.setVisibility(View.VISIBLE);
                downloadSong.setVisibility(View.GONE);
                playNowDownload.setVisibility(View.GONE);
                isRecordStart = true;
                Toaster.show(VideoPlayActivity.this, "Recording Started", false, Toaster.SUCCESS);
                record.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.green)));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports a recording to the server for the stored user id and stores the returned trial_count
     * and Trail strings, which the record and add-to-playlist gates compare. The call is
     * asynchronous; on failure nothing happens and the stored values stay as they were.
     */
    public void checkTrail() {
        success = 0;
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        retrofit2.Call<ResponseBody> call = requestInterface.updateTrailCount(myPreferences.getPreferences(MyPreferences.id));
        call.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    // For a non-2xx response Retrofit's body() is null, so this throws and the
                    // catch keeps the old values.
                    String a = response.body().string();
                    JSONObject object = new JSONObject(a);
                    myPreferences.setPreferences(MyPreferences.trial_count, "" + object.getString("trial_count"));
                    myPreferences.setPreferences(MyPreferences.Trail, "" + object.getString("Trail"));
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("error==>>>", "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Shows and loads the banner only for unpaid users with ads on and while the controls are
     * hidden; in any other case the banner is destroyed and hidden.
     */
    public void loadAdd() {
        if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                if (main.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {

                        }
                    });
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                } else {
                    adView.destroy();
                    adView.setVisibility(View.GONE);
                }
            } else {
                adView.destroy();
                adView.setVisibility(View.GONE);
            }
        } else {
            adView.destroy();
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Interstitial callbacks: a failed load or a close runs a pending redirect, clicks are logged,
     * and each close starts loading the next ad.
     */
    private void interstitalListener() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                if (isRedirect) {
                    isRedirect = false;
                    RedirectAfterRecord();
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
                try {
                    Calendar calendar;
                    SimpleDateFormat simpleDateFormat;
                    calendar = Calendar.getInstance();
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String dtCollectedOn = simpleDateFormat.format(calendar.getTime());
                    db.add_stack_log(myPreferences.getPreferences(myPreferences.id), "video_player_interstitial_ads_click", dtCollectedOn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                if (isRedirect) {
                    isRedirect = false;
                    RedirectAfterRecord();
                }
                load_interstitial_ad();
            }
        });
    }

    /**
     * Shows a ready interstitial; when none is ready, a pending redirect runs at once and a new
     * load starts, so the redirect does not wait for an ad.
     */
    private void showInterstitial() {
        try {
            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        if (isRedirect) {
                            isRedirect = false;
                            RedirectAfterRecord();
                        }
                        Log.d("==>", "showInterstitial: Ad did not load");
                        load_interstitial_ad();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh InterstitialAd with the unit id from resources, attaches the listener and
     * requests an ad, for unpaid users with ads on only.
     */
    private void load_interstitial_ad() {
        try {
            if (!myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                if (myPreferences.getPreferences(MyPreferences.google_ads).equals("1")) {
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId(getString(R.string.interstitial_ad));
                    interstitalListener();
                    if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens SinglePlayOnlyActivity on the last recording; before any recording, recording_song is
     * still empty.
     */
    public void RedirectAfterRecord() {
        Intent intent = new Intent(VideoPlayActivity.this, SinglePlayOnlyActivity.class);
        intent.putExtra("url", recording_song);
        intent.putExtra("name", song_name);
        intent.putExtra("record_type", "no");
        startActivity(intent);
    }

    public void AfterRecordDialogClose() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Youtube items with a link other than "0" share the link as plain text; anything else shares
     * the local file through FileProvider with a read grant, which needs inputFileAbsolutePath to
     * be a file inside a path the provider covers.
     */
    public void Share() {
        if (type.equals("youtube") && !share_url.equals("0")) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, share_url);
            startActivity(Intent.createChooser(sendIntent, ""));
        } else {
            Uri path = FileProvider.getUriForFile(this, GlobleElement.fileprovider_path, new File(inputFileAbsolutePath));
            Intent mail_intent = new Intent(Intent.ACTION_SEND);
            mail_intent.setType("*/*");
            mail_intent.putExtra(Intent.EXTRA_STREAM, path);
            mail_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(mail_intent, ""));

        }
    }

    /**
     * Loads the FFmpeg binary each time the screen starts; the handler callbacks are empty and the
     * unsupported-device exception is caught without further action.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ffmpeg = FFmpeg.getInstance(this.getApplicationContext());
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFinish() {

                }
            });
        } catch (FFmpegNotSupportedException e) {
        }
    }

    /**
     * Command for Video Export
     */
    public void onClickExecuteVideoExport(final String name) {
        // First export step: makes sure the download and temp folders exist, then extracts the
        // audio of the current video into extracted.mp3 in the temp folder. Success hands that
        // file to ApplyPitchTempoVideo; failure hides the progress bar and shows an error.
        File sdCard = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC);
        final File dir = new File(sdCard, GlobleElement.DOWNLOAD_DIRECTORY);

        // mkdir creates only the last folder, so the public Music directory must already exist for
        // these to succeed.
        if (!dir.exists()) {
            dir.mkdir();
        }

        File temp = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC);
        final File temp_dir = new File(temp, GlobleElement.TEMP_DIRECTORY);

        if (!temp_dir.exists()) {
            temp_dir.mkdir();
        }

        final File mp4InputFile = new File(inputFileAbsolutePath);
        final File extractedFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC), GlobleElement.TEMP_DIRECTORY + "extracted.mp3");

        // -y overwrites an earlier extracted.mp3, -q:a 0 asks for the highest variable-bitrate
        // quality, and -map a keeps only the audio streams.
        final String[] command = {"-y", "-i", inputFileAbsolutePath, "-q:a", "0", "-map", "a", extractedFile.getAbsolutePath()};

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {

                    progressbar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    progressbar.setVisibility(View.GONE);
                    Toaster.show(VideoPlayActivity.this, "Something went wrong !!", false, Toaster.DANGER);
                }

                @Override
                public void onSuccess(String message) {
                    ApplyPitchTempoVideo(extractedFile, name);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(getApplicationContext(), "Already Running!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second and third export steps. The SoundTouch writer produces output1.mp3 from the extracted
     * audio using tempo and pitchCount; once writing finishes, the two durations give the factor
     * that stretches the video timestamps, and the stretched video is muxed with the processed
     * audio into the download folder under name.
     */
    public void ApplyPitchTempoVideo(final File mp3UnTouchFile, final String name) {
        try {
            final File PitchSpeedTouchFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_MUSIC), GlobleElement.TEMP_DIRECTORY + "output1.mp3");

            SoundStreamFileWriter sndWriter = null;
            try {
                // If the writer cannot be built, sndWriter stays null, the following calls throw,
                // and the outer catch shows the message in a toast.
                sndWriter = new SoundStreamFileWriter(0, mp3UnTouchFile.getPath(), PitchSpeedTouchFile.getPath(), tempo, pitchCount, 1);
            } catch (IOException e) {
                Log.d("cbt", "ApplyPitchTempoVideo: " + e);
                e.printStackTrace();
            }
            Thread ft = new Thread(sndWriter);
            ft.start();
            sndWriter.setFileWritingListener(new SoundStreamFileWriter.FileWritingListener() {
                @Override
                public void onFinishedWriting(boolean state) {
                    try {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(mp3UnTouchFile));
                        String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long file1duration = Long.parseLong(durationStr);
                        mediaMetadataRetriever.release();
                        mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(getApplicationContext(), Uri.fromFile(PitchSpeedTouchFile));
                        durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        long file2duration = Long.parseLong(durationStr);
                        mediaMetadataRetriever.release();
                        // Ratio of the processed audio duration to the original one
                        double durationRatio = (double) file2duration / (double) file1duration;
                        // Two decimals, rounded up: a ratio of 0.911 becomes "0.92", and 183,500
                        // ms processed against 200,000 ms extracted gives 0.9175, also "0.92".
                        DecimalFormat df = new DecimalFormat("0.00");
                        df.setRoundingMode(RoundingMode.UP);
                        System.out.println("salary : " + df.format(durationRatio));
                        // Rescale the video timestamps to match the processed audio
                        final File videoOutputFile = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MUSIC), GlobleElement.TEMP_DIRECTORY + "temp.mp4");
                        // -itsscale multiplies the input timestamps by the ratio, so a 0.92 factor
                        // makes the video about 8% shorter to line up with faster audio; -c copy
                        // keeps the streams without re-encoding.
                        final String[] rescaleCommand = {"-y", "-itsscale", df.format(durationRatio), "-i", inputFileAbsolutePath, "-c", "copy", videoOutputFile.getAbsolutePath()};
                        try {
                            ffmpeg.execute(rescaleCommand, new ExecuteBinaryResponseHandler() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(String message) {
                                }

                                @Override
                                public void onFailure(String message) {
                                    progressbar.setVisibility(View.GONE);
                                    Toaster.show(VideoPlayActivity.this, "Something went wrong !!", false, Toaster.DANGER);
                                }

                                @Override
                                public void onSuccess(String message) {
                                    final File videoFinalFile = new File(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_MUSIC), GlobleElement.DOWNLOAD_DIRECTORY + name);
                                    // Takes the first video stream from the rescaled file and the
                                    // first audio stream from the processed MP3, copying the video
                                    // and encoding the audio as MP3, into the download folder
                                    // under name.
                                    final String[] mp3ToMp4 = {"-y", "-i", videoOutputFile.getAbsolutePath(), "-i",
                                            PitchSpeedTouchFile.getAbsolutePath(), "-c:v", "copy", "-c:a", "mp3",
                                            "-map", "0:v:0", "-map", "1:a:0", videoFinalFile.getAbsolutePath()};
                                    try {
                                        ffmpeg.execute(mp3ToMp4, new ExecuteBinaryResponseHandler() {
                                            @Override
                                            public void onStart() {
                                            }

                                            @Override
                                            public void onProgress(String message) {
                                            }

                                            @Override
                                            public void onFailure(String message) {
                                                progressbar.setVisibility(View.GONE);
                                                Toaster.show(VideoPlayActivity.this, "Something went wrong !!", false, Toaster.DANGER);
                                            }

                                            @Override
                                            public void onSuccess(String message) {
                                                progressbar.setVisibility(View.GONE);
                                                Toaster.show(VideoPlayActivity.this, "Downloaded Succesfully",
                                                        false, Toaster.SUCCESS);
                                                // Delete the temp files once the export is complete
                                                deleteFiles(Environment.getExternalStoragePublicDirectory(
                                                        Environment.DIRECTORY_MUSIC).getAbsolutePath() + GlobleElement.TEMP_DIRECTORY);
                                            }

                                            @Override
                                            public void onFinish() {
                                            }
                                        });
                                    } catch (FFmpegCommandAlreadyRunningException e) {
                                        Toast.makeText(getApplicationContext(), "FFMPEG busy!",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                        } catch (FFmpegCommandAlreadyRunningException e) {
                            Toast.makeText(getApplicationContext(), "Already Running!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onExceptionThrown(String message) {

                }

                @Override
                public void onProgressChanged(int track, double progress, long bytesWritten) {

                }

                @Override
                public void onTrackEnd(int track) {

                }
            });
            sndWriter.start();
        } catch (final Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes a folder and its contents with "rm -r" when it exists. Runtime.exec returns without
     * waiting for the command to finish, and an exec failure is ignored.
     */
    public static void deleteFiles(final String path) {
        File fileOrDirectory = new File(path);
        if (fileOrDirectory.exists()) {
            String cmd = "rm -r " + path;
            Runtime run = Runtime.getRuntime();
            try {
                run.exec(cmd);
            } catch (IOException e) {
            }
        }
    }
}
