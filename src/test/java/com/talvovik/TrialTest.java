/*
 * Checks the recording trial in the audio player. openPlayer writes a small song under public
 * Music, registers a 60 s duration for it with ShadowMediaPlayer and opens MyPlayerActivity with
 * the extras a list row passes. An unpaid user at count 4 spends one trial on a recording, after
 * which the record button sends them to PayNowActivity. A paid user at the limit still gets the
 * name dialog.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.talvovik.Dialog.CreateFileNameDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The trial: recording from the player spends one (s=6); at the limit the gate asks to pay. */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.prepare();
    }

    /** Opens the audio player on one device song, as a list row does. */
    static MyPlayerActivity openPlayer() throws Exception {
        File song = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        // Without registered media info ShadowMediaPlayer rejects the data source; this song lasts
        // 60000 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ArrayList<AudioListModel> list = new ArrayList<>();
        AudioListModel model = new AudioListModel();
        model.setId("1");
        model.setName("song.mp3");
        model.setPath(song.getPath());
        list.add(model);
        Intent intent = new Intent();
        intent.putExtra("file_path", song.getPath());
        intent.putExtra("title", "song.mp3");
        intent.putExtra("type", "main");
        intent.putExtra("data", list);
        intent.putExtra("possition", 0);
        MyPlayerActivity player = Robolectric.buildActivity(MyPlayerActivity.class, intent).setup().get();
        Host.idleFor(100);
        return player;
    }

    @Test
    public void recordingSpendsATrialUntilTheLimitSendsToPay() throws Exception {
        // Trial count 4 sits one below the limit this test expects, so a single recording uses up
        // the trial.
        BackendServer.User user = SubscriptionTest.signIn(backend, "0", "4");
        MyPlayerActivity player = openPlayer();
        MyPreferences prefs = new MyPreferences(player);

        player.findViewById(R.id.record).performClick();
        Host.idleFor(100);
        SubscriptionTest.shown(player, CreateFileNameDialog.class).getView().findViewById(R.id.ok).performClick();
        // Polls the preference until the server's answer lands, before the backend user's count is
        // checked.
        Host.waitFor(() -> prefs.getPreferences(MyPreferences.trial_count).equals("5"));
        assertEquals("5", user.trialCount);
        assertEquals(backend.config("trail"), prefs.getPreferences(MyPreferences.Trail));

        player.findViewById(R.id.record).performClick(); // ends the recording
        assertNull(shadowOf(player).getNextStartedActivity());
        // At the limit the next tap opens the pay screen instead of the dialog, and the server
        // count stays at 5.
        player.findViewById(R.id.record).performClick();
        Activity pay = Host.follow(player);
        assertTrue(pay instanceof PayNowActivity);
        assertEquals("5", user.trialCount);
    }

    @Test
    public void paidUserRecordsPastTheLimit() throws Exception {
        // A paid user starts at the server's limit yet still gets the name dialog and no pay
        // screen.
        SubscriptionTest.signIn(backend, "1", backend.config("trail"));
        MyPlayerActivity player = openPlayer();
        player.findViewById(R.id.record).performClick();
        Host.idleFor(100);
        assertTrue(SubscriptionTest.shown(player, CreateFileNameDialog.class) != null);
        assertNull(shadowOf(player).getNextStartedActivity());
    }
}
