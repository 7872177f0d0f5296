/*
 * Holds three forms in one layout, login, sign-up and forgot-password, and switches between them
 * by toggling their containers' visibility. Each submit checks fields and connectivity, then calls
 * a Retrofit endpoint whose JSON reply carries ack and ack_msg. A successful sign-up goes straight
 * to login with the same email and password. A successful login stores the account fields in
 * MyPreferences, remembers the email in PreferencesNotClear, writes a login row to the local
 * database, closes the dialog and notifies the host. The Firebase token is read when the view is
 * built, and again at login if it is still empty.
 */
package com.talvovik.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.talvovik.R;
import com.talvovik.TandCActivity;
import com.talvovik.custom.MyTextWatcher;
import com.talvovik.custom.Toaster;
import com.talvovik.custom.Validation;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.PreferencesNotClear;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The login screen as a dialog: log in, sign up and forgot password, as LoginActivity does. After a
 * successful login it closes and calls LoginNow() on a host that implements interComunicat.
 */
public class LoginDialog extends DialogFragment {
    @BindView(R.id.img_close)
    ImageView imgClose;
    @BindView(R.id.login_sumbit)
    LinearLayout loginSumbit;
    @BindView(R.id.login_forgot)
    TextView loginForgot;
    @BindView(R.id.login_sign_up)
    TextView loginSignUp;
    @BindView(R.id.term_condition)
    TextView termCondition;
    @BindView(R.id.signup_term_condition)
    TextView signupTermCondition;
    @BindView(R.id.login_layout)
    LinearLayout loginLayout;
    @BindView(R.id.signup_sumbit)
    LinearLayout signupSumbit;
    @BindView(R.id.login_now)
    TextView loginNow;
    @BindView(R.id.signup_layout)
    LinearLayout signupLayout;
    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.input_name)
    TextInputEditText inputName;
    @BindView(R.id.name_input_layout)
    TextInputLayout nameInputLayout;
    @BindView(R.id.signup_input_email)
    TextInputEditText signupInputEmail;
    @BindView(R.id.email_input_layout)
    TextInputLayout emailInputLayout;
    @BindView(R.id.input_mobile)
    TextInputEditText inputMobile;
    @BindView(R.id.mobile_input_layout)
    TextInputLayout mobileInputLayout;
    @BindView(R.id.input_country)
    TextInputEditText inputCountry;
    @BindView(R.id.country_input_layout)
    TextInputLayout countryInputLayout;
    @BindView(R.id.signup_input_password)
    TextInputEditText signupInputPassword;
    @BindView(R.id.signup_password_layout)
    TextInputLayout signupPasswordLayout;
    @BindView(R.id.input_conf_password)
    TextInputEditText inputConfPassword;
    @BindView(R.id.conf_password_layout)
    TextInputLayout confPasswordLayout;
    @BindView(R.id.input_email)
    TextInputEditText inputEmail;
    @BindView(R.id.input_email_layout)
    TextInputLayout inputEmailLayout;
    @BindView(R.id.input_password)
    TextInputEditText inputPassword;
    @BindView(R.id.password_layout)
    TextInputLayout passwordLayout;
    @BindView(R.id.forget_layout)
    LinearLayout forgetLayout;
    @BindView(R.id.input_forget_email)
    TextInputEditText inputForgetEmail;
    @BindView(R.id.forgte_email_layout)
    TextInputLayout forgtEmailLayout;
    @BindView(R.id.forget_sumbit)
    LinearLayout forgetSumbit;
    @BindView(R.id.resend_otp)
    TextView resendOtp;

    Context context;
    MyPreferences myPreferences;
    /**
     * Holds the last logged-in email that prefills the login and forgot forms.
     */
    PreferencesNotClear preferences_not_clear;
    DBHelper db;
    /**
     * Stays the empty string when the token lookup throws.
     */
    String refreshedToken = "";

    /**
     * Called on the host activity after a successful login.
     */
    public interface interComunicat {
        void LoginNow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is kept so that replies arriving after dismiss still have a context.
        context = getActivity();
        myPreferences = new MyPreferences(context);
        preferences_not_clear = new PreferencesNotClear(context);
        db = new DBHelper(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_dialog, container, false);
        // Must run before any bound field is used below.
        ButterKnife.bind(this, view);
        try {
            // A thrown lookup is logged and leaves the token empty; the value is stored either
            // way.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        myPreferences.setPreferences(myPreferences.refreshedToken, refreshedToken);
        // Each input gets a MyTextWatcher bound to its own TextInputLayout, the same layout that
        // the checks below set errors on.
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmailLayout));
        inputPassword.addTextChangedListener(new MyTextWatcher(passwordLayout));
        inputName.addTextChangedListener(new MyTextWatcher(nameInputLayout));
        signupInputEmail.addTextChangedListener(new MyTextWatcher(emailInputLayout));
        inputMobile.addTextChangedListener(new MyTextWatcher(mobileInputLayout));
        signupInputPassword.addTextChangedListener(new MyTextWatcher(signupPasswordLayout));
        inputConfPassword.addTextChangedListener(new MyTextWatcher(confPasswordLayout));
        inputCountry.addTextChangedListener(new MyTextWatcher(countryInputLayout));
        inputForgetEmail.addTextChangedListener(new MyTextWatcher(forgtEmailLayout));
        // Prefill the remembered email from the last successful login (the password is not kept)
        try {
            // The remembered email also fills the forgot form.
            if (!preferences_not_clear.getPreferences(PreferencesNotClear.no_clear_email).equals("")) {
                inputEmail.setText(preferences_not_clear.getPreferences(PreferencesNotClear.no_clear_email));
                inputForgetEmail.setText(preferences_not_clear.getPreferences(PreferencesNotClear.no_clear_email));
                // Login writes an empty string under this key, so after a login through this
                // dialog the password field is set empty.
                inputPassword.setText(preferences_not_clear.getPreferences(PreferencesNotClear.password));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // One listener serves both terms links and passes type "1" to TandCActivity.
        View.OnClickListener openTerms = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TandCActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        };
        termCondition.setOnClickListener(openTerms);
        signupTermCondition.setOnClickListener(openTerms);

        // Showing the forgot form hides both other forms.
        loginForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signupLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);
                forgetLayout.setVisibility(View.VISIBLE);
            }
        });
        // Shared by submit and resend; both send the request for the address in the forgot form.
        // Only emptiness is checked here, not the email format.
        View.OnClickListener sendForgot = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputForgetEmail.getText().toString().equals("")) {
                    forgtEmailLayout.setError("Enter Valid Email Address");
                } else {
                    if (GlobleElement.isConnectingToInternet(context)) {
                        forgotPassword(inputForgetEmail.getText().toString());
                    } else {
                        GlobleElement.showDialog(context);
                    }
                }
            }
        };
        resendOtp.setOnClickListener(sendForgot);
        forgetSumbit.setOnClickListener(sendForgot);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Checks run in order and stop at the first failure, each setting an error on one layout.
        // They require a name of at least 3 characters, a valid email, a password of at least 4
        // characters and a matching confirmation. Country must be non-empty, and mobile must be
        // empty or at least 9 characters: "12345" fails, empty passes.
        signupSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleElement.isConnectingToInternet(context)) {
                    if (inputName.getText().toString().length() < 3) {
                        nameInputLayout.setError("Enter Your Full Name ");
                    } else if (!Validation.isValid(Validation.EMAIL, signupInputEmail.getText().toString())) {
                        emailInputLayout.setError("Enter Valid Email Address");
                    } else if (signupInputPassword.getText().toString().length() < 4) {
                        signupPasswordLayout.setError("Enter minimum 4 digit Password");
                    } else if (!inputConfPassword.getText().toString().equals("" + signupInputPassword.getText().toString())) {
                        confPasswordLayout.setError("Confirm password does not match");
                    } else if (inputCountry.getText().toString().equals("")) {
                        countryInputLayout.setError("Enter Country");
                    } else if (!inputMobile.getText().toString().equals("")
                            && inputMobile.getText().toString().length() < 9) {
                        mobileInputLayout.setError("Enter Valid Mobile No");
                    } else {
                        signUp();
                    }
                } else {
                    GlobleElement.showDialog(context);
                }
            }
        });
        loginSumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (GlobleElement.isConnectingToInternet(context)) {
                    // Login checks the email format, then a non-blank password, before any request
                    // is made.
                    if (!Validation.isValid(Validation.EMAIL, inputEmail.getText().toString())) {
                        inputEmailLayout.setError("Enter Valid Email Address");
                    } else if (!(Validation.isValid(Validation.BLANK_CHECK, inputPassword.getText().toString()))) {
                        passwordLayout.setError("Enter Password");
                    } else {
                        try {
                            // The token is read again only if the first lookup left it empty, and
                            // is stored before login reads it back from preferences.
                            if (refreshedToken.equals("")) {
                                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        myPreferences.setPreferences(myPreferences.refreshedToken, refreshedToken);
                        // The typed credentials are sent; the token reaches the request through
                        // preferences, not through this field.
                        login(inputEmail.getText().toString(), inputPassword.getText().toString());
                    }
                } else {
                    GlobleElement.showDialog(context);
                }
            }
        });
        loginSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up and login swap visibility; neither button touches the forgot form.
                signupLayout.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);
            }
        });
        loginNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginLayout.setVisibility(View.VISIBLE);
                signupLayout.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog replaces the default one. It has no title, closes on an outside touch and
        // uses the sliding animation style.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The form takes the full width once the dialog window exists.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void signUp() {
        // The spinner shows while the request runs; both callbacks hide it.
        progress.setVisibility(View.VISIBLE);
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        // Sends name, email, mobile, country and password, plus an empty last argument.
        Call<ResponseBody> call = requestInterface.signup(inputName.getText().toString(),
                signupInputEmail.getText().toString(),
                inputMobile.getText().toString(),
                inputCountry.getText().toString(),
                signupInputPassword.getText().toString(),
                "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    // On ack 1 the same email and password log in at once, so a sign-up ends the
                    // way a login does.
                    if (jsonObject.getInt("ack") == 1) {
                        login(signupInputEmail.getText().toString(), signupInputPassword.getText().toString());
                    } else {
                        Toaster.show(context, "" + jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only hides the spinner; no message is shown.
                progress.setVisibility(View.GONE);
            }
        });
    }

    public void login(String email, String password) {
        progress.setVisibility(View.VISIBLE);
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        // Sends the stored interest value and the Firebase token from preferences with the
        // credentials, plus an empty last argument.
        Call<ResponseBody> call = requestInterface.login(email, password, myPreferences.getPreferences(MyPreferences.user_intrest), myPreferences.getPreferences(MyPreferences.refreshedToken), "");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.getInt("ack") == 1) {
                        // Account fields come from result, but Trail comes from the top level of
                        // the reply. A missing key throws JSONException into the catch, which
                        // clears the stored id.
                        JSONObject object = jsonObject.getJSONObject("result");
                        myPreferences.setPreferences(myPreferences.id, "" + object.getString("id"));
                        myPreferences.setPreferences(myPreferences.paymentFlag, "" + object.getString("payment_flag"));
                        myPreferences.setPreferences(myPreferences.trial_count, "" + object.getString("trial_count"));
                        myPreferences.setPreferences(myPreferences.Trail, "" + jsonObject.getString("Trail"));
                        myPreferences.setPreferences(myPreferences.email, "" + object.getString("email"));
                        myPreferences.setPreferences(myPreferences.mobile, "" + object.getString("mobile_no"));
                        myPreferences.setPreferences(myPreferences.country, "" + object.getString("country"));
                        myPreferences.setPreferences(myPreferences.name, "" + object.getString("name"));
                        myPreferences.setPreferences(myPreferences.free_subscription, "" + object.getString("free_subscription"));
                        myPreferences.setPreferences(myPreferences.unique_id, "" + object.getString("unique_id"));

                        // The email goes to the store that prefills the forms, and the password
                        // kept there is set empty.
                        preferences_not_clear.setPreferences(preferences_not_clear.no_clear_email,
                                "" + object.getString("email"));
                        preferences_not_clear.setPreferences(preferences_not_clear.password, "");
                        Toaster.show(context, "" + jsonObject.getString("ack_msg"), false, Toaster.SUCCESS);
                        try {
                            Calendar c = Calendar.getInstance();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String strDate = dateFormat.format(c.getTime());
                            // Timestamp format is yyyy-MM-dd HH:mm:ss. A failed log write is only
                            // printed and does not stop the login.
                            db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "login", strDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Allowing state loss lets the dialog close even when the reply arrives
                        // after the host has saved its state.
                        dismissAllowingStateLoss();
                        // The host is told only if it implements interComunicat; the stored login
                        // stands either way.
                        if (context instanceof interComunicat) {
                            ((interComunicat) context).LoginNow();
                        }
                    } else {
                        Toaster.show(context, "" + jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Any failure while reading the reply clears the stored id, so the user counts
                    // as logged out; fields stored before the failure stay.
                    myPreferences.setPreferences(myPreferences.id, "");
                    Log.e("error==>>>", "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // A network failure also clears the stored id.
                myPreferences.setPreferences(myPreferences.id, "");
            }
        });
    }

    public void forgotPassword(String email) {
        progress.setVisibility(View.VISIBLE);
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.forgotPassword(email);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                try {
                    String responseString = response.body().string();
                    JSONObject jsonObject = new JSONObject(responseString);
                    // On ack 1 the forgot form closes and login shows.
                    if (jsonObject.getInt("ack") == 1) {
                        forgetLayout.setVisibility(View.GONE);
                        loginLayout.setVisibility(View.VISIBLE);
                        // The login email field takes the address just sent.
                        inputEmail.setText(email);
                        Toaster.show(context, "" + jsonObject.getString("ack_msg"), false, Toaster.SUCCESS);
                    } else {
                        Toaster.show(context, "" + jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e("error==>>>", "" + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
            }
        });
    }
}
