/*
 * Lets the user browse YouTube inside a WebView and send the video on screen to the player. The
 * WebViewClient keeps navigation in the view, and when a mobile watch URL loads it saves the video
 * id and shows the edit button. Pressing that button shows a progress dialog and hands the page
 * URL to YoutubeStreamExtractor. Its callback dismisses the dialog and opens VideoPlayActivity
 * with the first muxed stream URL, or shows a toast. Leaving the screen clears web storage,
 * cookies, cache and history and opens the dashboard in a new task, with onBackPressed and
 * onDestroy coordinating through whether mywebview is null.
 */
package com.talvovik;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talvovik.Model.YTMedia;
import com.talvovik.Model.YTSubtitles;
import com.talvovik.Model.YoutubeMeta;
import com.talvovik.custom.ExtractorException;
import com.talvovik.custom.YoutubeStreamExtractor;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.utils.LogUtils;

import java.util.List;

public class YoutubeActivity extends AppCompatActivity {
    WebView mywebview;
    Button btn_exit,btn_edit;
    private CountDownTimer countDownTimer;
    private static final long GAME_LENGTH_MILLISECONDS = 3000;
    private long timerMilliseconds;
    private boolean gameIsInProgress;
    ProgressDialog progressDialog;
    String downloadUrl = "";
    /**
     * Text after the last "v=" of the most recent mobile watch URL seen by onLoadResource.
     */
    String VideoId = "";
    FloatingActionButton floatingActionButton;
    MyPreferences myPreferences;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it run there.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_youtube);
        myPreferences = new MyPreferences(this);
        mHandler = new Handler();
        btn_edit=findViewById(R.id.btn_edit);
        btn_exit=findViewById(R.id.btn_exit);
        mywebview=findViewById(R.id.webview);
        floatingActionButton = findViewById(R.id.fab);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.loadUrl("https://www.youtube.com");

        Animation ani = AnimationUtils.loadAnimation(floatingActionButton.getContext(), R.anim.shake_anim);
        ani.setDuration(200);
        floatingActionButton.startAnimation(ani);

        mywebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {


                if (url.startsWith("https://m.youtube.com/watch?")) {
                    String[] parts = url.split("v=");
                    VideoId=parts[parts.length - 1];
                    Log.i("videoid",""+VideoId);
                    btn_edit.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

        });

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {

                    onBackPressed();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Does nothing until the WebView has a non-empty URL. The whole page URL, not
                // VideoId, goes to the extractor.
                if (mywebview.getUrl() != null && !mywebview.getUrl().equals("")) {

                    try {


                        Log.i(">>>", "progress");
                        // Each press makes a new dialog, and both extractor callbacks dismiss it.
                        progressDialog = new ProgressDialog(YoutubeActivity.this);
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                        Log.d("url", "url: " + mywebview.getUrl().toString());


                        getYoutubeDownloadUrl(mywebview.getUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Creates a timer rigged with the right interval to count down to zero from the input time, calling
     * the tick callback at regular intervals.
     *
     * @param milliseconds Total time of the timer in milliseconds.
     */
    private void createTimer(long milliseconds) {
        // Cancelling the old timer keeps only one alive. The new timer ticks every 50 ms,
        // recording the time left, and does not run until start() is called on countDownTimer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer =
                new CountDownTimer(milliseconds, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        timerMilliseconds = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        gameIsInProgress = false;
                    }
                };
    }
    @Override
    protected void onPause() {
        super.onPause();

        if (mywebview != null) {

            mywebview.onPause();
            // pauseTimers pauses JavaScript timers and layout for all WebViews in the app, so
            // onResume must call resumeTimers to undo it.
            mywebview.pauseTimers();

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mywebview != null) {

            mywebview.onResume();
            mywebview.resumeTimers();

        }

    }
    @Override
    public void onDestroy() {

        // Web storage is cleared even when onBackPressed has already destroyed the WebView.
        WebStorage.getInstance().deleteAllData();
        if (mywebview != null) {
            Log.d("======>", "onDestroy: tets ");

            // With a null callback the cookie removal result is not reported; flush writes the
            // cookie store to disk.
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

            mywebview.clearCache(true);

            mywebview.clearFormData();

            mywebview.clearHistory();

            // destroy comes last because the WebView cannot be used after it.
            mywebview.destroy();



        }

        // NEW_TASK together with CLEAR_TASK starts the dashboard in a fresh task and removes the
        // activities already in that task. Only when the screen is closing (not on rotation), and
        // not after onBackPressed, which opens the dashboard itself and clears mywebview.
        if (isFinishing() && mywebview != null) {
            Intent i = new Intent(YoutubeActivity.this,DashboardActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            YoutubeActivity.this.startActivity(i);
        }

        super.onDestroy();



    }
    @Override
    public void onBackPressed() {
        // Runs the same cleanup as onDestroy and clears mywebview, so after this screen finishes
        // onDestroy only repeats the web storage part and does not open the dashboard again.
        WebStorage.getInstance().deleteAllData();
        if (mywebview != null) {
            Log.d("======>", "onDestroy: tets ");

            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

            mywebview.clearCache(true);

            mywebview.clearFormData();

            mywebview.clearHistory();

            mywebview.destroy();
            mywebview = null;


        }

        // The dashboard is started before super.onBackPressed finishes this screen.
        Intent i = new Intent(YoutubeActivity.this,DashboardActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        YoutubeActivity.this.startActivity(i);
        super.onBackPressed();



    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back steps through the WebView history first. With no history left, finish() runs
            // with mywebview still set, so onDestroy does the cleanup and opens the dashboard.
            if (mywebview.canGoBack()) {
                mywebview.goBack();
            } else {
                finish();
            }
            // Returning true marks the back key as handled, so super.onKeyDown never sees it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Builds the extractor with a listener and starts it on the given link. The progress dialog
     * must already be showing, since both callbacks dismiss it.
     */
    private void getYoutubeDownloadUrl(String youtubeLink) {
        Log.d("=>=", "getYoutubeDownloadUrl: "+youtubeLink);
        YoutubeStreamExtractor mYoutubeStreamExtractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YTMedia> adativeStream, List<YTMedia> muxedStream, List<YTSubtitles> subtitles, YoutubeMeta meta) {

                for (YTMedia media : muxedStream) {

                }

                for (YTMedia media : adativeStream) {

                }

                progressDialog.dismiss();
                // It goes on only when both lists are non-empty; if either list is empty, it just
                // logs and the user stays on this page.
                if (adativeStream.isEmpty()) {
                    LogUtils.log("null ha");
                } else if (muxedStream.isEmpty()) {
                    LogUtils.log("null ha");
                } else {

                    // For example, muxed streams [m0, m1] give m0's URL, and m1 is ignored.
                    downloadUrl = muxedStream.get(0).getUrl();

                    if (downloadUrl != null && !downloadUrl.equals("")) {

                        Intent i=new Intent(YoutubeActivity.this, VideoPlayActivity.class);
                        i.putExtra("file_path", downloadUrl);
                        i.putExtra("type", "youtube");
                        i.putExtra("main_or_playlist", "main");
                        // Joining with "" turns a null title or URL into the text "null" rather
                        // than a null extra.
                        i.putExtra("title", "" + YoutubeActivity.this.mywebview.getTitle());
                        i.putExtra("share", "" + YoutubeActivity.this.mywebview.getUrl());
                        startActivity(i);

                    } else {
                        // Posted through mHandler so the toast is shown on the main thread.
                        mHandler.post(new YoutubeActivity.DisplayToast(YoutubeActivity.this, "File not Found"));
                    }

                }
            }

            @Override
            public void onExtractionGoesWrong(final ExtractorException e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please first play the video then change pitch", Toast.LENGTH_LONG).show();
            }
        }).useDefaultLogin();
        mYoutubeStreamExtractor.Extract(youtubeLink);
    }



    /**
     * Runnable that shows a long toast with the given text; "" + mText shows "null" for a null
     * text.
     */
    public class DisplayToast implements Runnable {
        private final Context mContext;
        String mText;

        public DisplayToast(Context mContext, String text) {
            this.mContext = mContext;
            mText = text;
        }

        public void run() {
            Toast.makeText(mContext, "" + mText, Toast.LENGTH_LONG).show();
        }

    }




}
