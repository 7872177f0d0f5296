/*
 * Robolectric tests for DashboardActivity: its navigation buttons, the dialogs and stored
 * preferences that follow its checks against the backend, the pro-version nag, push extras and the
 * double Back to exit. Most tests set up the backend or a signed-in user through Host.prepare or
 * Session.login, then build the dashboard with start. Work against the backend finishes later, so
 * tests wait with Host.waitFor on a preference or dialog field instead of asserting straight after
 * setup. Preferences are read through pref, so each assertion sees the values the dashboard
 * stored.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talvovik.Dialog.AlertForProVersion;
import com.talvovik.backend.BackendServer;
import com.talvovik.fregment.AudioFragment;
import com.talvovik.fregment.MyRecordingFragment;
import com.talvovik.fregment.PlaylistFragment;
import com.talvovik.fregment.VideoFragment;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** Job 3: the dashboard's buttons, the checks it runs on each resume, the pro nag, push and Back. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Calls Session.database() before every build, for both forms of start.
     */
    static DashboardActivity start(Intent intent) throws Exception {
        Session.database();
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    static DashboardActivity start() throws Exception {
        return start(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
    }

    static String pref(String key) {
        return Session.prefs().getPreferences(key);
    }

    @Test
    public void buttonsOpenTheirScreens() throws Exception {
        Host.prepare();
        DashboardActivity dashboard = start();
        // The first four buttons open AllFragmentActivity, whose fragment and action bar title are
        // matched by index; the last two open YoutubeActivity and SettingActivity directly.
        int[] buttons = {R.id.audio, R.id.video, R.id.playlist, R.id.my_record, R.id.youtube, R.id.settings};
        Class<?>[] fragments = {AudioFragment.class, VideoFragment.class, PlaylistFragment.class, MyRecordingFragment.class};
        String[] titles = {"Audio", "Video", "Playlist", "My Recording"};
        for (int i = 0; i < buttons.length; i++) {
            dashboard.findViewById(buttons[i]).performClick();
            if (i < 4) {
                AllFragmentActivity screen = (AllFragmentActivity) Host.follow(dashboard);
                assertEquals(fragments[i], screen.fragment.getClass());
                assertEquals(titles[i], screen.getSupportActionBar().getTitle());
                // Back on the fragment screen finishes it instead of popping a fragment.
                screen.onBackPressed();
                assertTrue(screen.isFinishing());
            } else {
                Class<?> expected = i == 4 ? YoutubeActivity.class : SettingActivity.class;
                assertEquals(expected.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
            }
        }
        Intent audio = new Intent(dashboard, AllFragmentActivity.class).putExtra("type", "audio");
        // Recreating the audio screen must not leave a back stack entry, so Back still closes it
        // after rotation.
        AllFragmentActivity rotated = Robolectric.buildActivity(AllFragmentActivity.class, audio).setup().recreate().get();
        assertEquals(0, rotated.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void updateDialogOnlyWhenTheServerVersionIsNewer() throws Exception {
        BackendServer backend = Host.prepare();
        DashboardActivity same = start();
        // The google_ads preference reaching 1 shows that the config response was handled; with
        // the server version equal to the app's, no update dialog exists.
        Host.waitFor(() -> pref(MyPreferences.google_ads).equals("1"));
        assertNull(same.buildInfosDialogAppUpdate);

        // A newer version_name brings a non-cancelable update dialog; the finally block restores
        // 1.4 so later tests against the same backend see no update.
        backend.setConfig("version_name", "1.5");
        try {
            DashboardActivity newer = start();
            Host.waitFor(() -> newer.buildInfosDialogAppUpdate != null);
            assertTrue(newer.buildInfosDialogAppUpdate.isShowing());
            assertFalse(shadowOf(newer.buildInfosDialogAppUpdate).isCancelable());
        } finally {
            backend.setConfig("version_name", "1.4");
        }
    }

    @Test
    public void loadedSongShowsTheMiniPlayerBar() throws Exception {
        Host.prepare();
        DashboardActivity dashboard = start();
        // The mini player bar reads the static MyPlayerActivity.myPlayerActivity and its
        // mediaPlayer1, so the test fills both before sending result code 101 with song_name.
        // Afterwards it clears the static and releases the player so that other tests don't see
        // them.
        MyPlayerActivity player = Robolectric.buildActivity(MyPlayerActivity.class).get();
        player.mediaPlayer1 = new MediaPlayer();
        MyPlayerActivity.myPlayerActivity = player;
        try {
            dashboard.onActivityResult(0, 101, new Intent().putExtra("song_name", "One"));
            assertEquals(View.VISIBLE, dashboard.media_bar_layout.getVisibility());
            assertEquals("One", dashboard.songName.getText().toString());
        } finally {
            MyPlayerActivity.myPlayerActivity = null;
            player.mediaPlayer1.release();
        }
    }

    @Test
    public void userDataIsStoredWithVerifyBannerAndServerMessage() throws Exception {
        // The server message holds HTML markup, which the dialog shows as plain text. An
        // unverified email shows the banner, and this account gets no compulsory verify dialog.
        BackendServer.User user = Session.login("0", "2").setEmailVerified("0").setMsg("Hello <b>singer</b>");
        DashboardActivity dashboard = start();
        Host.waitFor(() -> dashboard.userMsgDialog != null);
        assertTrue(dashboard.userMsgDialog.isShowing());
        assertEquals("Hello singer", ((TextView) dashboard.userMsgDialog.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, dashboard.emailVerify.getVisibility());
        assertEquals("Please verify your email address.", dashboard.emailVerifyTxt.getText().toString());
        assertEquals("0", pref(MyPreferences.isVerify));
        assertEquals("5", pref(MyPreferences.Trail));
        assertNull(dashboard.verify_dialog);

        // Once the email is verified and the message is empty, a fresh dashboard hides the banner
        // and shows no message dialog.
        user.setEmailVerified("1").setMsg("");
        DashboardActivity verified = start();
        Host.waitFor(() -> pref(MyPreferences.isVerify).equals("1"));
        assertEquals(View.GONE, verified.emailVerify.getVisibility());
        assertNull(verified.userMsgDialog);
    }

    @Test
    public void oldUnverifiedAccountGetsCompulsoryDialogWhoseLogoutClearsTheLogin() throws Exception {
        // An unverified account created 30 days ago gets a compulsory dialog that can't be
        // cancelled; its logout clears the stored id and starts the dashboard again.
        Session.login("0", "0").setEmailVerified("0").setCreated(LocalDate.now().minusDays(30));
        DashboardActivity dashboard = start();
        Host.waitFor(() -> dashboard.verify_dialog != null);
        assertTrue(dashboard.verify_dialog.isShowing());
        assertFalse(shadowOf(dashboard.verify_dialog).isCancelable());

        dashboard.verify_dialog.findViewById(R.id.logout).performClick();
        assertEquals("", pref(MyPreferences.id));
        assertEquals(DashboardActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void endedPlanIsMarkedExpired() throws Exception {
        // A plan that ended yesterday sets expiry_flag to 1 and paymentFlag to 0.
        Session.login("1", "0").setPlan("Monthly Plan", LocalDate.now().minusDays(31), LocalDate.now().minusDays(1));
        start();
        Host.waitFor(() -> pref(MyPreferences.expiry_flag).equals("1"));
        assertEquals("0", pref(MyPreferences.paymentFlag));
    }

    @Test
    public void freeSubscriptionOfferIsAcceptedThroughTheServer() throws Exception {
        // Accepting the free subscription goes through the server. Afterwards paymentFlag is 1,
        // free_subscription is 0 and the dialog is dismissed, while the server user has trial
        // count 6 and the plan Free Subscription.
        BackendServer.User user = Session.login("0", "0").setFreeSubscription("1");
        DashboardActivity dashboard = start();
        Host.waitFor(() -> dashboard.buildInfosDialog != null);
        assertFalse(shadowOf(dashboard.buildInfosDialog).isCancelable());

        dashboard.buildInfosDialog.findViewById(R.id.agree).performClick();
        Host.waitFor(() -> pref(MyPreferences.paymentFlag).equals("1"));
        assertFalse(dashboard.buildInfosDialog.isShowing());
        assertEquals("0", pref(MyPreferences.free_subscription));
        assertEquals("6", user.trialCount);
        assertEquals("Free Subscription", user.planName);
    }

    @Test
    public void loginTheServerNoLongerKnowsIsWipedAndTheIntroOpens() throws Exception {
        Session.login("0", "0");
        // With unique_id set to "stale", the dashboard wipes the stored id and email and opens
        // IntroScreenActivity.
        Session.prefs().setPreferences(MyPreferences.unique_id, "stale");
        DashboardActivity dashboard = start();
        Host.waitFor(() -> pref(MyPreferences.id).equals(""));
        assertEquals("", pref(MyPreferences.email));
        assertEquals(IntroScreenActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usageLogIsUploadedAndThenEmptied() throws Exception {
        BackendServer backend = Host.prepare();
        DBHelper db = Session.database();
        // The type is made unique with System.nanoTime, so leftover rows can't satisfy the match.
        // Once the local log is empty, the backend must hold that row with app version 1.4 and its
        // original time.
        String type = "dashboard_test_" + System.nanoTime();
        db.add_stack_log("", type, "2024-01-01 10:00:00");
        start();
        Host.waitFor(() -> db.get_stack_log() == null);
        assertTrue(backend.stackLog().stream().anyMatch(row -> row.get("type").equals(type)
                && row.get("app_version").equals("1.4") && row.get("date_time").equals("2024-01-01 10:00:00")));
    }

    @Test
    public void proNagAfterTenOpensOnlyWhenUnpaid() throws Exception {
        Host.prepare();
        // At an open count of 10 an unpaid user sees AlertForProVersion and the count resets to 0;
        // a paid user sees no nag, and the count just goes up to 11.
        Session.prefs().setPreferences(MyPreferences.app_open_count, "10");
        DashboardActivity unpaid = start();
        Host.waitFor(() -> hasFragment(unpaid, AlertForProVersion.class));
        assertEquals("0", pref(MyPreferences.app_open_count));

        Session.login("1", "0");
        Session.prefs().setPreferences(MyPreferences.app_open_count, "10");
        DashboardActivity paid = start();
        Host.waitFor(() -> true);
        assertFalse(hasFragment(paid, AlertForProVersion.class));
        assertEquals("11", pref(MyPreferences.app_open_count));
    }

    /**
     * Checks the activity's current fragments with isInstance, so a subclass of type also counts
     * as a match.
     */
    static boolean hasFragment(FragmentActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return true;
        }
        return false;
    }

    @Test
    public void pushExtrasOpenTheNotificationDialog() throws Exception {
        Host.prepare();
        // The push extras title, desc and image open the notification dialog on start. The empty
        // image hides the image view, cancel dismisses the dialog, and a start without extras
        // leaves notificationDialog null.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)
                .putExtra("title", "Weekend sale").putExtra("desc", "Half price plans").putExtra("image", "");
        DashboardActivity dashboard = start(push);
        assertTrue(dashboard.notificationDialog.isShowing());
        assertEquals("Weekend sale", ((TextView) dashboard.notificationDialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Half price plans", ((TextView) dashboard.notificationDialog.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.GONE, dashboard.notificationDialog.findViewById(R.id.notification_img).getVisibility());
        dashboard.notificationDialog.findViewById(R.id.cancel).performClick();
        assertFalse(dashboard.notificationDialog.isShowing());

        assertNull(start().notificationDialog);
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        Host.prepare();
        DashboardActivity dashboard = start();
        // The first Back only shows a toast. After 3100 ms the three-second window has passed, so
        // the next Back shows the toast again, and a third press inside the new window finishes
        // the activity.
        dashboard.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        Host.idleFor(3100);
        dashboard.onBackPressed();
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
