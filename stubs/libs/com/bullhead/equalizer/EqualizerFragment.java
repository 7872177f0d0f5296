// Stand-in for the bullhead equalizer library (not served): an embeddable fragment with one
// slider per band of the audio session's equalizer (see EqualizerPanel).
package com.bullhead.equalizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class EqualizerFragment extends Fragment {

    private static final String ARG_SESSION = "audio_session_id";
    private static final String ARG_ACCENT = "accent_color";

    private final EqualizerPanel panel = new EqualizerPanel();

    public EqualizerFragment() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Only the session id and accent colour reach the panel, so this stub draws band sliders
        // alone, without the preset list and bass boost and virtualizer controls the library's
        // fragment shows.
        return panel.create(requireContext(), args.getInt(ARG_SESSION), args.getInt(ARG_ACCENT), 0, 0);
    }

    @Override
    public void onDestroyView() {
        panel.release();
        super.onDestroyView();
    }

    public static class Builder {
        private int audioSessionId;
        private int accentColor;

        public Builder setAccentColor(int accentColor) {
            this.accentColor = accentColor;
            return this;
        }

        public Builder setAudioSessionId(int audioSessionId) {
            this.audioSessionId = audioSessionId;
            return this;
        }

        public EqualizerFragment build() {
            Bundle args = new Bundle();
            args.putInt(ARG_SESSION, audioSessionId);
            args.putInt(ARG_ACCENT, accentColor);
            EqualizerFragment fragment = new EqualizerFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }
}
