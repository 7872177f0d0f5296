/*
 * Runs a two-step email check in a dialog fragment: it first asks the server to send a one-time
 * code to the entered address, then sends that code back to be checked. onCreate builds the two
 * preference stores, and onCreateView binds the views, prefills the email from PreferencesNotClear
 * and wires the buttons. The otp_sent flag decides whether the submit button calls
 * findEmailAccount or checkEmailSecurity. Both requests carry the user id from MyPreferences and
 * report their result through a toast and the msg text. On a successful check the dialog dismisses
 * itself and calls otpverify on the host activity, which must implement intercomunication.
 */
package com.talvovik.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talvovik.R;
import com.talvovik.custom.MyTextWatcher;
import com.talvovik.custom.Toaster;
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

public class OtpDialog extends DialogFragment {
    /**
     * ButterKnife.bind in onCreateView fills these view fields, and they are null before it runs,
     * so no code here may touch them earlier.
     */
    @BindView(R.id.img_close)
    ImageView Close;

    @BindView(R.id.progress)
    ProgressBar progress;
    @BindView(R.id.input_email)
    TextInputEditText inputEmail;
    @BindView(R.id.input_email_layout)
    TextInputLayout inputEmailLayout;
    @BindView(R.id.input_otp)
    TextInputEditText inputOtp;
    @BindView(R.id.otp_layout)
    TextInputLayout otpLayout;
    @BindView(R.id.sumbit)
    LinearLayout sumbit;
    @BindView(R.id.resend_otp)
    TextView resendOtp;
    @BindView(R.id.submit_txt)
    TextView submitTxt;
    @BindView(R.id.msg)
    TextView msg;
    /**
     * Taken from getActivity in onCreate. The failure toasts use it rather than calling
     * getActivity again.
     */
    Context context;
    MyPreferences myPreferences;
    PreferencesNotClear preferencesNotClear;



    /**
     * Starts false; verify_email sets it true on ack 1 and false on any other ack, so the submit
     * button verifies only while the OTP field is shown.
     */
    boolean otp_sent = false;

    public static OtpDialog newInstance(Context context, String titleString) {
        return new OtpDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both preference objects exist by the time
        // onCreateView prefills the email field.
        context = getActivity();
        myPreferences = new MyPreferences(context);
        preferencesNotClear = new PreferencesNotClear(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.otp_dialog, container, false);
        ButterKnife.bind(this, view);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The address is prefilled from PreferencesNotClear rather than MyPreferences, and the
        // user can still edit it before sending.
        inputEmail.setText(preferencesNotClear.getPreferences(PreferencesNotClear.no_clear_email));
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected. Any other text, including spaces alone, is sent
                // to the server as typed.
                if (inputEmail.getText().toString().equals("")) {
                    inputEmailLayout.setError("Enter valid Email Address");
                } else if (GlobleElement.isConnectingToInternet(getActivity())) {
                    // Passing "resend" makes a successful reply grey out and disable this link.
                    // Nothing here enables it again, so after one successful resend the link stays
                    // off for the life of this view.
                    findEmailAccount("resend");
                } else {
                    GlobleElement.showDialog(getActivity());
                }
            }

        });
        inputEmail.addTextChangedListener(new MyTextWatcher(inputEmailLayout));
        inputOtp.addTextChangedListener(new MyTextWatcher(otpLayout));

        // The checks run in this order: an empty email first, then the code stage. Example: with
        // otp_sent false and an email entered, a tap requests a code. After an ack of 1, a tap
        // with an empty code shows "Enter OTP", and a tap with a code entered runs
        // checkEmailSecurity.
        sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputEmail.getText().toString().equals("")) {
                    inputEmailLayout.setError("Enter valid Email Address");
                } else if (otp_sent && inputOtp.getText().toString().equals("")) {
                    otpLayout.setError("Enter OTP");
                } else if (otp_sent) {
                    // Without a connection no request is made. GlobleElement.showDialog runs
                    // instead and otp_sent is left unchanged.
                    if (GlobleElement.isConnectingToInternet(getActivity())) {
                        checkEmailSecurity();
                    } else {
                        GlobleElement.showDialog(getActivity());
                    }

                } else {
                    if (GlobleElement.isConnectingToInternet(getActivity())) {
                        findEmailAccount("");
                    } else {
                        GlobleElement.showDialog(getActivity());
                    }
                }
            }

        });
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog whose window wraps its content in both directions and uses the
        // SlidingDialogAnimation style for its window animations.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.otp_dialog, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(v);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow()
                .setTitleColor(getResources().getColor(R.color.white));
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        dialog.getWindow().setLayout(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
    /**
     * The host activity must implement this. After a successful check, checkEmailSecurity casts
     * getActivity to it. If the host does not implement it, the cast throws into that method's
     * catch, which shows the generic error toast after the dialog has already been dismissed.
     */
    public interface intercomunication {
        void otpverify();
    }

    /**
     * Asks verify_email to send a code to the typed address for the stored user id. A
     * resend_or_not value of "resend" also disables the resend link on success. The reply arrives
     * later in the callback, so the progress bar stays visible until onResponse or onFailure hides
     * it.
     */
    private void findEmailAccount(String resend_or_not) {
        try {
            progress.setVisibility(View.VISIBLE);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            request.verify_email(myPreferences.getPreferences(MyPreferences.id), inputEmail.getText().toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        // response.body() is null when the server answers with an error status.
                        // That case, unparsable JSON, or a missing ack or ack_msg key all end in
                        // the catch below, which records the error in Crashlytics, shows a generic
                        // toast and leaves otp_sent as it was.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("ack") == 1) {
                            if (resend_or_not.equals("resend")) {
                                resendOtp.setEnabled(false);
                                resendOtp.setTextColor(getResources().getColor(R.color.gray));
                            }
                            // Setting the flag and showing otpLayout together switches the next
                            // submit tap to verification, with the label changed to "Verify Now".
                            otp_sent = true;
                            otpLayout.setVisibility(View.VISIBLE);
                            submitTxt.setText("Verify Now");
                            Toaster.show(getActivity(), jsonObject.getString("ack_msg"), true, Toaster.SUCCESS);
                            msg.setTextColor(getActivity().getResources().getColor(R.color.green));
                            msg.setText(jsonObject.getString("ack_msg"));

                        } else {
                            // Any ack other than 1 returns the dialog to the sending stage and
                            // hides the code field, even if a code was sent earlier.
                            otp_sent = false;
                            otpLayout.setVisibility(View.GONE);
                            submitTxt.setText("Send");
                            Toaster.show(getActivity(), jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                            msg.setTextColor(getActivity().getResources().getColor(R.color.red));
                            msg.setText(jsonObject.getString("ack_msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toaster.show(context, "Something went wrong", false, Toaster.DANGER);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure hides the progress bar and says so. msg, otp_sent and
                    // the button text stay as they were.
                    progress.setVisibility(View.GONE);
                    System.out.print("error" + t.getMessage());
                    Toaster.show(context, "Something went wrong", false, Toaster.DANGER);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the stored user id, the typed email and the typed code to check_otp. The outcome is
     * shown in msg and a toast, and on an ack of 1 the dialog closes.
     */
    private void checkEmailSecurity() {
        try {
            progress.setVisibility(View.VISIBLE);
            RequestInterface request = RetrofitClient.getClient().create(RequestInterface.class);
            request.check_otp(myPreferences.getPreferences(MyPreferences.id), inputEmail.getText().toString(), inputOtp.getText().toString()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        progress.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getInt("ack") == 1) {
                            Toaster.show(getActivity(), jsonObject.getString("ack_msg"), false, Toaster.SUCCESS);
                            msg.setTextColor(getActivity().getResources().getColor(R.color.green));
                            msg.setText(jsonObject.getString("ack_msg"));
                            // When the server sets islogout to "1", MyPreferences is cleared
                            // before the host is told. A missing islogout key throws into the
                            // catch after the success message is already shown, and the dialog
                            // then stays open.
                            if (jsonObject.getString("islogout").equals("1")) {
                                myPreferences.clearPreferences();
                            }
                            // dismiss is requested before otpverify runs on the host.
                            OtpDialog.this.dismiss();
                            ((OtpDialog.intercomunication) getActivity()).otpverify();
                        } else {
                            Toaster.show(getActivity(), jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                            msg.setTextColor(getActivity().getResources().getColor(R.color.red));
                            msg.setText(jsonObject.getString("ack_msg"));
                        }

                        // This flag is read after either outcome. A failed check with the flag at
                        // "1" therefore disables and greys the resend link while the code field
                        // stays usable. A missing key throws into the catch.
                        if (jsonObject.getString("otp_wrong_count_flag").equals("1")) {
                            resendOtp.setEnabled(false);
                            resendOtp.setTextColor(getResources().getColor(R.color.gray));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Toaster.show(context, "Something went wrong", false, Toaster.DANGER);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // As in findEmailAccount, a transport failure leaves msg, otp_sent and the
                    // resend link as they were.
                    progress.setVisibility(View.GONE);
                    System.out.print("error" + t.getMessage());
                    Toaster.show(context, "Something went wrong", false, Toaster.DANGER);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
