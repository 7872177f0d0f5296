/*
 * Runs the settings screen: account and plan details, social and store links, password change, and
 * login or logout. onCreate binds the views, picks the subscription label and the logged-in or
 * logged-out layout from MyPreferences, and attaches every click handler. Each resume calls
 * UserData, which fills the link fields and account and plan texts that the link handlers later
 * read; until it answers, those handlers show an error toast. Logout writes a "logout" row through
 * DBHelper, snapshots the stack log and playlist count into fields, then updateUserStackLog
 * uploads them. Whether the upload succeeds or fails, it clears preferences and restarts
 * DashboardActivity as a fresh task.
 */
package com.talvovik;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Dialog.LoginDialog;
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

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends AppCompatActivity  implements LoginDialog.interComunicat {

    /**
     * Local database used to append the logout log row, read the stack log and playlist count, and
     * delete the stack_log table after an accepted upload.
     */
    DBHelper db;

    @BindView(R.id.my_account)
    LinearLayout myAccount;

    @BindView(R.id.my_account_detail)
    LinearLayout myAccountDetail;


    @BindView(R.id.my_plan)
    LinearLayout myPlan;

    @BindView(R.id.my_plan_detail)
    LinearLayout myPlanDetail;

    @BindView(R.id.email)
    TextView email;

    @BindView(R.id.mobile_no)
    TextView mobileNo;

    @BindView(R.id.name)
    TextView name;

    @BindView(R.id.country)
    TextView country;


    @BindView(R.id.share_app)
    LinearLayout share_app;

    @BindView(R.id.rate_us)
    LinearLayout rate_us;

    @BindView(R.id.btn_change_password)
    Button btnChangePassword;

    @BindView(R.id.change_password_arrow)
    ImageView changePasswordArrow;

    @BindView(R.id.change_password_layout_detail)
    LinearLayout changePasswordLayoutDetail;

    @BindView(R.id.change_password_layout)
    LinearLayout changePasswordLayout;

    @BindView(R.id.logout_layout)
    LinearLayout logout;


    @BindView(R.id.input_conform_password)
    TextInputEditText inputConformPassword;

    @BindView(R.id.input_conform_password_layout)
    TextInputLayout inputConformPasswordLayout;

    @BindView(R.id.input_new_password)
    TextInputEditText inputNewPassword;

    @BindView(R.id.input_new_password_layout)
    TextInputLayout inputNewPasswordLayout;

    @BindView(R.id.input_old_password)
    TextInputEditText inputOldPassword;

    @BindView(R.id.input_old_password_layout)
    TextInputLayout inputOldPasswordLayout;

    @BindView(R.id.subscription)
    TextView subscription;


    @BindView(R.id.start_date)
    TextView startDate;

    @BindView(R.id.end_date)
    TextView endDate;

    @BindView(R.id.app_version)
    TextView app_version;

    @BindView(R.id.about_us_layout)
    LinearLayout about_us_layout;

    @BindView(R.id.tandc_layout)
    LinearLayout tandc_layout;

    @BindView(R.id.contact_us_layout)
    LinearLayout contact_us_layout;

    @BindView(R.id.app_version_layout)
    LinearLayout app_version_layout;

    @BindView(R.id.plan_name)
    TextView planName;

    @BindView(R.id.my_account_arrow)
    ImageView myAccountArrow;

    @BindView(R.id.my_plan_arrow)
    ImageView myPlanArrow;

    @BindView(R.id.logout_txt)
    TextView logout_txt;

    @BindView(R.id.youtube)
    ImageView youtube;

    @BindView(R.id.email_icon)
    ImageView email_icon;


    @BindView(R.id.linkedin)
    ImageView linkedin;

    @BindView(R.id.insta)
    ImageView insta;

    String app_youtube="";
    String app_instagram="";
    String app_linkedin="";
    /**
     * Unlike the three web links, this value is used exactly as received, with no scheme added.
     */
    String email_link="";

    Switch theam;

    /**
     * Session store: its id decides the logged-in layout, and it is wiped by clearPreferences on
     * logout or on an ack of 2 from UserData.
     */
    MyPreferences myPreferences;
    /**
     * Second store that the clearPreferences calls here don't touch; changePassword blanks only
     * its password entry.
     */
    PreferencesNotClear preferencesNotClear;
    /**
     * Snapshot taken in the logout YES handler just before updateUserStackLog sends it; if reading
     * the database throws, the earlier values are sent (null and 0 if never read).
     */
    JSONArray stack_data;
    int play_list_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView and come before any bound view is used, or every @BindView
        // field is still null.
        ButterKnife.bind(this);
        getSupportActionBar().setTitle("Manage Account");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myPreferences = new MyPreferences(this);
        db = new DBHelper(this);
        preferencesNotClear = new PreferencesNotClear(this);

        // Each watcher is handed the layout whose error the change-password checks below set.
        inputNewPassword.addTextChangedListener(new MyTextWatcher(inputNewPasswordLayout));
        inputOldPassword.addTextChangedListener(new MyTextWatcher(inputOldPasswordLayout));
        inputConformPassword.addTextChangedListener(new MyTextWatcher(inputConformPasswordLayout));
        // The same literal "1.4" is sent as the version in updateUserStackLog, so both must change
        // together.
        app_version.setText("1.4");
        // Three-way label: paymentFlag "1" gives white "My Subscription"; otherwise expiry_flag
        // "1" gives red "Subscription Expired"; otherwise it is the accent-coloured "Subscribe
        // Now".
        if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
            subscription.setText("My Subscription");
            subscription.setTextColor(getColor(R.color.white));
        } else {
            if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                subscription.setText("Subscription Expired");
                subscription.setTextColor(getColor(R.color.red));
            } else {
                subscription.setText("Subscribe Now");
                subscription.setTextColor(getColor(R.color.colorAccent));
            }
        }

        // An empty id means nobody is logged in, so the account, plan and password rows are
        // hidden. The button text becomes "Login", and the logout handler branches on that exact
        // text. LoginNow repeats this block after a login.
        if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
            myAccount.setVisibility(View.GONE);
            myPlan.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            logout_txt.setText("Login");
        } else {
            myAccount.setVisibility(View.VISIBLE);
            myPlan.setVisibility(View.VISIBLE);
            changePasswordLayout.setVisibility(View.VISIBLE);
            logout_txt.setText("Logout");

        }

        // Expand or collapse toggle: visibility decides the new state, and the arrow icon is
        // swapped to match; the plan and password rows use the same pattern.
        myAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myAccountDetail.getVisibility() == View.VISIBLE) {
                    myAccountDetail.setVisibility(View.GONE);
                    myAccountArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_keyboard_arrow_right_24));
                } else {
                    myAccountDetail.setVisibility(View.VISIBLE);
                    myAccountArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
                }
            }
        });


        rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this package's page through the market: scheme; if no installed app
                // handles it, startActivity throws ActivityNotFoundException and a toast is shown
                // instead.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SettingActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });

        //share app
        share_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String shareText = "";
                    // The link uses the fixed string "com.talvovik", not getPackageName(). Any
                    // exception from building or starting the chooser is swallowed without
                    // feedback.
                    shareText = shareText + "https://play.google.com/store/apps/details?id=" + "com.talvovik" + "\n\n";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    startActivity(Intent.createChooser(sendIntent, ""));
                } catch (Exception e) {

                }
            }
        });

        youtube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!app_youtube.equals("")) {
                        if (!app_youtube.startsWith("http://") && !app_youtube.startsWith("https://")){
                            app_youtube = "http://" + app_youtube;
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(app_youtube));
                        startActivity(browserIntent);
                    } else {
                        Toaster.show(SettingActivity.this, "Something went wrong", false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        email_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!email_link.equals("")) {
                    // ACTION_SENDTO only matches mail apps when the URI carries a mailto scheme,
                    // so the server must send a full URI; no try/catch wraps this handler.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email_link));
                    startActivity(Intent.createChooser(emailIntent, ""));
                } else {
                    Toaster.show(SettingActivity.this, "Something went wrong", false, Toaster.DANGER);
                }
            }
        });

        linkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!app_linkedin.equals("")) {
                        // Same scheme-prefix rule as the app_youtube handler.
                        if (!app_linkedin.startsWith("http://") && !app_linkedin.startsWith("https://"))
                            app_linkedin = "http://" + app_linkedin;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(app_linkedin));
                        startActivity(browserIntent);
                    } else {
                        Toaster.show(SettingActivity.this, "Something went wrong", false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        insta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!app_instagram.equals("")) {
                        // Same scheme-prefix rule as the app_youtube handler.
                        if (!app_instagram.startsWith("http://") && !app_instagram.startsWith("https://"))
                            app_instagram = "http://" + app_instagram;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(app_instagram));
                        startActivity(browserIntent);
                    } else {
                        Toaster.show(SettingActivity.this, "Something went wrong", false, Toaster.DANGER);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        about_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // About and terms open the same activity; the "type" extra, "2" here and "1" for
                // terms, tells them apart.
                Intent i = new Intent(SettingActivity.this, TandCActivity.class);
                i.putExtra("type", "2");
                startActivity(i);
            }
        });
        tandc_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, TandCActivity.class);
                i.putExtra("type", "1");
                startActivity(i);
            }
        });

        contact_us_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, ContactUsActivity.class);
                // A "type" of "3" is passed here too, into a separate activity.
                i.putExtra("type", "3");
                startActivity(i);

            }
        });


        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and only the first failure sets an error. Old and confirm
                // fail only when exactly empty, while the new password goes through
                // Validation.BLANK_CHECK. For example, old "a", new "b", confirm "c" passes the
                // blank checks and stops at "Password Do Not Match".
                if (inputOldPassword.getText().toString().equals("")) {
                    inputOldPasswordLayout.setError("Enter old Password");
                } else if (!Validation.isValid(Validation.BLANK_CHECK, inputNewPassword.getText().toString())) {
                    inputNewPasswordLayout.setError("Enter New Password");
                } else if (inputConformPassword.getText().toString().equals("")) {
                    inputConformPasswordLayout.setError("Enter Confirm Password");
                } else if (!inputConformPassword.getText().toString().equals(inputNewPassword.getText().toString())) {
                    inputConformPasswordLayout.setError("Password Do Not Match");
                } else {

                    if (GlobleElement.isConnectingToInternet(SettingActivity.this)) {
                        // The account is identified by the stored email; note the argument order
                        // is new password before old, matching changePassword's signature.
                        changePassword(myPreferences.getPreferences(MyPreferences.email), inputNewPassword.getText().toString(), inputOldPassword.getText().toString());
                    } else {
                        GlobleElement.showDialog(SettingActivity.this);
                    }
                }
            }
        });

        myPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paid users toggle the plan details. Everyone else is sent to PayNowActivity, and
                // the expired and not-expired branches do the same thing.
                if (myPreferences.getPreferences(MyPreferences.paymentFlag).equals("1")) {
                    if (myPlanDetail.getVisibility() == View.VISIBLE) {
                        myPlanDetail.setVisibility(View.GONE);
                        myPlanArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_keyboard_arrow_right_24));
                    } else {
                        myPlanDetail.setVisibility(View.VISIBLE);
                        myPlanArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
                    }
                } else {
                    if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
                        Intent intent = new Intent(SettingActivity.this, PayNowActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SettingActivity.this, PayNowActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (changePasswordLayoutDetail.getVisibility() == View.VISIBLE) {
                    changePasswordLayoutDetail.setVisibility(View.GONE);
                    changePasswordArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_baseline_keyboard_arrow_right_24));
                } else {
                    changePasswordLayoutDetail.setVisibility(View.VISIBLE);
                    changePasswordArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_keyboard_arrow_down_white_24dp));
                }
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label set by onCreate or LoginNow decides the action: "Login" opens
                // LoginDialog, which reports back through LoginNow; any other text starts the
                // logout confirmation.
                if (logout_txt.getText().toString().equals("Login")) {

                    LoginDialog dialog = new LoginDialog();
                    dialog.show(getSupportFragmentManager(), "");

                } else {
                    // Connectivity is checked here before the dialog and again inside YES, because
                    // the connection may drop while the dialog is open.
                    if (GlobleElement.isConnectingToInternet(SettingActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                        builder.setTitle("Logout...");
                        builder.setMessage("Are you sure you want to logout?");
                        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The local timestamp is formatted as "yyyy-MM-dd HH:mm:ss"
                                    // for the log row. A failure here is only printed, so logout
                                    // still reads the log and goes on.
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String formattedDate = df.format(c.getTime());

                                    db.add_stack_log(myPreferences.getPreferences(MyPreferences.id), "logout", formattedDate);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Reading the log after the insert puts the new "logout" row
                                    // into the snapshot that updateUserStackLog uploads.
                                    stack_data = db.get_stack_log();
                                    play_list_count = db.getPlaylistCount();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // If offline at this point, only the dialog is shown: preferences
                                // stay intact and the user remains logged in, although the logout
                                // row is already in the table.
                                if (GlobleElement.isConnectingToInternet(SettingActivity.this)) {
                                    updateUserStackLog();
                                } else {
                                    GlobleElement.showDialog(SettingActivity.this);
                                }
                            }
                        });
                        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the dialog without touching the session.
                                dialog.cancel();
                            }
                        });

                        builder.show();
                    } else {
                        GlobleElement.showDialog(SettingActivity.this);
                    }
                }
            }
        });


    }

    /**
     * Runs on every resume, including returns from PayNowActivity or the info screens, so links
     * and plan texts refresh each time; offline, the dialog appears on every resume.
     */
    @Override
    protected void onPostResume() {
        if (GlobleElement.isConnectingToInternet(this)) {
            UserData();
        } else {
            GlobleElement.showDialog(this);
        }
        super.onPostResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow just finishes this activity; super is still called for other
        // items.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void changePassword(String email, String new_pass, String current_pass) {
        try {
            // Cancelable, so the user can dismiss it early; both callbacks dismiss it again,
            // captured as an effectively final local.
            ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle("Please Wait");
            pd.setMessage("Loading");
            pd.setCancelable(true);
            pd.show();
            RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
            // The request carries the email, new password and current password in that order.
            Call<ResponseBody> call = requestInterface.changePassword(email, new_pass, current_pass);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        pd.dismiss();
                        // A non-2xx response has a null body(), so this throws and ends in the
                        // catch with the generic toast.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        int ack = jsonObject.getInt("ack");
                        // An ack of 1 shows the server message, blanks the saved password in
                        // preferencesNotClear and clears all three fields. An ack of 2 and any
                        // other value both show the server message as an error.
                        if (ack == 1) {
                            Toaster.show(SettingActivity.this, jsonObject.getString("ack_msg"), false, Toaster.SUCCESS);
                            preferencesNotClear.setPreferences(MyPreferences.password, "");
                            inputNewPassword.setText("");
                            inputOldPassword.setText("");
                            inputConformPassword.setText("");
                        } else if (ack == 2) {
                            Toaster.show(SettingActivity.this, jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                        } else {
                            Toaster.show(SettingActivity.this, jsonObject.getString("ack_msg"), false, Toaster.DANGER);
                        }

                    } catch (Exception e) {
                        // Parse errors and missing keys are reported to Crashlytics before the
                        // generic toast.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        Toaster.show(SettingActivity.this, "Something went wrong", false, Toaster.DANGER);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failure: the dialog closes and only a generic toast is
                    // shown.
                    pd.dismiss();
                    System.out.print("error" + t.getMessage());
                    Toaster.show(SettingActivity.this, "Something went wrong", false, Toaster.DANGER);
                }
            });
        } catch (Exception e) {
            // Catches only errors thrown while building or queuing the call, not those raised
            // later in the callbacks.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user record plus the app link values; onPostResume calls it on every resume and
     * LoginNow after a login.
     */
    public void UserData() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Loading");
        pd.setCancelable(true);
        pd.show();
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        // Sent even when logged out, with the id then being an empty string.
        Call<ResponseBody> call = requestInterface.getDataofUser(myPreferences.getPreferences(MyPreferences.id),
                myPreferences.getPreferences(MyPreferences.unique_id));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                pd.dismiss();

                try {
                    // Links and account texts are set before ack is checked, so they fill on any
                    // ack; a missing key throws JSONException and skips everything after it.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    app_instagram = "" + jsonObject.getString("app_instagram");
                    app_youtube = "" + jsonObject.getString("app_youtube");
                    app_linkedin = "" + jsonObject.getString("app_linkedin");
                    email_link = "" + jsonObject.getString("app_email");

                    // Account texts come from local preferences, not from this response.
                    email.setText("" + myPreferences.getPreferences(MyPreferences.email));
                    mobileNo.setText("" + myPreferences.getPreferences(MyPreferences.mobile));
                    name.setText("" + myPreferences.getPreferences(MyPreferences.name));
                    country.setText("" + myPreferences.getPreferences(MyPreferences.country));

                    if (jsonObject.getInt("ack") == 1) {

                        // "result" holds the array as a string, so it is parsed a second time.
                        // Each entry with a non-empty plan_start_date overwrites the texts, so the
                        // last one wins. For example, with entries A (start "") and B (start set),
                        // B is shown.
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("result"));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            if (!jsonObject1.getString("plan_start_date").equals("")) {
                                planName.setText("" + jsonObject1.getString("plan_name"));
                                startDate.setText("" + jsonObject1.getString("plan_start_date"));
                                endDate.setText("" + jsonObject1.getString("plan_end_date"));
                            }
                        }

                    } else if (jsonObject.getInt("ack") == 2) {

                        // Only the stored session is cleared here; the visibility and label set in
                        // onCreate are not recomputed in this callback.
                        myPreferences.clearPreferences();

                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure only closes the dialog, leaving the link fields as they were; empty
                // fields make the link handlers show their error toast.
                pd.dismiss();
            }
        });
    }


    /**
     * Sends the logout snapshot; every outcome ends the session and returns to DashboardActivity.
     */
    public void updateUserStackLog() {
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        // Sends the user id, the playlist count converted to a string, the fixed version "1.4" and
        // the stack_data array.
        Call<ResponseBody> call = requestInterface.update_user_stack_log(myPreferences.getPreferences(MyPreferences.id),
                play_list_count + "", "1.4", stack_data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Only an ack of 1 deletes the uploaded rows; any other ack keeps them and
                    // logout still proceeds.
                    if (jsonObject.getInt("ack") == 1) {
                        db.DeleteTable(DBHelper.stack_log);
                    }

                    myPreferences.clearPreferences();
                    Intent intent = new Intent(SettingActivity.this, DashboardActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity and the whole back
                    // stack, so back cannot return to the logged-in screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    // Routing parse errors into onFailure gives a malformed or null body the same
                    // logout path as a network failure.
                    onFailure(call, e);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The log rows stay in the table for a later upload; the logout itself goes on.
                myPreferences.clearPreferences();
                Intent intent = new Intent(SettingActivity.this, DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
    }



    /**
     * LoginDialog callback after a login attempt: it recomputes the logged-in layout from the
     * stored id and reloads user data.
     */
    @Override
    public void LoginNow() {
        // Offline, the layout is left as it was and only the dialog is shown.
        if (GlobleElement.isConnectingToInternet(this)) {
            if (myPreferences.getPreferences(MyPreferences.id).equals("")) {
                myAccount.setVisibility(View.GONE);
                myPlan.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.GONE);
                logout_txt.setText("Login");
            } else {
                myAccount.setVisibility(View.VISIBLE);
                myPlan.setVisibility(View.VISIBLE);
                changePasswordLayout.setVisibility(View.VISIBLE);
                logout_txt.setText("Logout");
            }

            // Reloads links and plan texts so the newly logged-in account is shown without leaving
            // the screen.
            UserData();
        } else {
            GlobleElement.showDialog(this);
        }
    }

    /**
     * Queries the pro-version status for the stored id and adjusts the plan row from the answer.
     */
    private void getData() {
        try {
            RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
            Call<ResponseBody> call = requestInterface.pro_version_or_not(myPreferences.getPreferences(MyPreferences.id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String jsonpResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonpResponse);
                        // Only an ack of 1 changes anything. A flag of "1" makes the plan row
                        // clickable. Any other flag makes it unclickable and replaces the
                        // subscription label with the HTML message in accent colour.
                        if (jsonObject.getInt("ack") == 1) {
                            if (jsonObject.getString("proversion_flag").equals("1")) {
                                myPlan.setClickable(true);
                            } else {
                                myPlan.setClickable(false);
                                subscription.setText(GlobleElement.fromHtml(jsonObject.getString("proversion_msg")));
                                subscription.setTextColor(getColor(R.color.colorAccent));
                            }
                        }
                    } catch (Exception e) {
                        // Errors are only printed; the plan row and label keep their previous
                        // state.
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Failure is only printed to standard output, with no user feedback.
                    System.out.print("error" + t.getMessage());

                }


            });
        } catch (Exception e) {
            // Catches only errors thrown while building or queuing the call.
            e.printStackTrace();
        }
    }


}
