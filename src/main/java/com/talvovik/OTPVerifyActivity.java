/*
 * Screen for OTP verification: once ButterKnife has bound its views, it fills the email field from
 * saved preferences and finishes when the back icon is tapped.
 */
package com.talvovik;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvovik.netutils.MyPreferences;

public class OTPVerifyActivity extends AppCompatActivity {

    /**
     * These fields are filled by `ButterKnife.bind` in `onCreate` and are null before that call.
     */
    @BindView(R.id.email)
    EditText email;
    @BindView(R.id.otp)
    EditText otp;
    @BindView(R.id.resend_otp)
    TextView resendOtp;
    @BindView(R.id.login_sumbit)
    LinearLayout Submit;
    @BindView(R.id.back)
    ImageView back;


    MyPreferences myPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otpverify);
        // Binding must follow `setContentView`, because the views are looked up in the layout that
        // was just set.
        ButterKnife.bind(this);

        myPreferences = new MyPreferences(OTPVerifyActivity.this);

        // Pre-fills the email field with the address stored in preferences.
        email.setText(myPreferences.getPreferences(MyPreferences.email));
        back.setOnClickListener(v -> finish());
    }
}
