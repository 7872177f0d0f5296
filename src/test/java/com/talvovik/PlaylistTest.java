/*
 * Covers playlist folders kept through DBHelper: who may open the playlist screen, making folders,
 * the folder screen's tabs with their counts, adding list rows to folders through the BottomDialog
 * sheet, turning a YouTube watch page into a stream address, and exporting, encrypting and
 * importing the database backup. Most tests log in through Session, write folders and items
 * straight to the database, then drive the screens and check both the views and the rows read back
 * from DBHelper. The helpers folder, menuItem, list, sheet and addFolder are shared by these
 * tests, and menuItem is also used by LibraryTest.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.Model.GeneralModel;
import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 17, 18 and 20: playlist folders, adding to and removing from them, and the database backup. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    /**
     * A fixed timestamp used as the creation time of every folder and item here.
     */
    static final String NOW = "2024-05-01 10:00:00";

    /** Makes a folder for the user and returns its id. */
    static String folder(DBHelper db, String userId, String name) {
        db.addFolder(userId, name, 0, NOW);
        // getFolder lists all of the user's folders, so the new one is found by its name.
        for (GeneralModel folder : db.getFolder(userId)) {
            if (folder.getName().equals(name)) return folder.getId();
        }
        throw new AssertionError(name);
    }

    static View menuItem(RecyclerView list, int row, int item) {
        // The row's menu button opens a popup; the item is looked up in the latest popup, so this
        // must follow the click.
        Session.row(list, row).findViewById(R.id.menu).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    static RecyclerView list(FragmentActivity screen, String type) throws Exception {
        // With a condition that is already true, waitFor idles the main looper once so the pager's
        // fragments get their views.
        Host.waitFor(() -> true);
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Each tab's fragment is told apart by its "type" argument, such as "myplaylist" or
            // "youtube_playlist".
            if (fragment.getView() != null && type.equals(fragment.getArguments().getString("type"))) {
                return fragment.getView().findViewById(R.id.recycleview);
            }
        }
        throw new AssertionError(type);
    }

    static RecyclerView sheet(FragmentActivity screen) throws Exception {
        // Waits until the sheet's fragment is added under its tag before reading its folder list.
        Host.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("BottomDialog") != null);
        return screen.getSupportFragmentManager().findFragmentByTag("BottomDialog").getView().findViewById(R.id.folder_list);
    }

    static Dialog addFolder(AllFragmentActivity screen, String name) {
        // The add button opens the name dialog; the dialog is returned so the caller can see
        // whether it closed, which means the name was taken.
        screen.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.folder_name)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    @Test
    public void playlistsAreGated() throws Exception {
        Host.prepare();
        AllFragmentActivity loggedOut = LibraryTest.open(R.id.playlist);
        // Logged out, the login prompt replaces the main layout, and the add button opens the
        // login dialog.
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.login_now).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.main_layout).getVisibility());
        loggedOut.findViewById(R.id.fab).performClick();
        Host.waitFor(() -> DashboardTest.hasFragment(loggedOut, LoginDialog.class));

        Session.login("0", "5");
        // With this login the pro-version prompt shows; with the next one, one lower in its second
        // argument, the playlists show.
        assertEquals(View.VISIBLE, LibraryTest.open(R.id.playlist).findViewById(R.id.proversion_dialog).getVisibility());

        Session.login("0", "4");
        AllFragmentActivity trial = LibraryTest.open(R.id.playlist);
        assertEquals(View.VISIBLE, trial.findViewById(R.id.main_layout).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.proversion_dialog).getVisibility());
    }

    @Test
    public void folderIsMadeOnceAndOpensItsTabsWithCountsWhereAnItemIsRemoved() throws Exception {
        BackendServer.User user = Session.login("1", "0");
        AllFragmentActivity screen = LibraryTest.open(R.id.playlist);
        // The first "Party" is accepted and the dialog closes; the second stays open with the
        // duplicate-name error.
        assertFalse(addFolder(screen, "Party").isShowing());
        Dialog again = addFolder(screen, "Party");
        assertTrue(again.isShowing());
        assertEquals("Playlist Name already Exist", ((TextInputLayout) again.findViewById(R.id.playlist_name_layout)).getError().toString());

        DBHelper db = Session.database();
        String party = db.getFolder(user.id).get(0).getId();
        // Types "1", "2" and "3" fill the audio, video and YouTube tabs: one, two and one items
        // give the tab titles below.
        db.addPlayList(party, Session.file("Song.mp3").getPath(), "1", "Song", "Album", "", 0, NOW, 0, 0);
        db.addPlayList(party, "/sdcard/one.mp4", "2", "One", "Camera", "7", 0, NOW, 0, 0);
        db.addPlayList(party, "/sdcard/two.mp4", "2", "Two", "Camera", "8", 0, NOW, 0, 0);
        db.addPlayList(party, "https://www.youtube.com/watch?v=abc", "3", "Clip", "Youtube", "", 0, NOW, 0, 0);
        RecyclerView folders = screen.findViewById(R.id.recycleview);
        Session.row(folders, 0).performClick();
        Intent open = LibraryTest.started(screen, MyPlayListActivity.class);
        assertEquals("Party", open.getStringExtra("title"));

        MyPlayListActivity folderScreen = Robolectric.buildActivity(MyPlayListActivity.class, open).setup().get();
        TabLayout tabs = folderScreen.findViewById(R.id.tablayout);
        assertEquals("Audio(1) Video(2) YouTube(1)", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        // Counting opens no database connection per query that stays open.
        int files = new File("/proc/self/fd").list().length;
        for (int n = 0; n < 100; n++) db.getListCount(party, "2");
        assertTrue(new File("/proc/self/fd").list().length < files + 10);
        // Removing the only audio item, once confirmed, drops the audio tab to Audio(0).
        menuItem(list(folderScreen, "myplaylist"), 0, R.id.remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> tabs.getTabAt(0).getText().toString().equals("Audio(0)"));

        folderScreen.findViewById(R.id.img_close).performClick();
        // Closing the folder screen sets result code 10; forwarding it to the folder list
        // refreshes the row's count from 4 to "3 Items".
        assertEquals(10, shadowOf(folderScreen).getResultCode());
        shadowOf(screen).receiveResult(open, 10, new Intent());
        assertEquals("3 Items", ((TextView) Session.row(folders, 0).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void listRowAddsToAFolderAndAPlayerPassesPitchAndSpeed() throws Exception {
        BackendServer.User user = Session.login("0", "2");
        DBHelper db = Session.database();
        String mine = folder(db, user.id, "Mine");
        String other = folder(db, user.id, "Other");
        Session.media("audio", "Song", "Album");
        AllFragmentActivity screen = LibraryTest.open(R.id.audio);
        RecyclerView songs = screen.findViewById(R.id.recycleview);
        menuItem(songs, 0, R.id.add_to_playlist).performClick();
        // Row 0 of the sheet is Mine, the folder made first; the sheet closes once a folder is
        // chosen.
        Session.row(sheet(screen), 0).performClick();
        Host.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("BottomDialog") == null);
        AudioListModel saved = db.getAudioList(mine).get(0);
        assertEquals("Song", saved.getName());

        // A sheet opened for an item already in Mine marks that folder done; picking Other stores
        // the given pitch 3 and speed -20 with the copy.
        BottomDialog.newInstance(saved, "1", null, 3, -20).show(screen.getSupportFragmentManager(), "BottomDialog");
        RecyclerView folders = sheet(screen);
        assertEquals(View.VISIBLE, Session.row(folders, 0).findViewById(R.id.done).getVisibility());
        assertEquals(View.GONE, Session.row(folders, 1).findViewById(R.id.done).getVisibility());
        Session.row(folders, 1).performClick();
        AudioListModel withSettings = db.getAudioList(other).get(0);
        assertEquals(3, withSettings.getPitch_setting());
        assertEquals(-20, withSettings.getSpeed_setting());

        Session.prefs().setPreferences(MyPreferences.trial_count, "5");
        menuItem(songs, 0, R.id.add_to_playlist).performClick();
        // With trial_count 5 the add-to-playlist item starts the payment screen instead of the
        // sheet.
        LibraryTest.started(screen, PayNowActivity.class);
    }

    @Test
    public void youtubeItemIsResolvedToItsStreamBeforeThePlayer() throws Exception {
        // A local HTTP server on the loopback address and a free port serves a watch page whose
        // player response lists one stream.
        HttpServer site = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        site.createContext("/watch", exchange -> {
            byte[] page = ("<script>var ytInitialPlayerResponse = {\"streamingData\":{\"formats\":[{\"itag\":18,"
                    + "\"mimeType\":\"video/mp4\",\"url\":\"http://127.0.0.1/clip.mp4\"}]}};</script>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        site.start();
        try {
            BackendServer.User user = Session.login("1", "0");
            DBHelper db = Session.database();
            String clips = folder(db, user.id, "Clips");
            String watch = "http://127.0.0.1:" + site.getAddress().getPort() + "/watch?v=abc";
            db.addPlayList(clips, watch, "3", "Clip", "Youtube", "", 0, NOW, 0, 0);
            Intent open = new Intent(RuntimeEnvironment.getApplication(), MyPlayListActivity.class).putExtra("folder_id", clips);
            MyPlayListActivity screen = Robolectric.buildActivity(MyPlayListActivity.class, open).setup().get();
            ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
            Session.row(list(screen, "youtube_playlist"), 0).performClick();
            // The page is fetched in the background, so the test waits until a started activity is
            // queued; peek leaves it there for started to take.
            Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
            Intent player = LibraryTest.started(screen, VideoPlayActivity.class);
            // The player gets the stream address found in the page, while the share extra keeps
            // the watch address.
            assertEquals("http://127.0.0.1/clip.mp4", player.getStringExtra("file_path"));
            assertEquals(watch, player.getStringExtra("share"));
            assertEquals("youtube", player.getStringExtra("type"));
            assertEquals("playlist", player.getStringExtra("main_or_playlist"));
        } finally {
            // The server is stopped even when an assertion fails.
            site.stop(0);
        }
    }

    @Test
    public void backupRestoresThePlaylists() throws Exception {
        BackendServer.User user = Session.login("1", "0");
        DBHelper db = Session.database();
        String kept = folder(db, user.id, "Kept");
        // Pitch 2 and speed 10 are stored so the restore can be checked for them.
        db.addPlayList(kept, "/sdcard/song.mp3", "1", "Song", "Album", "", 0, NOW, 2, 10);
        File dir = new File(Environment.getExternalStorageDirectory(), GlobleElement.database_directory);
        db.exportDB(RuntimeEnvironment.getApplication());
        // The export leaves one file in the backup folder, taken as the first entry.
        File backup = dir.listFiles()[0];
        DBHelper.encryptfile(backup.getPath(), "KEY_PLACEHOLDER", RuntimeEnvironment.getApplication());
        // Encrypting writes the file with ".crypt" added and deletes the plain copy.
        assertFalse(backup.exists());

        // The item is deleted after the backup, so finding it again proves the import restored it.
        db.DeleteRow(db.getAudioList(kept).get(0).getId());
        db.close();
        db.importDB(new File(backup.getPath() + ".crypt"), backup.getName());
        assertEquals("Import successfully", ShadowToast.getTextOfLatestToast());
        AudioListModel restored = Session.database().getAudioList(kept).get(0);
        assertEquals("Song", restored.getName());
        assertEquals(2, restored.getPitch_setting());
        assertEquals(10, restored.getSpeed_setting());
        // Only the encrypted backup is left in the folder after the import.
        assertEquals(1, dir.list().length);

        // A damaged backup is refused and the playlists stay as they are.
        File damaged = new File(dir, "damaged.crypt");
        Files.write(damaged.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
        db.importDB(damaged, "damaged");
        // Importing a file that is not a backup shows no success toast, and the restored item is
        // still there.
        assertFalse("Import successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Song", Session.database().getAudioList(kept).get(0).getName());
    }
}
