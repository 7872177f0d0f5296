/*
 * Shows a small dialog where pitch and speed are edited as whole numbers, each in its own text
 * field with plus and minus buttons. The starting values arrive through newInstance, which writes
 * them to static fields that onCreateView then copies into the text fields. Input filters keep
 * typed pitch within -12..12 and speed within -50..50. Pressing Done reads both fields, treating
 * an empty field or a lone minus sign as 0, hands the pair to the hosting activity through
 * InterfaceCommunicator, and closes the dialog; Cancel only closes it.
 */
package com.talvovik.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talvovik.R;
import com.talvovik.custom.CustomEditText;
import com.talvovik.netutils.MyPreferences;

public class PitchManualSettingDialog extends DialogFragment {

    CustomEditText pitch_edt, speed_edt;
    ImageView pitch_plus, pitch_minus, speed_plus, speed_minus;
    TextView done, cancel;
    Context context;
    /**
     * Static, so every instance of this dialog shares them: newInstance must set them before the
     * view is created, and each button press overwrites them with the new value.
     */
    static int pitchcount, speedcount;

    MyPreferences myPreferences;

    /**
     * Calling this with pitch 3 and speed -10 makes the fields open showing 3 and -10.
     */
    public static PitchManualSettingDialog newInstance(Context context, int pitch, int speed) {
        PitchManualSettingDialog dialog = new PitchManualSettingDialog();
        PitchManualSettingDialog.pitchcount = pitch;
        PitchManualSettingDialog.speedcount = speed;
        return dialog;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the Done handler can cast the hosting activity to InterfaceCommunicator.
        context = getActivity();
        myPreferences = new MyPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment sets the view returned here as the content of the dialog built in
        // onCreateDialog, so these are the widgets the user actually works with.
        View view = inflater.inflate(R.layout.manual_setting_dialog, container, false);

        pitch_edt = view.findViewById(R.id.pitchcount);
        speed_edt = view.findViewById(R.id.speed_count);

        pitch_plus = view.findViewById(R.id.pitch_plus);
        pitch_minus = view.findViewById(R.id.pitch_minus);
        speed_plus = view.findViewById(R.id.speed_plus);
        speed_minus = view.findViewById(R.id.speed_minus);

        done = view.findViewById(R.id.ok);
        cancel = view.findViewById(R.id.cancel);

        pitch_edt.setText("" + pitchcount);
        speed_edt.setText("" + speedcount);

        // Bounds are passed high first; isInRange accepts either order, so pitch is limited to
        // -12..12 inclusive and speed to -50..50.
        pitch_edt.setFilters(new InputFilter[]{new InputFilterMinMax("12", "-12")});
        speed_edt.setFilters(new InputFilter[]{new InputFilterMinMax("50", "-50")});

        pitch_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty field (or a lone minus sign) counts as 0, so the first press gives 1.
                if (pitch_edt.getText().toString().equals("") || pitch_edt.getText().toString().equals("-")) {
                    pitchcount = 0;
                } else {
                    // Typed text must pass the filter, which admits only a lone minus sign or an
                    // in-range integer, and the minus sign is handled above.
                    pitchcount = Integer.parseInt(pitch_edt.getText().toString());
                }
                pitchcount++;
                // setText also runs the field's input filters, so the new value is checked against
                // the same range as typed text.
                pitch_edt.setText(pitchcount + "");
            }
        });

        pitch_minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty field (or a lone minus sign) counts as 0, so the first press gives -1.
                if (pitch_edt.getText().toString().equals("") || pitch_edt.getText().toString().equals("-")) {
                    pitchcount = 0;
                } else {
                    pitchcount = Integer.parseInt(pitch_edt.getText().toString());
                }
                pitchcount--;
                pitch_edt.setText(pitchcount + "");
            }
        });

        // Same steps as the pitch buttons, but on the speed field with its -50..50 filter.
        speed_plus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (speed_edt.getText().toString().equals("") || speed_edt.getText().toString().equals("-")) {
                    speedcount = 0;
                } else {
                    speedcount = Integer.parseInt(speed_edt.getText().toString());
                }
                speedcount++;
                speed_edt.setText(speedcount + "");
            }
        });
        speed_minus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (speed_edt.getText().toString().equals("") || speed_edt.getText().toString().equals("-")) {
                    speedcount = 0;
                } else {
                    speedcount = Integer.parseInt(speed_edt.getText().toString());
                }
                speedcount--;
                speed_edt.setText(speedcount + "");
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling the host, so the activity keeps its current values.
                dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty fields (or a lone minus sign) are sent as 0 rather than left out.
                if (pitch_edt.getText().toString().equals("") || pitch_edt.getText().toString().equals("-")) {
                    pitchcount = 0;
                } else {
                    pitchcount = Integer.parseInt(pitch_edt.getText().toString());
                }
                if (speed_edt.getText().toString().equals("") || speed_edt.getText().toString().equals("-")) {
                    speedcount = 0;
                } else {
                    speedcount = Integer.parseInt(speed_edt.getText().toString());
                }
                // The host activity must implement InterfaceCommunicator, or this cast throws
                // ClassCastException before anything is sent or the dialog closes.
                InterfaceCommunicator interfaceCommunicator = (InterfaceCommunicator) context;
                interfaceCommunicator.updatesetting(pitchcount, speedcount);
                dismiss();
            }
        });
        return view;
    }

    /**
     * Builds the bare Dialog that hosts the fragment's view, with its window wrapping the content
     * and using the sliding animation style.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.manual_setting_dialog, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setTitleColor(getResources().getColor(R.color.white));
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * Rejects any edit whose result is neither a lone minus sign nor an integer between the two
     * bounds. The String constructor parses its bounds with Integer.parseInt, so non-numeric
     * bounds throw at construction.
     */
    public class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning null keeps the edit as typed; returning an empty string drops the inserted
            // text. For a deletion the inserted text is already empty, so the field can still be
            // cleared even though an empty result fails parseInt.
            try {
                // Writes every argument to the debug log under the tag abcd on each edit.
                Log.d("abcd", "source : " + source.toString());
                Log.d("abcd", "start : " + String.valueOf(start));
                Log.d("abcd", "end : " + String.valueOf(end));
                Log.d("abcd", "dest : " + dest);
                Log.d("abcd", "dstart : " + String.valueOf(dstart));
                Log.d("abcd", "dend : " + String.valueOf(dend));
                // The new text is the current text with the typed text put in place of the
                // replaced part (dstart..dend). For pitch, "1" then "5" gives 15, which is over 12
                // and is dropped. A lone minus sign is let through so a negative value can be typed.
                String newVal = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                if (newVal.equals("-")) {
                    return null;
                } else {
                    // Text such as "--" or "3-" makes parseInt throw, and the catch falls through
                    // to rejection. For speed, "-" then "5" gives "-5", which lies inside -50..50
                    // and is kept.
                    int input = Integer.parseInt(newVal);
                    if (isInRange(min, max, input))
                        return null;
                }
            } catch (NumberFormatException nfe) {
            }
            return "";
        }

        // bounds may be given in either order
        private boolean isInRange(int a, int b, int c) {
            // With a=12 and b=-12, as for pitch, b > a is false, so the check becomes c >= -12 &&
            // c <= 12.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }

    /**
     * Implemented by the hosting activity to receive the chosen pitch and speed when Done is
     * pressed.
     */
    public interface InterfaceCommunicator {
        public void updatesetting(int pitch, int speed);
    }
}
