// Stand-in for the SoundTouch DSP engine (not served): "writes" the input with tempo and pitch
// applied by copying it to the output unchanged (no DSP). Listener callbacks arrive on the main
// thread. The copy runs once, however many times run() or start() is called.
package com.smp.soundtouchandroid;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundStreamFileWriter implements Runnable {

    public interface FileWritingListener {
        void onProgressChanged(int track, double progress, long bytesWritten);

        void onFinishedWriting(boolean success);

        void onExceptionThrown(String message);

        void onTrackEnd(int track);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean started = new AtomicBoolean();
    private final int id;
    private final File input;
    private final File output;
    private volatile FileWritingListener listener;

    public SoundStreamFileWriter(int id, String fileIn, String fileOut, float tempo, float pitchSemi, float rate)
            throws IOException {
        // No DSP here: tempo, pitchSemi and rate leave the copy unchanged.
        this.id = id;
        this.input = new File(fileIn);
        this.output = new File(fileOut);
        if (!input.isFile()) {
            throw new FileNotFoundException(fileIn);
        }
    }

    public void setFileWritingListener(FileWritingListener listener) {
        this.listener = listener;
    }

    /** Runs the copy on a new thread. */
    public void start() {
        new Thread(this, "SoundStreamFileWriter").start();
    }

    /** Copies the input to the output, reporting progress about every tenth of the file. */
    @Override
    public void run() {
        if (!started.compareAndSet(false, true)) {
            return;
        }
        long length = Math.max(1, input.length());
        long step = Math.max(8192, length / 10);
        long written = 0;
        long nextReport = step;
        try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                written += n;
                if (written >= nextReport && written < length) {
                    nextReport += step;
                    postProgress(written, (double) written / length);
                }
            }
        } catch (final IOException e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    FileWritingListener l = listener;
                    if (l != null) {
                        l.onExceptionThrown(String.valueOf(e.getMessage()));
                    }
                }
            });
            return;
        }
        postProgress(written, 1.0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileWritingListener l = listener;
                if (l != null) {
                    l.onTrackEnd(id);
                    l.onFinishedWriting(true);
                }
            }
        });
    }

    private void postProgress(final long written, final double progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileWritingListener l = listener;
                if (l != null) {
                    l.onProgressChanged(id, progress, written);
                }
            }
        });
    }
}
