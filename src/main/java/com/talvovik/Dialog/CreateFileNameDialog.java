/*
 * Prefills an editable name made of a prefix and the current time. On OK the name is trimmed, one
 * trailing .wav, .mp4 or .mp3 in any case is stripped, and the result goes with the type to the
 * host activity. The host activity must implement InterfaceCommunicator.
 */
package com.talvovik.Dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talvovik.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Asks for the name of a recording (type "2") or an export (type "1") and hands it, without an
 * extension, to the host activity's fileNameAdd.
 */
public class CreateFileNameDialog extends DialogFragment {

    public interface InterfaceCommunicator {
        void fileNameAdd(String name, String type);
    }

    /**
     * The context parameter is not used; the host activity receives the name.
     */
    public static CreateFileNameDialog newInstance(Context context, String type) {
        CreateFileNameDialog dialog = new CreateFileNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_file_name_dialog, container, false);
        final EditText fileName = view.findViewById(R.id.file_name);
        TextView ok = view.findViewById(R.id.ok);
        TextView cancel = view.findViewById(R.id.cancel);
        // Arguments come from newInstance; a dialog made any other way has none here.
        final String type = getArguments().getString("type");
        // Only type "1" gets Export_; every other value, not just "2", gets Recording_.
        String prefix = type.equals("1") ? "Export_" : "Recording_";
        // The default is the prefix plus year, month and day, an underscore, then hour, minute and
        // second, each zero-padded, in the device's time zone.
        fileName.setText(prefix + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = fileName.getText().toString().trim();
                // A typed extension is dropped; the host adds its own.
                name = name.replaceAll("(?i)\\.(wav|mp4|mp3)$", "").trim();
                // Input "take.MP3 " becomes "take". Input ".mp3" alone becomes empty and is
                // rejected. "a.mp3.wav" loses only ".wav".
                if (name.equals("")) {
                    fileName.setError("Enter a file name");
                } else {
                    ((InterfaceCommunicator) getActivity()).fileNameAdd(name, type);
                    // Closes only after a valid name has been delivered.
                    dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
