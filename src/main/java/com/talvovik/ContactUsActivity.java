package com.talvovik;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.custom.MyTextWatcher;
import com.talvovik.custom.Toaster;
import com.talvovik.custom.Validation;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The contact form opened from the settings. Sends name, email, mobile and message with the stored
 * user id (s=14) and shows the server's answer; ack 1 closes the screen.
 */
public class ContactUsActivity extends AppCompatActivity {

    TextInputEditText inputName, inputEmail, inputMobile, inputMessage;
    TextInputLayout nameLayout, emailLayout, mobileLayout, messageLayout;
    MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        myPreferences = new MyPreferences(this);

        inputName = (TextInputEditText) findViewById(R.id.contact_name);
        inputEmail = (TextInputEditText) findViewById(R.id.contact_email);
        inputMobile = (TextInputEditText) findViewById(R.id.contact_mobile);
        inputMessage = (TextInputEditText) findViewById(R.id.contact_message);
        nameLayout = (TextInputLayout) findViewById(R.id.contact_name_layout);
        emailLayout = (TextInputLayout) findViewById(R.id.contact_email_layout);
        mobileLayout = (TextInputLayout) findViewById(R.id.contact_mobile_layout);
        messageLayout = (TextInputLayout) findViewById(R.id.contact_message_layout);
        Button send = (Button) findViewById(R.id.contact_send);
        ImageView back = (ImageView) findViewById(R.id.contact_back);

        inputName.setText(myPreferences.getPreferences(MyPreferences.name));
        inputEmail.setText(myPreferences.getPreferences(MyPreferences.email));
        inputMobile.setText(myPreferences.getPreferences(MyPreferences.mobile));
        inputName.addTextChangedListener(new MyTextWatcher(nameLayout));
        inputEmail.addTextChangedListener(new MyTextWatcher(emailLayout));
        inputMobile.addTextChangedListener(new MyTextWatcher(mobileLayout));
        inputMessage.addTextChangedListener(new MyTextWatcher(messageLayout));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!Validation.isValid(Validation.BLANK_CHECK, inputName.getText().toString())) {
                    nameLayout.setError("Enter Your Name");
                } else if (!Validation.isValid(Validation.EMAIL, inputEmail.getText().toString())) {
                    emailLayout.setError("Enter Valid Email Address");
                } else if (!Validation.isValid(Validation.BLANK_CHECK, inputMessage.getText().toString())) {
                    messageLayout.setError("Enter Message");
                } else if (GlobleElement.isConnectingToInternet(ContactUsActivity.this)) {
                    contactUs();
                } else {
                    GlobleElement.showDialog(ContactUsActivity.this);
                }
            }
        });
    }

    private void contactUs() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Please Wait");
        pd.setMessage("Loading");
        pd.setCancelable(true);
        pd.show();
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.contact_us(inputName.getText().toString(),
                inputEmail.getText().toString(),
                inputMobile.getText().toString(),
                inputMessage.getText().toString(),
                myPreferences.getPreferences(MyPreferences.id));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.getInt("ack") == 1) {
                        Toaster.show(ContactUsActivity.this, jsonObject.getString("ack_msg"), false, Toaster.SUCCESS);
                        finish();
                    } else {
                        Toaster.show(ContactUsActivity.this, jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
                System.out.print("error" + t.getMessage());
            }
        });
    }
}
