package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bullhead.equalizer.EqualizerFragment;
import com.talvovik.Dialog.BottomDialog;
import com.talvovik.Dialog.PitchManualSettingDialog;
import com.talvovik.Model.AudioListModel;
import com.talvovik.netutils.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 23: the recording player (SinglePlayOnlyActivity), as the players' "play now" opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1400dp")
public class RecordingPlayerTest {

    private SinglePlayOnlyActivity open(File recording) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SinglePlayOnlyActivity.class)
                .putExtra("url", recording.getPath()).putExtra("name", "take1").putExtra("record_type", "no");
        SinglePlayOnlyActivity player = Robolectric.buildActivity(SinglePlayOnlyActivity.class, intent).setup().get();
        Host.idleFor(600);
        return player;
    }

    @Test
    public void playsWithPitchSpeedDialogAndEqualizer() throws Exception {
        PlayerHost.signIn(true, 0);
        SinglePlayOnlyActivity player = open(PlayerHost.media("Melody/take1.wav", 90000));
        assertTrue(player.mediaPlayer1.isPlaying());
        assertEquals("00:01:30", player.playerTotalTimeText.getText().toString());
        player.btnPlay.performClick();
        assertFalse(player.mediaPlayer1.isPlaying());

        player.pitch_setting_icon.performClick();
        Host.idleFor(100);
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
        assertEquals(9, player.pitch_seekbar.getProgress());
        assertEquals(30, player.speed_seekbar.getProgress());
        assertEquals(0.82f, player.params.getSpeed(), 1e-6);
        player.reset.performClick();
        assertEquals(1.0f, player.params.getPitch(), 0);

        player.equalizer.performClick();
        Host.idleFor(100);
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.eqFrame) instanceof EqualizerFragment);
        player.onBackPressed();
        assertEquals(View.VISIBLE, player.layout.getVisibility());
    }

    @Test
    public void loopPlaysTheRecordingAgain() throws Exception {
        PlayerHost.signIn(true, 0);
        SinglePlayOnlyActivity player = open(PlayerHost.media("Melody/take1.wav", 2000));
        Host.idleFor(2500);
        assertNull(player.mediaPlayer1);
        player.loop.performClick();
        player.btnPlay.performClick();
        Host.idleFor(3000);
        assertTrue(player.mediaPlayer1.isPlaying());
    }

    @Test
    public void addsToPlaylistAndShares() throws Exception {
        PlayerHost.signIn(false, 0);
        File recording = PlayerHost.media("Melody/take1.wav", 90000);
        SinglePlayOnlyActivity player = open(recording);
        String folderId = PlayerHost.folder("1");
        PlayerHost.menu(player, R.id.add_to_playlist);
        RecyclerView folders = PlayerHost.dialog(player, BottomDialog.class).findViewById(R.id.folder_list);
        folders.findViewHolderForAdapterPosition(0).itemView.performClick();
        AudioListModel row = new DBHelper(player).getAudioList(folderId).get(0);
        assertEquals(recording.getPath(), row.getPath());
        assertEquals("Melody", row.getAlbum());

        PlayerHost.menu(player, R.id.share);
        Intent shared = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(recording.getPath(), shared.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }
}
