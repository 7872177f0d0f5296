/*
 * A title-less dialog fragment with two buttons. One starts PayNowActivity from the host activity
 * and then dismisses; the other only dismisses.
 */
package com.talvovik.Dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.talvovik.PayNowActivity;
import com.talvovik.R;

/**
 * Tells an unpaid user about the pro version. "Go Pro" opens PayNowActivity, "Later" closes.
 */
public class AlertForProVersion extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the dialog is built, so no title bar appears; theme 0 keeps the
        // default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_pro_version, container, false);
        Button goPro = view.findViewById(R.id.go_pro);
        Button later = view.findViewById(R.id.later);
        goPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The payment screen is started before the dialog closes.
                startActivity(new Intent(getActivity(), PayNowActivity.class));
                dismiss();
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }
}
