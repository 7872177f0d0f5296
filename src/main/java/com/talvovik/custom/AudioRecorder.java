/*
 * Two public calls drive the recording. startRecording picks or creates the target file and calls
 * begin, which opens the microphone and a RandomAccessFile and starts a thread that copies mic
 * bytes into the file while the volatile recording flag is true. stopRecording calls halt, which
 * clears the flag, stops the mic, joins the thread and releases everything. On a full stop it then
 * rewrites the 44-byte placeholder header with the real sizes. The file, audioRecord, thread and
 * recording fields are shared between these calls. The file is a valid WAV only after
 * stopRecording(true).
 */
package com.talvovik.custom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.talvovik.netutils.GlobleElement;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone to a 16-bit mono WAV file at
 * external storage + GlobleElement.DIRECTORY + name + ".wav". A pause keeps the file open for
 * more audio; a stop writes the WAV header with the final sizes.
 */
public class AudioRecorder {

    private static final String TAG = "AudioRecorder";
    /**
     * 44100 Hz, mono, 16-bit gives 88200 bytes of audio per second, which is the byteRate that
     * writeHeader computes.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * The standard PCM WAV header is 44 bytes. begin reserves that many zero bytes so samples
     * start at offset 44.
     */
    private static final int HEADER_SIZE = 44;

    Context context;
    private File file;
    private AudioRecord audioRecord;
    private Thread thread;
    /**
     * The flag is volatile because the writer thread polls it while another thread clears it in
     * halt. Without volatile, the loop might never see the change.
     */
    private volatile boolean recording = false;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    /**
     * With resume true a paused recording goes on in the same file; otherwise, or when nothing was
     * recorded yet, a new file of the given name is started.
     */
    public void startRecording(boolean resume, String name) {
        // Resuming while already recording does nothing. Resume with no current file falls through
        // and starts a new one.
        if (resume && file != null) {
            if (!recording) {
                begin(true);
            }
            return;
        }
        // Any earlier file is finished, with its header written, before a new name is used.
        if (file != null) {
            stopRecording(true);
        }
        // The path is plain string concatenation, so DIRECTORY must supply its own separators. An
        // existing file with this name is truncated by begin(false).
        file = new File(Environment.getExternalStorageDirectory() + GlobleElement.DIRECTORY + name + ".wav");
        File dir = file.getParentFile();
        // If directory creation fails, opening the file in begin throws, and that error is logged
        // there.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        begin(false);
    }

    /**
     * With stop false the recording is paused; with stop true it is finished and the file closed.
     */
    public void stopRecording(boolean stop) {
        // Halting first means the writer thread has closed the file before the header rewrite
        // opens it again. A pause (stop false) stops here.
        halt();
        if (stop && file != null) {
            if (file.exists()) {
                try {
                    writeHeader(file);
                } catch (IOException e) {
                    Log.e(TAG, "Could not finish " + file, e);
                }
            }
            // Clearing the file makes the next startRecording open a new file, even if resume is
            // true.
            file = null;
        }
    }

    private void begin(final boolean append) {
        // getMinBufferSize can return a negative error code, so the max guarantees a usable size
        // of at least 4096 bytes.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING), 4096);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
            // If the mic cannot initialise, nothing is recorded and recording stays false.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "Microphone not available");
                audioRecord.release();
                audioRecord = null;
                return;
            }
            final RandomAccessFile out = new RandomAccessFile(file, "rw");
            // Append only when the file already holds a full header. For example, after one second
            // the file is 88244 bytes, so writing continues at 88244. A shorter file is reset.
            if (append && out.length() >= HEADER_SIZE) {
                out.seek(out.length());
            } else {
                out.setLength(0);
                // These zeros hold the header's place until writeHeader fills it in.
                out.write(new byte[HEADER_SIZE]);
            }
            audioRecord.startRecording();
            recording = true;
            // A local copy lets the thread keep its reference after halt sets the field to null.
            final AudioRecord record = audioRecord;
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buffer = new byte[bufferSize];
                    try {
                        while (recording) {
                            int read = record.read(buffer, 0, buffer.length);
                            // A read returns a negative error code or 0 after a stop or failure.
                            // Those results are skipped so only real audio bytes are written.
                            if (read > 0) {
                                out.write(buffer, 0, read);
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Could not write the recording", e);
                    } finally {
                        try {
                            // The writer thread owns the file handle and always closes it on exit,
                            // which is what halt waits for.
                            out.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Could not close the recording", e);
                        }
                    }
                }
            });
            thread.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not start recording to " + file, e);
            recording = false;
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    private void halt() {
        // Pausing while already paused, or stopping twice, is a no-op.
        if (!recording) {
            return;
        }
        recording = false;
        try {
            // Stopping the mic before the join lets a blocking read return, so the loop can see
            // the cleared flag and end.
            audioRecord.stop();
        } catch (IllegalStateException e) {
            Log.e(TAG, "Could not stop the microphone", e);
        }
        try {
            // The join waits until the thread has closed the file, so writeHeader never races with
            // the writer.
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.release();
        audioRecord = null;
        thread = null;
    }

    private void writeHeader(File wav) throws IOException {
        RandomAccessFile out = new RandomAccessFile(wav, "rw");
        try {
            // Data size is whatever follows the header. For example, two seconds of audio gives a
            // 176444-byte file and 176400 data bytes.
            long dataSize = Math.max(out.length() - HEADER_SIZE, 0);
            int channels = 1;
            int bitsPerSample = 16;
            int byteRate = SAMPLE_RATE * channels * bitsPerSample / 8;
            out.seek(0);
            out.writeBytes("RIFF");
            // WAV fields are little-endian while RandomAccessFile writes big-endian, hence
            // reverseBytes. The RIFF size counts everything after its own 8 bytes: 176400 + 36 =
            // 176436.
            out.writeInt(Integer.reverseBytes((int) (dataSize + 36)));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            // For PCM the fmt chunk is 16 bytes long, and the format code written next (1) means
            // uncompressed PCM.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) channels));
            out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
            out.writeInt(Integer.reverseBytes(byteRate));
            // Block align is 2 bytes per frame for one 16-bit channel.
            out.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
            out.writeShort(Short.reverseBytes((short) bitsPerSample));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes((int) dataSize));
        } finally {
            out.close();
        }
    }
}
