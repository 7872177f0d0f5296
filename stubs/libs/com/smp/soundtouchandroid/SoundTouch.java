// Stand-in for the SoundTouch DSP engine (not served): keeps the pitch and tempo it is given;
// it processes no audio.
package com.smp.soundtouchandroid;

public class SoundTouch {

    private float pitchSemi;
    private float tempoChange;

    public void setPitchSemi(float pitchSemi) {
        this.pitchSemi = pitchSemi;
    }

    public void setTempoChange(float tempoChange) {
        this.tempoChange = tempoChange;
    }
}
