/*
 * Runs the sign-up screen: it validates the form, registers the user over the network, then logs
 * in with the same credentials and opens the dashboard. onCreate binds the views through
 * ButterKnife, builds the two preference stores and attaches the submit listener. A tap checks
 * connectivity and then the fields in order, and calls signUp() only if all pass. signUp() posts
 * the form and, on an ack of 1, saves contact details and chains straight into login(), which
 * stores the account fields from the reply and replaces the task with DashboardActivity. The
 * progress bar is shown at the start of signUp() and hidden on each path that ends the flow.
 */
package com.talvovik;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvovik.custom.Validation;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.PreferencesNotClear;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends AppCompatActivity {

    @BindView(R.id.input_name)
    EditText inputName;
    @BindView(R.id.input_email)
    EditText inputEmail;
    @BindView(R.id.input_password)
    EditText inputPassword;
    @BindView(R.id.password_layout)
    LinearLayout passwordLayout;
    @BindView(R.id.input_conf_password)
    EditText inputConfPassword;
    @BindView(R.id.conf_password_layout)
    LinearLayout confPasswordLayout;
    @BindView(R.id.signup_sumbit)
    CardView signupSumbit;
    @BindView(R.id.login_now)
    TextView loginNow;
    @BindView(R.id.form_layout)
    LinearLayout formLayout;
    @BindView(R.id.input_country)
    EditText inputCountry;
    @BindView(R.id.input_mobile)
    EditText inputMobile;
    @BindView(R.id.progress)
    ProgressBar progress;
    /**
     * Store for the user's details: signUp and login write to it, and login reads its
     * refreshedToken entry.
     */
    MyPreferences myPreferences;
    /**
     * A store separate from myPreferences; in this class only login writes to it, setting the
     * email and an empty password.
     */
    PreferencesNotClear preferences_not_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Must follow setContentView, because binding searches the inflated window; any @BindView
        // id missing from activity_signup throws here.
        ButterKnife.bind(this);
        myPreferences=new MyPreferences(SignupActivity.this);
        preferences_not_clear=new PreferencesNotClear(SignupActivity.this);
        // The slide-in runs on the form container each time the activity is created.
        Animation animSlide = AnimationUtils.loadAnimation(SignupActivity.this,
                R.anim.top_swipe);
        formLayout.startAnimation(animSlide);

        loginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        signupSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection, no field is checked and only the dialog appears.
                if(GlobleElement.isConnectingToInternet(SignupActivity.this)){
                    // The checks run top to bottom and stop at the first failure, so each tap
                    // shows one toast. For example, an empty name together with a bad email
                    // reports only the name.
                    if (!Validation.isValid(Validation.BLANK_CHECK, inputName.getText().toString())) {
                        Toast.makeText(SignupActivity.this, "Enter Valid Name", Toast.LENGTH_LONG).show();
                    }
                    else if (!Validation.isValid(Validation.EMAIL, inputEmail.getText().toString())) {
                        Toast.makeText(SignupActivity.this, "Enter Valid Email Address", Toast.LENGTH_LONG).show();
                    }
                    else  if (!Validation.isValid(Validation.BLANK_CHECK, inputPassword.getText().toString())) {
                        Toast.makeText(SignupActivity.this, "Enter Password", Toast.LENGTH_LONG).show();
                    }
                    else  if (!inputConfPassword.getText().toString().equals(""+inputPassword.getText().toString())) {
                       Toast.makeText(SignupActivity.this, "Confirm Password Miss Match", Toast.LENGTH_LONG).show();
                    }
                    else  if ( inputCountry.getText().toString().equals("")) {
                        Toast.makeText(SignupActivity.this, "Add Country", Toast.LENGTH_LONG).show();
                    }
                    else {

                        // Reached only when every check above passed.
                        SignupActivity.this.signUp();
                    }}else {
                    GlobleElement.showDialog(SignupActivity.this);
                }

            }
        });
    }

    /**
     * Sends the form as entered; the mobile number goes through as typed, empty included, since no
     * check above covers it.
     */
    public void signUp()
    {
        // Shown here and left visible through the chained login() call on success; each failure
        // branch below hides it.
        progress.setVisibility(View.VISIBLE);

        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.signup(inputName.getText().toString(),inputEmail.getText().toString(),inputMobile.getText().toString(),inputCountry.getText().toString(),inputPassword.getText().toString(),"");
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views can be touched directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                // A non-2xx reply leaves body() null, and a body that is not JSON or lacks ack
                // makes the parser throw; all of these land in the catch below.
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    int status = jsonObject.getInt("ack");

                    // Only an ack of 1 counts as success. Any other value shows the server's
                    // ack_msg, and a missing ack_msg throws into the catch instead.
                    if (status == 1) {

                       // These three values are saved before login runs; login overwrites email,
                       // mobile and country again with what the server returns.
                       myPreferences.setPreferences(MyPreferences.email, ""+inputEmail.getText().toString());
                       myPreferences.setPreferences(MyPreferences.mobile, ""+inputMobile.getText().toString());
                       myPreferences.setPreferences(MyPreferences.country,""+inputCountry.getText().toString());

                        // Logs in with the email and password just registered, keeping the
                        // progress bar up.
                        login();
                    } else {
                       progress.setVisibility(View.GONE);
                       Toast.makeText(SignupActivity.this, ""+jsonObject.getString("ack_msg"), Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    progress.setVisibility(View.GONE);
                    Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
            // Network or conversion failure: nothing clears the form, so the user can tap submit
            // again with the same input.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called from signUp after a successful registration, reusing the email and password still in
     * the form.
     */
    public void login()
    {

        RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
        // The stored refreshedToken is passed as the fourth argument; the two empty arguments are
        // sent as given.
        Call<ResponseBody> call = request.login(inputEmail.getText().toString(), inputPassword.getText().toString(),"", myPreferences.getPreferences(MyPreferences.refreshedToken),"");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden first, so every outcome below, success or error, ends with the bar gone.
                progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // The inner try covers reading fields from a parsed reply; the outer one
                    // covers a null body or text that is not JSON. Both handlers act the same way.
                    try {


                        if (jsonObject.getInt("ack") == 1) {

                            // Each getString throws if its key is absent, and writes made before
                            // that point stay stored. For example, a reply missing unique_id still
                            // saves id through free_subscription, after which the catch resets id
                            // to an empty value.
                            JSONObject dataObject=jsonObject.getJSONObject("result");
                           myPreferences.setPreferences(MyPreferences.id,""+dataObject.getString("id"));
                           myPreferences.setPreferences(MyPreferences.paymentFlag,""+dataObject.getString("payment_flag"));
                           myPreferences.setPreferences(MyPreferences.trial_count,""+dataObject.getString("trial_count"));
                           // Trail is read from the top-level reply, not from result like the
                           // fields around it.
                           myPreferences.setPreferences(MyPreferences.Trail,""+jsonObject.getString("Trail"));

                           myPreferences.setPreferences(MyPreferences.email, ""+dataObject.getString("email"));
                           myPreferences.setPreferences(MyPreferences.mobile, ""+dataObject.getString("mobile_no"));
                           myPreferences.setPreferences(MyPreferences.country,""+dataObject.getString("country"));
                           myPreferences.setPreferences(MyPreferences.free_subscription,""+dataObject.getString("free_subscription"));
                           myPreferences.setPreferences(MyPreferences.unique_id,""+dataObject.getString("unique_id"));

                           // The second store gets the returned email and an empty password.
                           preferences_not_clear.setPreferences(PreferencesNotClear.no_clear_email,""+dataObject.getString("email"));
                           preferences_not_clear.setPreferences(PreferencesNotClear.password,"");


                            // NEW_TASK with CLEAR_TASK drops every activity in the current task
                            // before the dashboard starts, so Back from the dashboard cannot
                            // return here; finish() ends this one at once.
                            startActivity(new Intent(SignupActivity.this,DashboardActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        } else {
                            Toast.makeText(SignupActivity.this, ""+jsonObject.getString("ack_msg"), Toast.LENGTH_LONG).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                       // The stored id is reset on every error path in login: this catch, the
                       // outer one and onFailure.
                       myPreferences.setPreferences(MyPreferences.id,"");
                        Log.e("error==>>>",""+e.getLocalizedMessage());
                        Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    myPreferences.setPreferences(MyPreferences.id,"");
                    Log.e("error==>>>",""+e.getLocalizedMessage());
                    Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            }
            // Reached only after signUp got ack 1; on a network failure the stored id is reset and
            // the screen stays open.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                myPreferences.setPreferences(MyPreferences.id,"");
                Toast.makeText(SignupActivity.this, "Something went wrong", Toast.LENGTH_LONG).show();
            }
        });
    }
}
