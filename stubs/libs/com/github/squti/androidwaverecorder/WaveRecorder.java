// Stand-in for the squti WaveRecorder library (not served): records the microphone with
// android.media.AudioRecord on a background thread into a WAV file. The PCM data follows a 44-byte
// RIFF/WAVE header, which stopRecording rewrites with the final sizes. While paused, the audio
// read is dropped.
package com.github.squti.androidwaverecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Unlike the library's recorder, this stub offers no state-change or amplitude listeners, so
 * callers learn of progress only through the file it writes.
 */
public class WaveRecorder {

    private static final String TAG = "WaveRecorder";

    private final String filePath;
    private final WaveConfig waveConfig = new WaveConfig();
    private boolean noiseSuppressorActive;

    private AudioRecord audioRecord;
    private NoiseSuppressor noiseSuppressor;
    private Thread thread;
    private volatile boolean recording;
    private volatile boolean paused;

    public WaveRecorder(String filePath) {
        this.filePath = filePath;
    }

    public void setNoiseSuppressorActive(boolean active) {
        noiseSuppressorActive = active;
    }

    public WaveConfig getWaveConfig() {
        return waveConfig;
    }

    public void startRecording() {
        int sampleRate = waveConfig.getSampleRate();
        int channels = waveConfig.getChannels();
        int encoding = waveConfig.getAudioEncoding();
        // AudioRecord takes whole frames only; a minimum size may not be one (an emulated source's).
        int frame = channelCount() * bitsPerSample() / 8;
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channels, encoding) / frame * frame;
        if (bufferSize <= 0) {
            bufferSize = sampleRate * frame;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channels, encoding, bufferSize);
        if (noiseSuppressorActive && NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
            }
        }
        audioRecord.startRecording();
        recording = true;
        paused = false;
        final AudioRecord record = audioRecord;
        final byte[] buffer = new byte[bufferSize];
        final long byteRate = (long) sampleRate * channelCount() * bitsPerSample() / 8;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                long started = System.nanoTime();
                long readTotal = 0;
                try (OutputStream out = new FileOutputStream(filePath)) {
                    out.write(new byte[44]);
                    while (recording) {
                        int read = record.read(buffer, 0, buffer.length);
                        if (read > 0 && !paused) {
                            out.write(buffer, 0, read);
                        }
                        // A real microphone blocks read() at the sample rate; this keeps a
                        // source that answers at once (an emulated one) to the same pace.
                        readTotal += Math.max(read, 0);
                        long aheadMs = readTotal * 1000 / byteRate - (System.nanoTime() - started) / 1000000;
                        Thread.sleep(read > 0 ? Math.max(aheadMs, 0) : 10);
                    }
                } catch (IOException | InterruptedException e) {
                    Log.e(TAG, "writing " + filePath, e);
                }
            }
        }, TAG);
        thread.start();
    }

    public void pauseRecording() {
        paused = true;
    }

    public void resumeRecording() {
        paused = false;
    }

    /** Ends the recording and returns once the file is complete. */
    public void stopRecording() {
        if (thread == null) {
            return;
        }
        recording = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        audioRecord.stop();
        audioRecord.release();
        audioRecord = null;
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
        try {
            writeHeader();
        } catch (IOException e) {
            Log.e(TAG, "header of " + filePath, e);
        }
    }

    private int channelCount() {
        return Math.max(1, Integer.bitCount(waveConfig.getChannels()));
    }

    private int bitsPerSample() {
        return waveConfig.getAudioEncoding() == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    private void writeHeader() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(filePath, "rw")) {
            long dataSize = Math.max(0, file.length() - 44);
            int channels = channelCount();
            int bits = bitsPerSample();
            int sampleRate = waveConfig.getSampleRate();
            byte[] header = new byte[44];
            putAscii(header, 0, "RIFF");
            putInt(header, 4, (int) (36 + dataSize));
            putAscii(header, 8, "WAVE");
            putAscii(header, 12, "fmt ");
            putInt(header, 16, 16);
            putShort(header, 20, 1);
            putShort(header, 22, channels);
            putInt(header, 24, sampleRate);
            putInt(header, 28, sampleRate * channels * bits / 8);
            putShort(header, 32, channels * bits / 8);
            putShort(header, 34, bits);
            putAscii(header, 36, "data");
            putInt(header, 40, (int) dataSize);
            file.seek(0);
            file.write(header);
        }
    }

    private static void putAscii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        putShort(b, at, v);
        putShort(b, at + 2, v >>> 16);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >>> 8);
    }
}
