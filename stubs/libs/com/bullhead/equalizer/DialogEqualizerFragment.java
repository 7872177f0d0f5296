// Stand-in for the bullhead equalizer library (not served): the equalizer as a dialog, shown with
// the inherited show(fm, tag); one slider per band of the audio session's equalizer.
package com.bullhead.equalizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Builder collects the session id and colours into a Bundle that build() copies into the
 * fragment's arguments. onCreateView reads them back, with any unset value read as 0, and draws a
 * title bar above the panel's sliders. onDestroyView releases the panel's Equalizer before the
 * view is torn down.
 */
public class DialogEqualizerFragment extends DialogFragment {

    private static final String ARG_SESSION = "audio_session_id";
    private static final String ARG_THEME = "theme_color";
    private static final String ARG_TEXT = "text_color";
    private static final String ARG_ACCENT_ALPHA = "accent_alpha";
    private static final String ARG_DARK = "dark_color";
    private static final String ARG_ACCENT = "accent_color";

    private final EqualizerPanel panel = new EqualizerPanel();

    public DialogEqualizerFragment() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(args.getInt(ARG_THEME));
        TextView title = new TextView(requireContext());
        title.setText("Equalizer");
        title.setTextColor(args.getInt(ARG_TEXT));
        title.setBackgroundColor(args.getInt(ARG_DARK));
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        title.setPadding(pad, pad, pad, pad);
        root.addView(title);
        root.addView(panel.create(requireContext(), args.getInt(ARG_SESSION), args.getInt(ARG_ACCENT),
                args.getInt(ARG_ACCENT_ALPHA), args.getInt(ARG_TEXT)));
        return root;
    }

    @Override
    public void onDestroyView() {
        panel.release();
        super.onDestroyView();
    }

    public static class Builder {
        private final Bundle args = new Bundle();

        public Builder setAudioSessionId(int audioSessionId) {
            args.putInt(ARG_SESSION, audioSessionId);
            return this;
        }

        public Builder themeColor(int color) {
            args.putInt(ARG_THEME, color);
            return this;
        }

        public Builder textColor(int color) {
            args.putInt(ARG_TEXT, color);
            return this;
        }

        /** Colour of the sliders' track. */
        public Builder accentAlpha(int color) {
            args.putInt(ARG_ACCENT_ALPHA, color);
            return this;
        }

        public Builder darkColor(int color) {
            args.putInt(ARG_DARK, color);
            return this;
        }

        public Builder setAccentColor(int color) {
            args.putInt(ARG_ACCENT, color);
            return this;
        }

        public DialogEqualizerFragment build() {
            DialogEqualizerFragment fragment = new DialogEqualizerFragment();
            fragment.setArguments(new Bundle(args));
            return fragment;
        }
    }
}
