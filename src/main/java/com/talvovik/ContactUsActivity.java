/*
 * Collects a contact message and posts it with Retrofit, guarded by a connectivity check. The send
 * button runs contactUs only when GlobleElement reports a connection; otherwise GlobleElement
 * shows its dialog. contactUs shows a progress dialog and sends the four text fields with the
 * stored user id. It then parses the JSON reply for ack and ack_msg.
 */
package com.talvovik;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.custom.Toaster;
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
    MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        myPreferences = new MyPreferences(this);

        inputName = findViewById(R.id.contact_name);
        inputEmail = findViewById(R.id.contact_email);
        inputMobile = findViewById(R.id.contact_mobile);
        inputMessage = findViewById(R.id.contact_message);
        Button send = findViewById(R.id.contact_send);
        ImageView back = findViewById(R.id.contact_back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleElement.isConnectingToInternet(ContactUsActivity.this)) {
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
        // Cancelable, so the user can close the dialog while the request keeps running; the reply
        // is still handled when it arrives.
        pd.setCancelable(true);
        pd.show();
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        // Fields are sent as typed, with no checks before sending.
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
                    // A response with no body, or a body that is not JSON, lands in the catch
                    // below and shows the user nothing.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Any ack other than 1 shows ack_msg as an error and keeps the form filled;
                    // only success closes the screen.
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
                // On a network failure the dialog closes and the error is printed only to standard
                // output.
                pd.dismiss();
                System.out.print("error" + t.getMessage());
            }
        });
    }
}
