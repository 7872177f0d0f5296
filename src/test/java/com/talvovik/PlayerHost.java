package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.sdsmdg.harjot.crollerTest.Croller;
import com.talvovik.Dialog.CreateFileNameDialog;
import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * The device's part for the player tests: media files that the host's media player knows, a
 * microphone that gives samples, the device's ABI, a signed-in user and a playlist folder.
 */
class PlayerHost {
    /** The sample each microphone read repeats (16-bit little endian). */
    static final short SAMPLE = 0x1234;

    static BackendServer.User user;

    /** Starts the backend, makes the app's database and Melody folder, signs a new user in. */
    static BackendServer.User signIn(boolean paid, int trials) throws Exception {
        BackendServer backend = Host.prepare();
        Application app = RuntimeEnvironment.getApplication();
        new DBHelper(app).createDataBase();
        new File(music(), "Melody").mkdirs();
        user = backend.addUser("Singer", UUID.randomUUID() + "@example.com", "secret1")
                .setPaymentFlag(paid ? "1" : "0").setTrialCount("" + trials);
        MyPreferences prefs = new MyPreferences(app);
        prefs.setPreferences(MyPreferences.id, user.id);
        prefs.setPreferences(MyPreferences.email, user.email);
        prefs.setPreferences(MyPreferences.paymentFlag, user.paymentFlag);
        prefs.setPreferences(MyPreferences.google_ads, "1");
        prefs.setPreferences(MyPreferences.trial_count, "" + trials);
        prefs.setPreferences(MyPreferences.Trail, backend.config("trail"));
        prefs.setPreferences(MyPreferences.expiry_flag, "0");
        // The host is an x86_64 or arm64 machine: FFmpeg's ARM probe needs a native library that
        // only an armeabi-v7a device has, so the device reports the machine's ABI.
        deviceAbi(System.getProperty("os.arch").equals("aarch64") ? "arm64-v8a" : "x86_64");
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) SAMPLE;
                    data[i + 1] = (byte) (SAMPLE >> 8);
                }
                return size;
            }
        });
        return user;
    }

    /** The ABI the app's own export check reads (SUPPORTED_ABIS[0]); FFmpeg's probe reads CPU_ABI. */
    static void deviceAbi(String abi) {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
        ShadowBuild.setSupportedAbis(new String[]{abi});
    }

    static File music() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /** Makes a media file and tells the host's media player its length. */
    static File media(String name, int durationMs) throws IOException {
        File file = new File(music(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        known(file, durationMs);
        return file;
    }

    static void known(File file, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse(file.getPath())), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Makes a folder for the user and adds the files to it as the given playlist type. */
    static String folder(String type, File... files) {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        String name = "Folder " + UUID.randomUUID();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        db.addFolder(user.id, name, 0, now);
        String folderId = db.getFolder(user.id).get(0).getId();
        for (File file : files) {
            db.addPlayList(folderId, file.getPath(), type, file.getName(), "Album", "", 0, now, 0, 0);
        }
        return folderId;
    }

    /** Opens the folder screen and taps row `row` of tab `tab`; returns the folder screen. */
    static MyPlayListActivity openFolder(String folderId, int tab) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyPlayListActivity.class)
                .putExtra("folder_id", folderId).putExtra("title", "Party");
        MyPlayListActivity folder = Robolectric.buildActivity(MyPlayListActivity.class, intent).setup().get();
        ((ViewPager) folder.findViewById(R.id.viewpager)).setCurrentItem(tab);
        Host.idleFor(100);
        return folder;
    }

    static <T extends Activity> T tapRow(Activity host, int row) {
        RecyclerView list = visibleList(host.getWindow().getDecorView());
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Host.idleFor(100);
        @SuppressWarnings("unchecked") T next = (T) Host.follow(host);
        return next;
    }

    private static RecyclerView visibleList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = visibleList(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the knob's right half (a step up) or left half (a step down), `steps` times. */
    static void knob(Croller knob, int steps) {
        float x = steps > 0 ? knob.getWidth() - 1 : 0;
        for (int i = 0; i < Math.abs(steps); i++) {
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
            knob.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        }
    }

    /** The view of the shown dialog fragment of the given type, or null. */
    static View dialog(FragmentActivity activity, Class<?> type) {
        Host.idleFor(100);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** Opens the screen's overflow menu and taps an item of it. */
    static void menu(Activity activity, int item) {
        activity.findViewById(R.id.menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(item).performClick();
        Host.idleFor(100);
    }

    /** Answers the shown confirmation dialog with its positive button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(100);
    }

    /** Names the file in the shown CreateFileNameDialog and confirms it. */
    static void name(FragmentActivity activity, String name) {
        View dialog = dialog(activity, CreateFileNameDialog.class);
        ((TextView) dialog.findViewById(R.id.file_name)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        Host.idleFor(100);
    }

    /** The text of the last toast, the app's own toasts (Toaster) included. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Ends the recording by a second tap on record, checks its WAV and opens it by "play now". */
    static SinglePlayOnlyActivity finishRecording(Activity player, String name) throws Exception {
        Thread.sleep(300);
        player.findViewById(R.id.record).performClick();
        assertEquals("Recording Completed", ((TextView) player.findViewById(R.id.loading_text)).getText().toString());
        File wav = new File(music(), "Melody/" + name + ".wav");
        assertWav(wav);
        known(wav, 5000);
        player.findViewById(R.id.play_now_download).performClick();
        SinglePlayOnlyActivity recording = (SinglePlayOnlyActivity) Host.follow(player);
        Host.idleFor(600);
        assertEquals(wav.getPath(), recording.url);
        assertTrue(recording.mediaPlayer1.isPlaying());
        return recording;
    }

    /** Checks the WAV a recording left: a 44100 Hz stereo 16-bit header over the microphone's samples. */
    static void assertWav(File wav) throws IOException {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(bytes.array(), 0, 4));
        assertEquals("WAVE", new String(bytes.array(), 8, 4));
        assertEquals(2, bytes.getShort(22));
        assertEquals(44100, bytes.getInt(24));
        assertEquals(16, bytes.getShort(34));
        int dataSize = bytes.getInt(40);
        assertEquals(bytes.capacity() - 44, dataSize);
        assertTrue("no samples", dataSize > 0);
        assertEquals(SAMPLE, bytes.getShort(44));
        assertEquals(SAMPLE, bytes.getShort(44 + dataSize - 2));
    }
}
