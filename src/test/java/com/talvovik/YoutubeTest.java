/*
 * Drives the app's YouTube tab (AllFragmentActivity with type "youtube") and the YoutubeActivity
 * screen under Robolectric against a local JDK HttpServer that serves fake watch pages. The server
 * is started once and its base URL is kept in the static site field, so every test and the
 * expected intent extras share one origin. A test writes login and payment preferences with user()
 * before it builds an activity, because each state (logged out, trial over, paid) is checked
 * through what the built activity shows. open() then feeds a URL to the WebView's client, a button
 * click starts extraction, and awaitPlayer() or the toast and dialog checks verify the outcome.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.netutils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Job 24: the YouTube tab / screen, a watch page's streams extracted and played. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeTest {
    static String site;

    /** Watch pages as the site serves them: the player response is a script assignment. */
    static synchronized String site() throws Exception {
        // Lazily starts one server per JVM; synchronized so two callers cannot bind two servers
        // and overwrite site.
        if (site != null) return site;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the OS choose a free port, and site is set here, before the format strings
        // below embed it in their stream URLs.
        site = "http://127.0.0.1:" + server.getAddress().getPort();
        // Format 18 carries only a signatureCipher and no plain url, while format 22 has a url;
        // awaitPlayer expects /v22.mp4, so a cipher-only format must be passed over. The escaped
        // quotes inside 22's mimeType also put quote characters inside a JSON string.
        String muxed = "\"formats\":[{\"itag\":18,\"mimeType\":\"video/mp4\",\"signatureCipher\":\"s=AB&url=x\"}"
                + (",{\"itag\":22,\"mimeType\":\"video/mp4; codecs=\\\"avc1, mp4a\\\"\",\"url\":\"" + site + "/v22.mp4\"}]");
        String adaptive = "\"adaptiveFormats\":[{\"itag\":140,\"mimeType\":\"audio/mp4\",\"url\":\"" + site + "/a140.m4a\"}]";
        // The title holds a closing and an opening brace inside a JSON string, so a scan that
        // counts braces without tracking quotes would end the object early.
        String details = "\"videoDetails\":{\"videoId\":\"abc\",\"title\":\"Song } {\",\"author\":\"Band\"}";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = null;
            if (path.equals("/watch")) {
                body = page("{\"playabilityStatus\":{\"status\":\"OK\"},\"streamingData\":{" + muxed + "," + adaptive
                        + "},\"captions\":{\"playerCaptionsTracklistRenderer\":{\"captionTracks\":[{\"baseUrl\":\"" + site
                        + "/cc\",\"languageCode\":\"en\",\"name\":{\"runs\":[{\"text\":\"English\"}]}}]}}," + details + "}");
            } else if (path.equals("/ciphered")) {
                // Here the only muxed format is cipher-only and just an adaptive audio stream has
                // a url, so no muxed stream can be played.
                body = page("{\"streamingData\":{\"formats\":[{\"itag\":18,\"signatureCipher\":\"s=AB\"}]," + adaptive + "}}");
            } else if (path.equals("/gone")) {
                // An ERROR status with a reason; failedExtractions expects that reason text in the
                // toast.
                body = page("{\"playabilityStatus\":{\"status\":\"ERROR\",\"reason\":\"Video unavailable\"}}");
            } else if (path.equals("/home")) {
                // A plain page with no player-response script.
                body = "<html><body>Home</body></html>";
            }
            // Any other path, such as /missing, gets a 404 and length -1, meaning no body; the
            // failure test expects "HTTP 404" for it.
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return site;
    }

    static String page(String playerResponse) {
        // Another script assignment with its own braces follows the response, so extraction must
        // stop at the end of the response object and not at the last brace or the end of the
        // script.
        return "<html><head><title>Song</title></head><body><script>var ytInitialPlayerResponse = "
                + playerResponse + ";var meta = {\"a\":1};</script></body></html>";
    }

    MyPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        site();
        // Built on the application context; the activities built later read the values that user()
        // or clearPreferences() leave here.
        prefs = new MyPreferences(RuntimeEnvironment.getApplication());
    }

    /** A logged-in user with the given payment flag and trial count of 3. */
    void user(String id, String paid, String trialCount) {
        // trial_count and the payment flag come from the arguments, while Trail is always "3". In
        // tabGates, paid "0" with trial_count "3" shows the pro-version panel; the first test's
        // "0" count does not.
        prefs.setPreferences(MyPreferences.id, id);
        prefs.setPreferences(MyPreferences.paymentFlag, paid);
        prefs.setPreferences(MyPreferences.trial_count, trialCount);
        prefs.setPreferences(MyPreferences.Trail, "3");
    }

    static FragmentActivity youtubeTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFragmentActivity.class).putExtra("type", "youtube");
        // setup() takes the activity through create, start and resume, so the views and the
        // WebView's first load exist when this returns.
        return Robolectric.buildActivity(AllFragmentActivity.class, intent).setup().get();
    }

    /** Drives the WebView as its client sees the user reach a page: a link followed. */
    static void open(WebView web, String url) {
        // The client is taken from the shadow so the test can call its callbacks directly instead
        // of loading real pages.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onLoadResource(web, "https://m.youtube.com/watch?v=abc");
        // The client must handle the link itself (return true) and load it into the WebView, which
        // the next line checks through getUrl().
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        assertEquals(url, web.getUrl());
    }

    static Intent awaitPlayer(Activity activity) throws Exception {
        // peek leaves the recorded start queued until some start shows up; get then removes it, so
        // a later getNextStartedActivity in the same test sees only the next start.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(site + "/v22.mp4", intent.getStringExtra("file_path"));
        assertEquals("youtube", intent.getStringExtra("type"));
        assertEquals("main", intent.getStringExtra("main_or_playlist"));
        // The share extra must be the page URL that open() loaded, not the stream URL.
        assertEquals(site + "/watch?v=abc", intent.getStringExtra("share"));
        assertNotNull(intent.getStringExtra("title"));
        // The loading dialog shown at the click must be closed once the player is launched.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return intent;
    }

    @Test
    public void tabPlaysTheWatchPagesMuxedStream() throws Exception {
        user("yt-1", "0", "0");
        FragmentActivity activity = youtubeTab();
        WebView web = activity.findViewById(R.id.webview);
        // A freshly built tab starts on the YouTube home page.
        assertEquals("https://www.youtube.com", shadowOf(web).getLastLoadedUrl());
        // With a connection, a logged-in user and trial_count "0", the WebView layout is shown and
        // the pro-version panel stays hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.youtue_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.proversion_dialog).getVisibility());

        open(web, site + "/watch?v=abc");
        // Reaching a watch page makes btn_edit visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_edit).getVisibility());
        activity.findViewById(R.id.fab).performClick();
        // The loading dialog is showing right after the click, before extraction finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = awaitPlayer(activity);
        // On the tab the title extra is whatever title the WebView reports.
        assertEquals(web.getTitle(), intent.getStringExtra("title"));
    }

    @Test
    public void screenPlaysTheStreamAndThePlayerGoesBack() throws Exception {
        // Cleared preferences: the screen variant is built without a logged-in user and still
        // plays the stream.
        prefs.clearPreferences();
        Activity activity = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webview);
        open(web, site + "/watch?v=abc");
        activity.findViewById(R.id.btn_edit).performClick();
        Intent intent = awaitPlayer(activity);
        // Created only: its onStart loads the FFmpeg binary, which needs the device's native library.
        Activity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).create().get();
        // Back on the player must finish it.
        player.onBackPressed();
        assertTrue(player.isFinishing());

        activity.findViewById(R.id.btn_exit).performClick();
        assertTrue(activity.isFinishing());
        // Exiting destroys the WebView and starts DashboardActivity.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(DashboardActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabGates() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current mobile NetworkInfo is saved so it can be put back, because the later parts
        // of this test build tabs that need a connection.
        android.net.NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Null info for the mobile type makes the tab treat the device as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Activity activity = youtubeTab();
        // Offline, the tab shows the "internet" view and hides the WebView layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.internet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.youtue_layout).getVisibility());
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        prefs.clearPreferences();
        FragmentActivity loggedOut = youtubeTab();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.youtue_layout).getVisibility());
        loggedOut.findViewById(R.id.login_now).performClick();
        Host.idleFor(100);
        // Clicking login_now shows the LoginDialog fragment under the empty tag.
        assertTrue(loggedOut.getSupportFragmentManager().findFragmentByTag("") instanceof LoginDialog);

        user("yt-2", "0", "3");
        Activity trialOver = youtubeTab();
        assertEquals(View.VISIBLE, trialOver.findViewById(R.id.proversion_dialog).getVisibility());
        // In the trial-over state a touch listener is set on the WebView; the paid case below,
        // with the same count, sets none and hides the panel.
        assertNotNull(shadowOf((View) trialOver.findViewById(R.id.webview)).getOnTouchListener());
        trialOver.findViewById(R.id.subscribe_now).performClick();
        // subscribe_now opens PayNowActivity.
        assertEquals(PayNowActivity.class.getName(), shadowOf(trialOver).getNextStartedActivity().getComponent().getClassName());

        user("yt-2", "1", "3");
        Activity paid = youtubeTab();
        assertEquals(View.GONE, paid.findViewById(R.id.proversion_dialog).getVisibility());
        assertNull(shadowOf((View) paid.findViewById(R.id.webview)).getOnTouchListener());
    }

    @Test
    public void failedExtractionsTellTheReasonAndCloseTheLoading() throws Exception {
        user("yt-3", "1", "0");
        Activity activity = youtubeTab();
        // Each row pairs a path with text the toast must contain: no script, an ERROR status, and
        // a 404.
        String[][] cases = {{"/home", "No player response"}, {"/gone", "Video unavailable"}, {"/missing", "HTTP 404"}};
        for (String[] c : cases) {
            // Snapshot of the toast count for this iteration; the wait below needs a new toast,
            // because the latest toast's text alone could be left over from the previous row.
            int toasts = ShadowToast.shownToastCount();
            open(activity.findViewById(R.id.webview), site + c[0]);
            activity.findViewById(R.id.fab).performClick();
            Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(c[1]));
            // Each failure must also close the loading dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        Activity screen = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        open(screen.findViewById(R.id.webview), site + "/home");
        screen.findViewById(R.id.btn_edit).performClick();
        // The screen variant shows a fixed prompt instead of the failure reason.
        Host.waitFor(() -> "Please first play the video then change pitch".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // No failure may start the player from either host.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void noPlayableMuxedStreamClosesTheLoading() throws Exception {
        user("yt-4", "1", "0");
        Activity activity = youtubeTab();
        Activity screen = Robolectric.buildActivity(YoutubeActivity.class).setup().get();
        // The same check runs on both hosts; the tab plays with fab and the screen with btn_edit.
        for (Activity a : new Activity[] {activity, screen}) {
            open(a.findViewById(R.id.webview), site + "/ciphered");
            a.findViewById(a == screen ? R.id.btn_edit : R.id.fab).performClick();
            // Taken right after the click, while the loading dialog is still the latest one and
            // showing.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The dialog must close even though no player is started.
            Host.waitFor(() -> !loading.isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
    }

    @Test
    public void screenOpensTheDashboardOnceAndOnlyWhenClosed() throws Exception {
        // The application shadow records starts from every activity instance, which is needed
        // because recreate() replaces the activity object.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ActivityController<YoutubeActivity> rotated = Robolectric.buildActivity(YoutubeActivity.class).setup().recreate();
        // The rotation's destroy of the first instance must not open the dashboard.
        assertNull(app.getNextStartedActivity());
        rotated.get().findViewById(R.id.btn_exit).performClick();
        rotated.pause().stop().destroy();
        // Exit followed by a full destroy yields exactly one dashboard start; the following
        // assertNull rules out a second one from onDestroy.
        assertEquals(DashboardActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        ActivityController<YoutubeActivity> keyed = Robolectric.buildActivity(YoutubeActivity.class).setup();
        // The back key, sent through onKeyDown, must lead to the same single dashboard start after
        // destroy.
        keyed.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keyed.pause().stop().destroy();
        assertEquals(DashboardActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
