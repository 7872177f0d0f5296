// Stand-in for the bullhead equalizer library (not served): the view both equalizer fragments
// show, one labelled SeekBar per band of an android.media.audiofx.Equalizer on the session.
package com.bullhead.equalizer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.audiofx.Equalizer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * create() opens an Equalizer at priority 0 on the session and enables it. Each band's SeekBar
 * runs from 0 to max minus min, so a drag writes progress plus min as the band level. release()
 * frees the Equalizer, and a colour of 0 leaves the default tint.
 */
final class EqualizerPanel {

    private Equalizer equalizer;

    /** Builds the band sliders; if no Equalizer can be made, a text saying so. */
    View create(Context context, int audioSessionId, int accentColor, int trackColor, int textColor) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        column.setPadding(pad, pad, pad, pad);
        try {
            equalizer = new Equalizer(0, audioSessionId);
            equalizer.setEnabled(true);
        } catch (Exception e) {
            Log.w("EqualizerPanel", "equalizer unavailable", e);
            equalizer = null;
            column.addView(label(context, "Equalizer is unavailable", textColor));
            return column;
        }
        short[] range = equalizer.getBandLevelRange();
        final short min = range[0];
        short[] levels = equalizer.getProperties().bandLevels;
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            int hz = equalizer.getCenterFreq(band) / 1000;
            column.addView(label(context, hz >= 1000 ? (hz / 1000) + " kHz" : hz + " Hz", textColor));
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(range[1] - min);
            seekBar.setProgress(levels[band] - min);
            if (accentColor != 0) {
                seekBar.setProgressTintList(ColorStateList.valueOf(accentColor));
                seekBar.setThumbTintList(ColorStateList.valueOf(accentColor));
            }
            if (trackColor != 0) {
                seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(trackColor));
            }
            final short bandIndex = band;
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser && equalizer != null) {
                        equalizer.setBandLevel(bandIndex, (short) (progress + min));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            column.addView(seekBar);
        }
        return column;
    }

    void release() {
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
    }

    private static TextView label(Context context, String text, int textColor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        return textView;
    }
}
