/*
 * Exercises the library screens of the dashboard under Robolectric: each test seeds media and a
 * login through Session, opens a screen with open (a dashboard tap followed by Host.follow), then
 * checks the rows the list shows, the search filter and the extras handed to the player
 * activities. The helpers started and pick read Robolectric's queue of started activities, and
 * started takes one intent off that queue per call, so the checks must come in the same order as
 * the taps. pick also feeds a chosen uri back to the screen as the picker's result.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Adapter.AudioListAdapter;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.fregment.AudioFragment;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 15, 16 and 19: device audio and video, browsing a file, and the user's recordings. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** Taps a dashboard button and opens the screen it asks for. */
    static AllFragmentActivity open(int button) throws Exception {
        // The cast holds only when the tapped button starts AllFragmentActivity; if the tap starts
        // nothing, follow returns null and the caller fails on its first findViewById.
        DashboardActivity dashboard = DashboardTest.start();
        dashboard.findViewById(button).performClick();
        return (AllFragmentActivity) Host.follow(dashboard);
    }

    static Intent started(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so a second call checks the
        // activity started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static void search(Activity screen, String text) {
        EditText search = screen.findViewById(R.id.search);
        // The focus listener is called by hand with hasFocus true, as a tap into the field would,
        // before the text is set.
        search.getOnFocusChangeListener().onFocusChange(search, true);
        search.setText(text);
    }

    @Test
    public void deviceAudioListsSearchesAndOpensThePlayerWithTheList() throws Exception {
        Session.login("0", "0");
        Session.media("audio", "Moon river", "Classics");
        Session.media("audio", "Blue moon", "Classics");
        Session.media("audio", "My take", "Melody");
        AllFragmentActivity screen = open(R.id.audio);
        RecyclerView list = screen.findViewById(R.id.recycleview);
        // Three tracks were added but two rows show: the one in album Melody is left out. Blue
        // moon comes first although it was added second.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Blue moon", ((TextView) Session.row(list, 0).findViewById(R.id.general_name)).getText().toString());

        // "river" matches only Moon river, so one row is left.
        search(screen, "river");
        assertEquals(1, list.getAdapter().getItemCount());
        Session.row(list, 0).performClick();
        Intent player = started(screen, MyPlayerActivity.class);
        assertEquals("Moon river", player.getStringExtra("title"));
        assertTrue(player.getStringExtra("file_path").endsWith("Moon river.mp3"));
        // The player gets the filtered list of one track and position 0 within it, not the track's
        // place in the full list; "possition" is the extra's key as the app spells it.
        assertEquals(1, ((List<?>) player.getSerializableExtra("data")).size());
        assertEquals(0, player.getIntExtra("possition", -1));

        // Sharing a track hands over a content uri that the receiving app may read.
        PlaylistTest.menuItem(list, 0, R.id.share).performClick();
        // The started activity wraps the share intent in EXTRA_INTENT; its stream uri must carry
        // the app's file provider authority.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(GlobleElement.fileprovider_path, ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void adRowsInTheAudioListHideNoTrack() throws Exception {
        Session.login("0", "0");
        Session.prefs().setPreferences(MyPreferences.google_ads, "1");
        for (int n = 10; n <= 20; n++) Session.media("audio", "Track " + n, "Album");
        AllFragmentActivity screen = open(R.id.audio);
        RecyclerView list = screen.findViewById(R.id.recycleview);
        // Eleven tracks (10 through 20) and one ad row make 12 rows; the ad sits at row 10, after
        // the first ten tracks.
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(Session.row(list, 10).findViewById(R.id.ad_view) != null);
        assertEquals("Track 20", ((TextView) Session.row(list, 11).findViewById(R.id.general_name)).getText().toString());
        Session.row(list, 11).performClick();
        // Row 11 holds the eleventh track, so its index among the tracks is 10: the ad row is not
        // counted in the position.
        assertEquals(10, started(screen, MyPlayerActivity.class).getIntExtra("possition", -1));
        ((AudioListAdapter) list.getAdapter()).adviewpause();
    }

    @Test
    public void deviceVideoListsSearchesAndOpensThePlayerWithTheList() throws Exception {
        Session.login("1", "0");
        Session.media("video", "Duet", "Camera");
        Session.media("video", "Chorus", "Camera");
        AllFragmentActivity screen = open(R.id.video);
        RecyclerView list = screen.findViewById(R.id.recycleview);
        assertEquals(2, list.getAdapter().getItemCount());

        // The lowercase "chor" still finds Chorus, so the filter ignores case.
        search(screen, "chor");
        assertEquals(1, list.getAdapter().getItemCount());
        Session.row(list, 0).performClick();
        Intent player = started(screen, VideoPlayActivity.class);
        assertEquals("Chorus", player.getStringExtra("title"));
        assertEquals("video", player.getStringExtra("type"));
        assertEquals("main", player.getStringExtra("main_or_playlist"));
        assertEquals(1, ((List<?>) player.getSerializableExtra("data")).size());
    }

    /** Taps browse and answers the picker with the uri. */
    static void pick(Activity screen, View browse, Uri uri) {
        browse.performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult delivers RESULT_OK and the uri to the screen's result handler, as the
        // system picker would.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void browsedFileOpensItsPlayerAndAVideoReturnsToTheDashboard() throws Exception {
        Host.prepare();
        Uri song = Session.media("audio", "Picked song", "Album");
        Uri clip = Session.media("video", "Picked clip", "Camera");
        DashboardActivity dashboard = DashboardTest.start();
        View browse = null;
        for (Fragment fragment : dashboard.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AudioFragment) browse = fragment.getView().findViewById(R.id.browes);
        }
        browse.performClick();
        // Before any login, the browse tap opens the login dialog instead of the picker; waitFor
        // runs the looper until it is added.
        Host.waitFor(() -> DashboardTest.hasFragment(dashboard, LoginDialog.class));

        Session.login("0", "0");
        pick(dashboard, browse, song);
        Intent player = started(dashboard, MyPlayerActivity.class);
        assertTrue(player.getStringExtra("file_path").endsWith("/Picked song.mp3"));
        assertEquals("brows", player.getStringExtra("type"));

        // A media id with no file behind it gives the not-found toast and starts no player.
        pick(dashboard, browse, Uri.parse("content://media/external/audio/media/99"));
        assertEquals("File Not Found Please Try Again", ShadowToast.getTextOfLatestToast());

        pick(dashboard, browse, clip);
        Intent video = started(dashboard, VideoPlayActivity.class);
        assertEquals("brows", video.getStringExtra("main_or_playlist"));
        // The video player answers 101 when it closes; no audio player is loaded behind it.
        shadowOf(dashboard).receiveResult(video, 101, new Intent());
        // Result code 101 from the video player leaves the dashboard's media bar hidden.
        assertEquals(View.GONE, dashboard.media_bar_layout.getVisibility());
    }

    @Test
    public void recordingsAreGatedThenListedAndPlayed() throws Exception {
        Host.prepare();
        // Logged out, the recordings screen shows the login prompt.
        assertEquals(View.VISIBLE, open(R.id.my_record).findViewById(R.id.login_now).getVisibility());

        Session.login("0", "5");
        Session.file("Melody/first take.wav");
        // With this login a saved recording is not listed; the pro-version prompt shows instead.
        assertEquals(View.VISIBLE, open(R.id.my_record).findViewById(R.id.proversion_dialog).getVisibility());

        Session.login("1", "0");
        AllFragmentActivity screen = open(R.id.my_record);
        assertEquals(View.GONE, screen.findViewById(R.id.proversion_dialog).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recycleview);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = Session.row(list, 0);
        // The row shows the file name without its .wav extension.
        assertEquals("first take", ((TextView) row.findViewById(R.id.general_name)).getText().toString());
        row.performClick();
        assertTrue(started(screen, MyPlayerActivity.class).getStringExtra("file_path").endsWith("/Melody/first take.wav"));
    }
}
