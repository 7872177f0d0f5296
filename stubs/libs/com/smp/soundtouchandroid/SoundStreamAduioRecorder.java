// Stand-in for the SoundTouch DSP engine (not served): a recorder that records nothing, so
// stopping it has nothing to do.
package com.smp.soundtouchandroid;

public class SoundStreamAduioRecorder {

    public void stopRecord() {
    }
}
