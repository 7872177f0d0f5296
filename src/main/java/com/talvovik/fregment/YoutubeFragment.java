/*
 * Shows an in-app YouTube browser gated by stored login, payment and trial preferences, and plays
 * the current page's video in another screen. onCreateView reads connectivity and preferences once
 * to decide which of the browser, the subscribe overlay, the login prompt or the offline notice is
 * visible, then loads the site in a JavaScript-enabled WebView. Pressing the floating button opens
 * a progress dialog and passes the page URL to getYoutubeDownloadUrl. The extractor callback
 * dismisses that dialog and either starts VideoPlayActivity with the first muxed stream URL or
 * reports the failure.
 */
package com.talvovik.fregment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.YTMedia;
import com.talvovik.Model.YTSubtitles;
import com.talvovik.Model.YoutubeMeta;
import com.talvovik.PayNowActivity;
import com.talvovik.R;
import com.talvovik.VideoPlayActivity;
import com.talvovik.custom.ExtractorException;
import com.talvovik.custom.YoutubeStreamExtractor;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The view fields are bound in onCreateView, so every listener and callback here assumes that
 * method has already run.
 */
public class YoutubeFragment extends Fragment {

    WebView mywebview;
    String downloadUrl = "";
    String VideoId = "";
    Button btn_edit, btn_exit;


    FloatingActionButton floatingActionButton;
    Handler mHandler;

    FrameLayout youtubeLayout;
    LinearLayout proversion_dialog;
    TextView proversion;
    ProgressDialog progressDialog;

    MyPreferences myPreferences;

    Button subscribe_now;
    TextView internet_connection, login_now;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fregment_youtube, container, false);
        mywebview = view.findViewById(R.id.webview);
        btn_edit = view.findViewById(R.id.btn_edit);
        btn_exit = view.findViewById(R.id.btn_exit);
        youtubeLayout = view.findViewById(R.id.youtue_layout);
        proversion = view.findViewById(R.id.pro_version);
        login_now = view.findViewById(R.id.login_now);
        floatingActionButton = view.findViewById(R.id.fab);
        internet_connection = view.findViewById(R.id.internet);
        proversion_dialog = view.findViewById(R.id.proversion_dialog);
        subscribe_now = view.findViewById(R.id.subscribe_now);


        myPreferences = new MyPreferences(getActivity());
        // Made on the thread running onCreateView, so DisplayToast runnables posted to it run on
        // that thread.
        mHandler = new Handler();

        Log.d("--","onCreateView: ytf");

        Animation animShake = null;
        animShake = AnimationUtils.loadAnimation(floatingActionButton.getContext(), R.anim.shake_anim);
        animShake.setDuration(200);


        // These checks run only when the view is created; a later login, payment or reconnect is
        // not reflected until the view is rebuilt.
        if (GlobleElement.isConnectingToInternet(getActivity())) {
            // A non-empty id preference counts as logged in; otherwise the branch below hides the
            // browser and shows the login prompt.
            if (!myPreferences.getPreferences(MyPreferences.id).equals("")) {

                if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {

                    youtubeLayout.setVisibility(View.VISIBLE);
                    proversion_dialog.setVisibility(View.GONE);

                } else if (Integer.parseInt(myPreferences.getPreferences(MyPreferences.trial_count)) < Integer.parseInt(myPreferences.getPreferences(MyPreferences.Trail))) {

                    youtubeLayout.setVisibility(View.VISIBLE);
                    proversion_dialog.setVisibility(View.GONE);


                } else if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {

                    youtubeLayout.setVisibility(View.VISIBLE);
                    proversion_dialog.setVisibility(View.VISIBLE);

                    // Returning true consumes every touch, so the page stays visible under the
                    // overlay but cannot be used.
                    mywebview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });

                } else {
                    youtubeLayout.setVisibility(View.VISIBLE);
                    proversion_dialog.setVisibility(View.VISIBLE);

                    mywebview.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                }
            } else {
                youtubeLayout.setVisibility(View.GONE);
                proversion_dialog.setVisibility(View.GONE);
                login_now.setVisibility(View.VISIBLE);
            }
            internet_connection.setVisibility(View.GONE);
        } else {
            youtubeLayout.setVisibility(View.GONE);
            internet_connection.setVisibility(View.VISIBLE);
        }

        subscribe_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleElement.isConnectingToInternet(getActivity())) {
                    Intent intent = new Intent(getActivity(), PayNowActivity.class);
                    startActivity(intent);
                } else {
                    GlobleElement.showDialog(getActivity());
                }

            }
        });


        login_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleElement.isConnectingToInternet(getActivity())) {
                    DialogFragment dialog = new LoginDialog();
                    dialog.show(getActivity().getSupportFragmentManager(), "");
                } else {
                    GlobleElement.showDialog(getActivity());
                }


            }
        });


        floatingActionButton.startAnimation(animShake);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.loadUrl("https://www.youtube.com");

        // shouldOverrideUrlLoading reloads each link in this same WebView and returns true, so
        // navigation never leaves the fragment.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }


            public void onLoadResource(WebView view, String url) {

                if (url.startsWith("https://m.youtube.com/watch?")) {
                    String[] parts = url.split("v=");
                    VideoId = parts[parts.length - 1];
                    Log.i("videoid","" + VideoId);
                    // Reveals the edit button once any watch page has loaded; nothing here hides
                    // it again.
                    btn_edit.setVisibility(View.VISIBLE);

                }

            }

        };

        mywebview.setWebViewClient(webViewClient);


        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Capture button clicks
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {


                // getUrl returns null before the first page loads, so the click does nothing until
                // a page is shown.
                if (mywebview.getUrl() != null && !mywebview.getUrl().equals("")) {

                    try {

                        Log.i(">>>", "progress");
                        // progressDialog must be assigned before extraction starts, because both
                        // extractor callbacks dismiss this field.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage("Loading...");
                        progressDialog.show();
                        Log.d("url", "url: " + mywebview.getUrl().toString());
                        Log.d("title", "url: " + mywebview.getTitle());
                        getYoutubeDownloadUrl(mywebview.getUrl());
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                    }

                }

            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("--","onCreate: ytf");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("--","onActivityCreated: ytf");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.d("--","onStart: ytf");
        super.onStart();
    }





    /**
     * Starts extraction for the given page URL; the result arrives only through the listener
     * callbacks below.
     */
    private void getYoutubeDownloadUrl(String youtubeLink) {

        Log.d("=>=", "getYoutubeDownloadUrl: " + youtubeLink);

        YoutubeStreamExtractor youtubeExtractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListner() {
            @Override
            public void onExtractionDone(List<YTMedia> adativeStream, List<YTMedia> muxedStream, List<YTSubtitles> subtitles, YoutubeMeta meta) {
                for (YTMedia ytFile : muxedStream) {
                }
                for (YTMedia ytFile : adativeStream) {
                }
                progressDialog.dismiss();
                // The dialog is dismissed before these checks, so an empty stream list still
                // clears it but opens no player and shows no message.
                if (adativeStream.isEmpty()) {
                    LogUtils.log("null ha");
                    return;
                }
                if (muxedStream.isEmpty()) {
                    LogUtils.log("null ha");
                    return;
                }
                // Uses only the first muxed stream. The player receives its URL along with the
                // WebView's current title and URL, which are read when the callback runs, not when
                // the button was pressed.
                downloadUrl = muxedStream.get(0).getUrl();
                if (downloadUrl != null && !downloadUrl.equals("")) {

                    List<File> files = new ArrayList<File>();
                    Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
                    intent.putExtra("file_path", downloadUrl);
                    intent.putExtra("type", "youtube");
                    intent.putExtra("main_or_playlist", "main");
                    intent.putExtra("title", "" + mywebview.getTitle());
                    intent.putExtra("share", "" + mywebview.getUrl());
                    startActivity(intent);
                } else {
                    // An empty or null URL shows a toast posted through mHandler instead of
                    // opening the player.
                    mHandler.post(new DisplayToast(getActivity(), "File not Found"));
                }
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e) {
                progressDialog.dismiss();
                // Shows the exception message to the user in a long toast.
                Toast.makeText(getActivity(), "Something went wrong contact to developer\n" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        youtubeExtractor.useDefaultLogin().Extract(youtubeLink);
    }

    /**
     * Posted to a Handler so a toast can be shown from code that may not be on the UI thread; it
     * holds the context it was given and shows the text when run.
     */
    public class DisplayToast implements Runnable {
        private final Context mContext;
        String mText;

        public DisplayToast(Context mContext, String text) {
            this.mContext = mContext;
            mText = text;
        }

        public void run() {
            // The empty-string prefix turns a null text into "null" rather than passing null to
            // makeText.
            Toast.makeText(mContext, "" + mText, Toast.LENGTH_LONG).show();
        }

    }
}
