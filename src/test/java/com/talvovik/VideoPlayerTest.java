/*
 * Exercises VideoPlayActivity in the three ways it is opened: a playlist folder row, a browsed
 * file and a YouTube page, through PlayerHost helpers that seed the user, media files and folders.
 * Tests cover pitch, speed, equalizer and loop, and the lifecycle cases where taps or closing race
 * the screen's delayed start. They also cover recording against the trial count, sharing, the
 * FFmpeg export gate and removing a video from its playlist.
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

import androidx.core.content.FileProvider;

import com.bullhead.equalizer.DialogEqualizerFragment;
import com.talvovik.Dialog.CreateFileNameDialog;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 22: the video player (VideoPlayActivity) on VideoSurfaceView. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class VideoPlayerTest {

    /**
     * Idles 600 ms so the player's own start, 500 ms after opening, has run.
     */
    private VideoPlayActivity fromFolder(String folderId) throws Exception {
        VideoPlayActivity player = PlayerHost.tapRow(PlayerHost.openFolder(folderId, 1), 0);
        Host.idleFor(600);
        return player;
    }

    /** Opens the player as a browsed video ("brows", share "0") or a YouTube page ("main") does. */
    private VideoPlayActivity openAs(String from, String share, File video) {
        VideoPlayActivity player = screen(from, share, video).get();
        Host.idleFor(600);
        return player;
    }

    /**
     * Returns the controller without idling, so a test can tap or close the screen before the
     * delayed start and drive the lifecycle itself.
     */
    private ActivityController<VideoPlayActivity> screen(String from, String share, File video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("file_path", video.getPath()).putExtra("title", video.getName())
                .putExtra("type", "youtube").putExtra("main_or_playlist", from).putExtra("share", share);
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    /** Whether the seek bar's once-a-second tick is still posted. */
    private static boolean ticks(VideoPlayActivity player) {
        // Reads the private handler and runnable by name, so renaming either field breaks this
        // helper.
        Handler handler = ReflectionHelpers.getField(player, "mHandler");
        return handler.hasCallbacks(ReflectionHelpers.getField(player, "mRunnable"));
    }

    @Test
    public void playsWithPitchSpeedEqualizerAndLoop() throws Exception {
        PlayerHost.signIn(true, 0);
        VideoPlayActivity player = fromFolder(PlayerHost.folder("2", PlayerHost.media("a.mp4", 3000),
                PlayerHost.media("b.mp4", 3000)));
        assertTrue(player.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.surfaceView.getVisibility());
        // Both clips register 3000 ms, which shows as 00:00:03.
        assertEquals("00:00:03", player.playerTotalTimeText.getText().toString());

        player.pitch_icon.performClick();
        Host.idleFor(100);
        PlayerHost.knob(player.pitch_seekbar, -5);
        PlayerHost.knob(player.speed_seekbar, 10);
        assertEquals("Pitch  -5", player.textPitchCount.getText().toString());
        // Pitch is a semitone ratio: -5 gives 2^(-5/12) ≈ 0.749.
        assertEquals(Math.pow(2, -5 / 12.0), player.params.getPitch(), 1e-6);
        assertEquals(1.09f, player.params.getSpeed(), 1e-6);
        // Applies stored values to both the seek bars and the playback params at once, as the two
        // checks below show.
        player.updatesetting(4, -20);
        assertEquals(16, player.pitch_seekbar.getProgress());
        assertEquals(0.82f, player.params.getSpeed(), 1e-6);
        player.reset.performClick();
        assertEquals(1.0f, player.params.getPitch(), 0);

        player.equlizer.performClick();
        assertTrue(PlayerHost.dialog(player, DialogEqualizerFragment.class) != null);

        // Loop on: next releases the first player (END) and loads b.mp4. 4500 ms is past its 3000
        // ms length, so it can still be playing only by looping.
        player.loop.performClick();
        MediaPlayer first = player.mediaPlayer;
        player.next.performClick();
        assertEquals("b.mp4", player.title.getText().toString());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        Host.idleFor(4500);
        assertTrue(player.mediaPlayer.isPlaying());
        // Loop off: after another 3500 ms the clip has ended and the player is released to null.
        player.loop.performClick();
        Host.idleFor(3500);
        assertNull(player.mediaPlayer);
        player.reset.performClick();
        // Reset still works with no player left and puts the speed bar back at 50.
        assertEquals(50, player.speed_seekbar.getProgress());
    }

    @Test
    public void returningEarlyTapsAndClosingKeepOnePlayer() throws Exception {
        PlayerHost.signIn(true, 0);
        File clip = PlayerHost.media("clip.mp4", 3000);
        // Play tapped before the screen's own start, which comes 500 ms after opening.
        ActivityController<VideoPlayActivity> early = screen("brows", "0", clip);
        // Play tapped before the delayed start: a player must be playing after it, and after
        // destroy the seek tick must no longer be posted.
        early.get().btnPlay.performClick();
        Host.idleFor(600);
        assertTrue(early.get().mediaPlayer.isPlaying());
        early.pause().stop().destroy();
        Host.idleFor(3000);
        assertFalse(ticks(early.get()));

        ActivityController<VideoPlayActivity> quick = screen("brows", "0", clip);
        // Closed before the 500 ms start: the delayed start must not create a player afterwards.
        quick.pause().stop().destroy();
        Host.idleFor(600);
        assertNull(quick.get().mediaPlayer);

        ActivityController<VideoPlayActivity> shown = screen("brows", "0", clip);
        Host.idleFor(600);
        VideoPlayActivity player = shown.get();
        MediaPlayer paused = player.mediaPlayer;
        // Pause then resume ends the old player and builds a new one, and sessionId follows the
        // new player's audio session.
        shown.pause().resume();
        Host.idleFor(1100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals(player.mediaPlayer.getAudioSessionId(), player.sessionId);
        // This tap plays the 3000 ms clip to its end. After 3500 ms the player is released, and
        // closing leaves neither the seek tick nor runnableThread posted.
        player.btnPlay.performClick();
        Host.idleFor(3500);
        assertNull(player.mediaPlayer);
        shown.pause().stop().destroy();
        assertFalse(ticks(player));
        assertFalse(player.handler.hasCallbacks(player.runnableThread));

        shown = screen("brows", "0", clip);
        Host.idleFor(600);
        MediaPlayer playing = shown.get().mediaPlayer;
        shown.pause().stop().destroy();
        // Closing while playing ends the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }

    @Test
    public void recordsOverTheVideoAndPlaysTheRecording() throws Exception {
        PlayerHost.signIn(false, 0);
        // Unpaid at trial count 0: the recording is named "duet", the video plays underneath, and
        // the server count rises to 1.
        VideoPlayActivity player = openAs("brows", "0", PlayerHost.media("clip.mp4", 60000));
        player.record.performClick();
        PlayerHost.name(player, "duet");
        assertTrue(player.mediaPlayer.isPlaying());
        Host.waitFor(() -> "1".equals(PlayerHost.user.trialCount));
        PlayerHost.finishRecording(player, "duet");
    }

    @Test
    public void usedUpTrialLeavesNoControlThatOpensTheRecordingDialog() throws Exception {
        PlayerHost.signIn(false, 5);
        VideoPlayActivity player = openAs("brows", "0", PlayerHost.media("clip.mp4", 60000));
        // With the trial used up, the test-play control is hidden and record goes to the pay
        // screen without the name dialog.
        assertFalse(player.test_play.isShown());
        player.record.performClick();
        assertEquals(PayNowActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertNull(PlayerHost.dialog(player, CreateFileNameDialog.class));
    }

    @Test
    public void sharesTheYoutubeLinkOrTheFile() throws Exception {
        PlayerHost.signIn(true, 0);
        File video = PlayerHost.media("clip.mp4", 60000);
        // Opened from YouTube, the share extra holds the page link. The share menu sends it as
        // text inside a chooser, read back through EXTRA_INTENT.
        VideoPlayActivity youtube = openAs("main", "https://www.youtube.com/watch?v=abc", video);
        PlayerHost.menu(youtube, R.id.share);
        Intent shared = shadowOf(youtube).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=abc", shared.getStringExtra(Intent.EXTRA_TEXT));

        VideoPlayActivity browsed = openAs("brows", "0", video);
        browsed.Share();
        shared = shadowOf(browsed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A browsed file is shared as a FileProvider content URI with read permission granted.
        assertEquals(FileProvider.getUriForFile(browsed, GlobleElement.fileprovider_path, video), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((shared.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void exportRunsOnArmeabiV7aOnlyUpToFfmpeg() throws Exception {
        PlayerHost.signIn(true, 0);
        VideoPlayActivity player = openAs("brows", "0", PlayerHost.media("clip.mp4", 60000));
        player.download.performClick();
        // The host's default ABIs don't include armeabi-v7a, so export is refused and no name
        // dialog opens.
        assertEquals("Sorry Your Device is not supported ", PlayerHost.toast());
        assertNull(PlayerHost.dialog(player, CreateFileNameDialog.class));

        ShadowBuild.setSupportedAbis(new String[]{"armeabi-v7a"});
        player.download.performClick();
        PlayerHost.name(player, "shifted");
        // With that ABI the name is accepted, and the temp folder under Music is made before
        // FFmpeg runs.
        assertTrue(new File(PlayerHost.music(), GlobleElement.TEMP_DIRECTORY).isDirectory());
        // FFmpeg's Android binary can't run on this host: the extraction step reports a failure.
        Host.waitFor(() -> "Something went wrong !!".equals(PlayerHost.toast()));
        // After the failure the progress bar is hidden again.
        assertEquals(View.GONE, player.progressbar.getVisibility());
    }

    @Test
    public void removeFromThePlaylistTellsTheFolderScreen() throws Exception {
        PlayerHost.signIn(true, 0);
        String folderId = PlayerHost.folder("2", PlayerHost.media("a.mp4", 60000));
        VideoPlayActivity player = fromFolder(folderId);
        PlayerHost.menu(player, R.id.remove);
        PlayerHost.confirm();
        assertEquals(0, new DBHelper(player).getVideoList(folderId).size());
        assertTrue(player.isFinishing());
        // After confirmation the folder is empty in the database, and the player finishes with
        // result 101 for the folder screen.
        assertEquals(101, shadowOf(player).getResultCode());
    }
}
