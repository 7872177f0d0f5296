// Stand-in for the squti WaveRecorder library (not served): the recording format. Defaults are
// 16000 Hz, mono, 16-bit PCM; channels takes an AudioFormat.CHANNEL_IN_* mask.
package com.github.squti.androidwaverecorder;

import android.media.AudioFormat;

public class WaveConfig {

    private int sampleRate = 16000;
    private int channels = AudioFormat.CHANNEL_IN_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public int getAudioEncoding() {
        return audioEncoding;
    }

    public void setAudioEncoding(int audioEncoding) {
        this.audioEncoding = audioEncoding;
    }
}
