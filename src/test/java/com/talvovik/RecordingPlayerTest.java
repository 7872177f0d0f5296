/*
 * Opens SinglePlayOnlyActivity on a recording file made by PlayerHost and drives its controls:
 * play and pause, the pitch and speed dials and their manual dialog, looping, the equalizer
 * fragment, the options menu and the teardown of the media player. screen builds and sets up the
 * activity from an intent carrying the file path, a name and a record type. open then idles 600
 * ms, because the screen starts playback 500 ms after opening. ticks reads the activity's private
 * handler and runnable by reflection to tell whether the seek bar update is still scheduled. Every
 * test runs on a 400 by 1400 dp screen configuration.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bullhead.equalizer.EqualizerFragment;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.PitchManualSettingDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 23: the recording player (SinglePlayOnlyActivity), as the players' "play now" opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class RecordingPlayerTest {

    private ActivityController<SinglePlayOnlyActivity> screen(File recording) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePlayOnlyActivity.class)
                .putExtra("url", recording.getPath()).putExtra("name", "take1").putExtra("record_type", "no");
        // setup() takes the activity through create, start, resume and first layout before
        // returning the controller.
        return Robolectric.buildActivity(SinglePlayOnlyActivity.class, intent).setup();
    }

    private SinglePlayOnlyActivity open(File recording) {
        SinglePlayOnlyActivity player = screen(recording).get();
        // 600 ms covers the screen's own start 500 ms after opening, so the player is running when
        // open returns.
        Host.idleFor(600);
        return player;
    }

    /** Whether the seek bar's once-a-second tick is still posted. */
    private static boolean ticks(SinglePlayOnlyActivity player) {
        // Reads private fields by name, so renaming mHandler or mRunnable in the activity breaks
        // this helper at run time rather than at compile time.
        Handler handler = ReflectionHelpers.getField(player, "mHandler");
        return handler.hasCallbacks(ReflectionHelpers.getField(player, "mRunnable"));
    }

    @Test
    public void playsWithPitchSpeedDialogAndEqualizer() throws Exception {
        PlayerHost.signIn(true, 0);
        // 90000 ms is 1 min 30 s, which the total-time label shows as 00:01:30.
        SinglePlayOnlyActivity player = open(PlayerHost.media("Melody/take1.wav", 90000));
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals("00:01:30", player.playerTotalTimeText.getText().toString());
        // The screen starts playing by itself, so the first tap on play pauses.
        player.btnPlay.performClick();
        assertFalse(player.mediaPlayer1.isPlaying());

        player.pitch_setting_icon.performClick();
        Host.idleFor(100);
        // Moving the dials resumes playback; pitch 7 semitones becomes the ratio 2^(7/12), about
        // 1.498, and speed -10 is expected to give 0.91.
        PlayerHost.knob(player.pitch_seekbar, 7);
        PlayerHost.knob(player.speed_seekbar, -10);
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals(Math.pow(2, 7 / 12.0), player.params.getPitch(), 1e-6);
        assertEquals(0.91f, player.params.getSpeed(), 1e-6);

        player.manual.performClick();
        View dialog = PlayerHost.dialog(player, PitchManualSettingDialog.class);
        ((EditText) dialog.findViewById(R.id.pitchcount)).setText("-3");
        ((EditText) dialog.findViewById(R.id.speed_count)).setText("-20");
        dialog.findViewById(R.id.ok).performClick();
        // The manual values -3 and -20 must reach both the dials' progress and the speed
        // parameter, which becomes 0.82.
        assertEquals(9, player.pitch_seekbar.getProgress());
        assertEquals(30, player.speed_seekbar.getProgress());
        assertEquals(0.82f, player.params.getSpeed(), 1e-6);
        // reset brings pitch back to a ratio of exactly 1.
        player.reset.performClick();
        assertEquals(1.0f, player.params.getPitch(), 0);

        player.equalizer.performClick();
        Host.idleFor(100);
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.eqFrame) instanceof EqualizerFragment);
        // Back closes the equalizer and makes the player layout visible again.
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.layout.getVisibility());
    }

    @Test
    public void loopPlaysTheRecordingAgain() throws Exception {
        PlayerHost.signIn(true, 0);
        // A 2000 ms recording ends inside the 2500 ms idle below, after which the activity has
        // released its player and set the field to null.
        SinglePlayOnlyActivity player = open(PlayerHost.media("Melody/take1.wav", 2000));
        player.pitch_setting_icon.performClick();
        Host.idleFor(100);
        PlayerHost.knob(player.pitch_seekbar, 7);
        PlayerHost.knob(player.speed_seekbar, -10);
        Host.idleFor(2500);
        assertNull(player.mediaPlayer1);
        // Loop is turned on before play, so after 3000 ms, past the recording's end, the new
        // player must still be playing.
        player.loop.performClick();
        player.btnPlay.performClick();
        // The replay keeps the pitch and speed the dials show.
        assertEquals(Math.pow(2, 7 / 12.0), player.params.getPitch(), 1e-6);
        assertEquals(0.91f, player.params.getSpeed(), 1e-6);
        Host.idleFor(3000);
        assertTrue(player.mediaPlayer1.isPlaying());
    }

    @Test
    public void anEarlyPlayTapKeepsPlayingAndClosingReleasesThePlayer() throws Exception {
        PlayerHost.signIn(true, 0);
        File recording = PlayerHost.media("Melody/take1.wav", 90000);
        // Play tapped before the screen's own start, which comes 500 ms after opening.
        ActivityController<SinglePlayOnlyActivity> early = screen(recording);
        // The tap lands before the scheduled start; after 600 ms the scheduled start has run and
        // playback must still be on.
        early.get().btnPlay.performClick();
        Host.idleFor(600);
        assertTrue(early.get().mediaPlayer1.isPlaying());
        // Tearing down must also stop the seek bar tick; the 3000 ms idle gives any leftover tick
        // time to repost itself.
        early.pause().stop().destroy();
        Host.idleFor(3000);
        assertFalse(ticks(early.get()));

        ActivityController<SinglePlayOnlyActivity> quick = screen(recording);
        // Destroyed before the 500 ms start fires; the idle then lets that start come due, and it
        // must not create a player.
        quick.pause().stop().destroy();
        Host.idleFor(600);
        assertNull(quick.get().mediaPlayer1);

        ActivityController<SinglePlayOnlyActivity> closed = screen(recording);
        Host.idleFor(600);
        // The player is kept before teardown because the activity may clear its field; the
        // shadow's END state means release() was called.
        MediaPlayer playing = closed.get().mediaPlayer1;
        closed.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        assertFalse(ticks(closed.get()));
    }

    @Test
    public void addsToPlaylistAndShares() throws Exception {
        PlayerHost.signIn(false, 0);
        File recording = PlayerHost.media("Melody/take1.wav", 90000);
        SinglePlayOnlyActivity player = open(recording);
        // The folder is made after the player opens and is the first row of the bottom dialog's
        // list.
        String folderId = PlayerHost.folder("1");
        PlayerHost.menu(player, R.id.add_to_playlist);
        RecyclerView folders = PlayerHost.dialog(player, BottomDialog.class).findViewById(R.id.folder_list);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The stored row keeps the recording's path, and its album is Melody, the folder the file
        // sits in.
        AudioListModel row = new DBHelper(player).getAudioList(folderId).get(0);
        assertEquals(recording.getPath(), row.getPath());
        assertEquals("Melody", row.getAlbum());

        PlayerHost.menu(player, R.id.share);
        // Share starts a chooser, so the send intent is its EXTRA_INTENT, whose stream must be the
        // FileProvider uri of the file with read permission granted.
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(player, GlobleElement.fileprovider_path, recording), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
