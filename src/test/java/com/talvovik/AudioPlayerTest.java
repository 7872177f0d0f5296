/*
 * Robolectric tests that drive MyPlayerActivity through its views and check playback, pitch and
 * speed, recording, queue navigation, the overflow menu and the equalizer. Each test first calls
 * PlayerHost.signIn, then gets a player in one of two ways: open taps a row of a playlist folder,
 * and openAs builds the activity from an intent. Host.idleFor advances time so that timed
 * playback, clock ticks and track ends take place. Tracks come from PlayerHost.media with a length
 * in milliseconds, so the expected clock text, seek bar maximum and end-of-track moments all
 * follow from that length.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.LoginDialog;
import com.talvovik.Dialog.PitchManualSettingDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** Job 21: the audio player (MyPlayerActivity), opened from a playlist folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class AudioPlayerTest {

    /**
     * Puts the songs into playlist folder "1", opens it and taps its first row, so the player
     * starts from the playlist path; the 600 ms idle lets playback begin before any assertion on
     * isPlaying.
     */
    private MyPlayerActivity open(File... songs) throws Exception {
        MyPlayListActivity folder = PlayerHost.openFolder(PlayerHost.folder("1", songs), 0);
        MyPlayerActivity player = PlayerHost.tapRow(folder, 0);
        Host.idleFor(600);
        return player;
    }

    /** Opens the player as the device's audio list ("main") or a browsed file ("brows") does. */
    private MyPlayerActivity openAs(String type, int at, File... songs) {
        ArrayList<AudioListModel> queue = new ArrayList<>();
        for (File song : songs) {
            // A browsed file carries no queue: the loop stops at once and leaves an empty list,
            // while the path and title still come from songs[at].
            if (type.equals("brows")) break;
            AudioListModel model = new AudioListModel();
            model.setName(song.getName());
            model.setPath(song.getPath());
            model.setAlbum("Album");
            queue.add(model);
        }
        // The extra keys are the ones MyPlayerActivity reads, spelling included; at picks both the
        // queue index and the file that plays first.
        Bundle extras = new Bundle();
        extras.putSerializable("data", queue);
        extras.putInt("possition", at);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlayerActivity.class)
                .putExtra("file_path", songs[at].getPath()).putExtra("title", songs[at].getName())
                .putExtra("type", type).putExtras(extras);
        MyPlayerActivity player = Robolectric.buildActivity(MyPlayerActivity.class, intent).setup().get();
        Host.idleFor(600);
        return player;
    }

    @Test
    public void playsPausesSeeksAndStops() throws Exception {
        PlayerHost.signIn(true, 0);
        // A 125000 ms track is 125 s, so the total reads 00:02:05 and the seek bar counts whole
        // seconds up to 125.
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 125000));
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals("00:02:05", player.playerTotalTimeText.getText().toString());
        assertEquals(125, player.seekBar.getMax());
        Host.idleFor(2000);
        assertEquals("00:00:02", player.playerCurrentTimeText.getText().toString());

        SeekBar seekBar = player.seekBar;
        // Calling the listener with fromUser true moves playback to second 60; after another
        // second of idle the clock reads 00:01:0x, with the last digit left open for tick timing.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60, true);
        Host.idleFor(1000);
        assertTrue(player.playerCurrentTimeText.getText().toString().startsWith("00:01:0"));

        player.btnPlay.performClick();
        assertFalse(player.mediaPlayer1.isPlaying());
        player.btnPlay.performClick();
        assertTrue(player.mediaPlayer1.isPlaying());

        // Stop releases the player and nulls it, so the next play creates a fresh player from
        // position 0 instead of resuming.
        player.stop.performClick();
        assertNull(player.mediaPlayer1);
        player.btnPlay.performClick();
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals(0, player.mediaPlayer1.getCurrentPosition());
    }

    @Test
    public void pitchAndSpeedByKnobButtonsDialogAndReset() throws Exception {
        PlayerHost.signIn(true, 0);
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 60000));
        player.pitch_setting_icon.performClick();
        Host.idleFor(100);

        // Pitch is counted in semitones and applied as the ratio 2^(n/12), so +3 gives about
        // 1.189.
        PlayerHost.knob(player.pitch_seekbar, 3);
        assertEquals("Pitch  3", player.textPitchCount.getText().toString());
        assertEquals(Math.pow(2, 3 / 12.0), player.params.getPitch(), 1e-6);
        // Each speed step is 0.009 around 1.0, so -2 gives 0.982 and +20 later gives 1.18.
        PlayerHost.knob(player.speed_seekbar, -2);
        assertEquals("Speed  -2", player.textSpeedCount.getText().toString());
        assertEquals(0.982f, player.params.getSpeed(), 1e-6);

        // Twelve presses from 3 stop at the cap of 12, where the ratio is 2^(12/12) = 2.0; thirty
        // down presses stop at -12, where the ratio is 0.5.
        for (int i = 0; i < 12; i++) player.pitchPlus.performClick();
        assertEquals("Pitch\n12", player.pitchTxt.getText().toString());
        assertEquals(2.0f, player.params.getPitch(), 1e-6);
        for (int i = 0; i < 30; i++) player.pitchMinus.performClick();
        assertEquals(0.5f, player.params.getPitch(), 1e-6);
        // Speed is clamped to the range 0.1 to 1.9, so surplus presses in either direction leave
        // it at the limit.
        for (int i = 0; i < 110; i++) player.speedPlus.performClick();
        assertEquals(1.9f, player.params.getSpeed(), 1e-4);
        for (int i = 0; i < 210; i++) player.speedMinus.performClick();
        assertEquals(0.1f, player.params.getSpeed(), 1e-4);

        player.manual.performClick();
        View dialog = PlayerHost.dialog(player, PitchManualSettingDialog.class);
        EditText pitch = dialog.findViewById(R.id.pitchcount);
        EditText speed = dialog.findViewById(R.id.speed_count);
        // In the dialog the pitch field accepts "12" built by typing; a bare "-" counts as 0, so
        // plus yields 1; an out-of-range "15" is cleared to empty.
        pitch.setText("2");
        pitch.getText().insert(0, "1");
        assertEquals("12", pitch.getText().toString());
        pitch.setText("-");
        dialog.findViewById(R.id.pitch_plus).performClick();
        assertEquals("1", pitch.getText().toString());
        pitch.setText("15");
        assertEquals("", pitch.getText().toString());
        pitch.setText("-3");
        speed.setText("20");
        dialog.findViewById(R.id.ok).performClick();
        // The seek bars are offset, with pitch progress 12 and speed progress 50 meaning zero, so
        // -3 maps to 9 and speed 20 maps to 70.
        assertEquals(9, player.pitch_seekbar.getProgress());
        assertEquals(70, player.speed_seekbar.getProgress());
        assertEquals(Math.pow(2, -3 / 12.0), player.params.getPitch(), 1e-6);
        assertEquals(1.18f, player.params.getSpeed(), 1e-6);

        // Reset puts both bars back at their centres and both parameters at exactly 1.0, and
        // playback keeps going.
        player.reset.performClick();
        assertEquals(12, player.pitch_seekbar.getProgress());
        assertEquals(50, player.speed_seekbar.getProgress());
        assertEquals(1.0f, player.params.getPitch(), 0);
        assertEquals(1.0f, player.params.getSpeed(), 0);
        assertTrue(player.mediaPlayer1.isPlaying());
    }

    @Test
    public void longPressPitchUpStepsAndResumesLikePitchDown() throws Exception {
        PlayerHost.signIn(true, 0);
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 60000));
        // Playback is paused first so the test can see that the long press resumes it, as the
        // pitch-down button does.
        player.btnPlay.performClick();
        assertFalse(player.mediaPlayer1.isPlaying());

        // The button stays pressed while the long click repeats steps. waitFor waits until at
        // least one step has landed. Releasing the button and sleeping a real 400 ms let any
        // queued step finish before the main looper is drained.
        player.pitchPlus.setPressed(true);
        player.pitchPlus.performLongClick();
        Host.waitFor(() -> player.pitchCount > 0);
        player.pitchPlus.setPressed(false);
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertTrue(player.pitchCount > 0);
        // Whatever count was reached, the applied pitch must equal the ratio for that count.
        assertEquals(Math.pow(2, player.pitchCount / 12.0), player.params.getPitch(), 1e-6);
        assertTrue(player.mediaPlayer1.isPlaying());
    }

    @Test
    public void resetAndManualSettingWithoutAPlayer() throws Exception {
        PlayerHost.signIn(true, 0);
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 60000));
        // With the player stopped and null, reset and updatesetting must still update the views.
        // updatesetting(2, 10) sets pitch progress to 12 + 2 = 14, and the next play applies pitch
        // 2^(2/12).
        player.stop.performClick();
        player.reset.performClick();
        assertEquals("Pitch  0", player.textPitchCount.getText().toString());
        player.updatesetting(2, 10);
        assertEquals(14, player.pitch_seekbar.getProgress());
        player.btnPlay.performClick();
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals(Math.pow(2, 2 / 12.0), player.params.getPitch(), 1e-6);
    }

    @Test
    public void aFileWithoutAQueuePlaysAndLeavingEndsTheRecordingAndThePlayer() throws Exception {
        PlayerHost.signIn(true, 0);
        File song = PlayerHost.media("one.mp3", 60000);
        // An intent with type "brows" and no "data" or "possition" extras is the case of a bare
        // file.
        ActivityController<MyPlayerActivity> screen = Robolectric.buildActivity(MyPlayerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPlayerActivity.class).putExtra("file_path", song.getPath())
                        .putExtra("title", song.getName()).putExtra("type", "brows")).setup();
        MyPlayerActivity player = screen.get();
        player.btnPlay.performClick();
        Host.idleFor(600);
        assertTrue(player.mediaPlayer1.isPlaying());

        // Recording starts once the name take2 is given; the player is then paused before the
        // activity is torn down.
        player.record.performClick();
        PlayerHost.name(player, "take2");
        assertTrue(player.isRecordStart);
        player.btnPlay.performClick();
        MediaPlayer playing = player.mediaPlayer1;
        // Tearing down must end the recording and release the player, leaving the old MediaPlayer
        // in END state; after 3 s of idle, mHandler must hold no pending mRunnable.
        screen.pause().stop().destroy();
        assertFalse(player.isRecordStart);
        assertNull(player.mediaPlayer1);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        Host.idleFor(3000);
        Handler ticks = ReflectionHelpers.getField(player, "mHandler");
        assertFalse(ticks.hasCallbacks(ReflectionHelpers.getField(player, "mRunnable")));

        // A second screen is destroyed before the 600 ms idle, which checks that no player gets
        // created once the activity is gone.
        ActivityController<MyPlayerActivity> quick = Robolectric.buildActivity(MyPlayerActivity.class, screen.getIntent()).setup();
        quick.pause().stop().destroy();
        Host.idleFor(600);
        assertNull(quick.get().mediaPlayer1);
    }

    @Test
    public void queueEndsLoopAndEndOfTrack() throws Exception {
        PlayerHost.signIn(true, 0);
        // Three 3 s tracks make each end of track reachable within a few seconds of idle.
        MyPlayerActivity player = open(PlayerHost.media("a.mp3", 3000), PlayerHost.media("b.mp3", 3000),
                PlayerHost.media("c.mp3", 3000));
        // Previous on index 0 only shows a toast and does not wrap around.
        player.previos.performClick();
        assertEquals("This is the first audio in Queue", PlayerHost.toast());

        // With loop on, b plays past its 3 s end at 4500 ms and stays at index 1, still playing;
        // once loop is off, its end moves on to c.
        player.loop.performClick();
        player.next.performClick();
        assertEquals("b.mp3", player.title.getText().toString());
        Host.idleFor(4500);
        assertEquals(1, player.possition);
        assertTrue(player.mediaPlayer1.isPlaying());

        player.loop.performClick();
        Host.idleFor(3000);
        assertEquals("c.mp3", player.title.getText().toString());
        // Next on the last track only shows a toast; when c ends within 3500 ms the player is
        // released and the index stays at 2.
        player.next.performClick();
        assertEquals("This is the last audio in Queue", PlayerHost.toast());
        Host.idleFor(3500);
        assertNull(player.mediaPlayer1);
        assertEquals(2, player.possition);

        // Tapping a queue row starts that track again, even after the player was released.
        RecyclerView queue = player.recyclerView_next;
        Host.idleFor(100);
        queue.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("a.mp3", player.title.getText().toString());
        assertTrue(player.mediaPlayer1.isPlaying());
    }

    @Test
    public void endOfABrowsedFileOrASearchedQueueStops() throws Exception {
        PlayerHost.signIn(true, 0);
        // A browsed file hides Next and, having nothing queued, stops at its end.
        MyPlayerActivity browsed = openAs("brows", 0, PlayerHost.media("picked.mp3", 2000));
        assertEquals(View.GONE, browsed.next.getVisibility());
        Host.idleFor(2500);
        assertNull(browsed.mediaPlayer1);

        // Opened at index 2 (gamma), the search "alp" leaves one row; when gamma ends after 2 s
        // the player stops instead of moving to a track outside the filter.
        MyPlayerActivity player = openAs("main", 2, PlayerHost.media("alpha.mp3", 2000),
                PlayerHost.media("beta.mp3", 2000), PlayerHost.media("gamma.mp3", 2000));
        player.search.performClick();
        player.search_edt.setText("alp");
        Host.idleFor(100);
        assertEquals(1, player.recyclerView_next.getAdapter().getItemCount());
        Host.idleFor(2500);
        assertNull(player.mediaPlayer1);
        player.recyclerView_next.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("alpha.mp3", player.title.getText().toString());
    }

    @Test
    public void nextAndPreviousAfterAQueueSearchStayInTheShownList() throws Exception {
        PlayerHost.signIn(true, 0);
        // The player starts on delta and the search filters the list down to alpha alone. Next and
        // Previous then treat that one-row result as the whole queue: each shows its end toast,
        // and the title stays on delta.
        MyPlayerActivity player = openAs("main", 3, PlayerHost.media("alpha.mp3", 60000),
                PlayerHost.media("beta.mp3", 60000), PlayerHost.media("gamma.mp3", 60000),
                PlayerHost.media("delta.mp3", 60000));
        player.search.performClick();
        player.search_edt.setText("alp");
        Host.idleFor(100);
        player.next.performClick();
        assertEquals("This is the last audio in Queue", PlayerHost.toast());
        player.previos.performClick();
        assertEquals("This is the first audio in Queue", PlayerHost.toast());
        assertEquals("delta.mp3", player.title.getText().toString());
    }

    @Test
    public void recordsOverTheTrackAndPlaysTheRecording() throws Exception {
        // With signIn(false, 0), recording is allowed. Starting a recording pauses the track until
        // a name is given; then the track plays under the recording and the screen shows
        // Recording..... The trial count goes up to 1 both in the preferences and on the backend
        // user.
        PlayerHost.signIn(false, 0);
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 60000));
        player.record.performClick();
        assertFalse(player.mediaPlayer1.isPlaying());
        PlayerHost.name(player, "take1");
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals("Recording....", player.loadingText.getText().toString());
        Host.waitFor(() -> "1".equals(new MyPreferences(player).getPreferences(MyPreferences.trial_count)));
        assertEquals("1", PlayerHost.user.trialCount);
        // Finishing the recording opens SinglePlayOnlyActivity on the file named take1.
        SinglePlayOnlyActivity recording = PlayerHost.finishRecording(player, "take1");
        assertEquals("take1", recording.title.getText().toString());
    }

    @Test
    public void recordingAndPlaylistGates() throws Exception {
        // With signIn(false, 5), both record and add to playlist send the user to PayNowActivity
        // instead.
        PlayerHost.signIn(false, 5);
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 60000));
        player.record.performClick();
        assertEquals(PayNowActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        MyPlayerActivity listed = openAs("main", 0, PlayerHost.media("two.mp3", 60000));
        PlayerHost.menu(listed, R.id.add_to_playlist);
        assertEquals(PayNowActivity.class.getName(), shadowOf(listed).getNextStartedActivity().getComponent().getClassName());

        // With an empty stored id the player does not start, and record asks for a login through
        // LoginDialog.
        new MyPreferences(player).setPreferences(MyPreferences.id, "");
        MyPlayerActivity signedOut = openAs("main", 0, PlayerHost.media("three.mp3", 60000));
        assertNull(signedOut.mediaPlayer1);
        signedOut.record.performClick();
        assertTrue(PlayerHost.dialog(signedOut, LoginDialog.class) != null);
    }

    @Test
    public void menuAddsToPlaylistSavesSettingsRemovesAndShares() throws Exception {
        PlayerHost.signIn(false, 0);
        File song = PlayerHost.media("one.mp3", 60000);
        MyPlayerActivity listed = openAs("main", 0, song);
        // One pitch step up and one speed step down are stored with the playlist row as 1 and -1.
        listed.pitchPlus.performClick();
        listed.speedMinus.performClick();
        String folderId = PlayerHost.folder("1");
        PlayerHost.menu(listed, R.id.add_to_playlist);
        RecyclerView folders = PlayerHost.dialog(listed, BottomDialog.class).findViewById(R.id.folder_list);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Added in Playlist", PlayerHost.toast());
        AudioListModel row = new DBHelper(listed).getAudioList(folderId).get(0);
        assertEquals(song.getPath(), row.getPath());
        assertEquals(1, row.getPitch_setting());
        assertEquals(-1, row.getSpeed_setting());

        PlayerHost.menu(listed, R.id.share);
        // Share goes through a chooser that wraps an intent; that intent's stream is the
        // FileProvider URI of the song, with read permission granted to the receiver.
        Intent chooser = shadowOf(listed).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(listed, GlobleElement.fileprovider_path, song), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Reopening the song from the playlist restores the saved pitch of 1; one more step and
        // save_setting write 2 back to the same row.
        MyPlayListActivity folder = PlayerHost.openFolder(folderId, 0);
        MyPlayerActivity player = PlayerHost.tapRow(folder, 0);
        Host.idleFor(600);
        assertEquals(1, player.pitchCount);
        player.pitchPlus.performClick();
        PlayerHost.menu(player, R.id.save_setting);
        assertEquals(2, new DBHelper(player).getAudioList(folderId).get(0).getPitch_setting());

        // Remove asks for confirmation, deletes the row and finishes the screen with result code
        // 101.
        PlayerHost.menu(player, R.id.remove);
        PlayerHost.confirm();
        assertEquals(0, new DBHelper(player).getAudioList(folderId).size());
        assertTrue(player.isFinishing());
        assertEquals(101, shadowOf(player).getResultCode());
    }

    @Test
    public void equalizerOpensOnThePlayersSession() throws Exception {
        PlayerHost.signIn(true, 0);
        MyPlayerActivity player = open(PlayerHost.media("one.mp3", 60000));
        // The equalizer hides the player layout and hosts EqualizerFragment in eqFrame on the
        // player's audio session; Back then closes the equalizer and shows the layout again
        // without leaving the screen.
        player.equlizer.performClick();
        Host.idleFor(100);
        assertEquals(View.GONE, player.layout.getVisibility());
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.eqFrame) instanceof com.bullhead.equalizer.EqualizerFragment);
        assertEquals(player.mediaPlayer1.getAudioSessionId(), player.sessionId);
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.layout.getVisibility());
        assertFalse(player.isFinishing());
    }
}
