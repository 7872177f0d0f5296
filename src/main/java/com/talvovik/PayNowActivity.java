/*
 * Lets a user buy a subscription plan: on open it asks the server whether this account may use the
 * payment section, then the user picks a currency type (INR or USD), which loads that type's plans
 * into a horizontal list. Tapping a plan fills the price summary through selectedPayment, and the
 * Pay button, after an optional terms dialog, opens a Razorpay checkout. A successful checkout is
 * reported to the server by addPaymentPaypal, which stores the paid state and end date in
 * preferences and moves to SuccessActivity. The shared fields country_type_id, plan_id,
 * pay_now_data, tc and tc_msg carry choices between these steps, so a currency must be picked,
 * then a plan, before paying.
 */
package com.talvovik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvovik.Adapter.GeneralAdapter;
import com.talvovik.Adapter.PaymentListAdapter;
import com.talvovik.Model.GeneralModel;
import com.talvovik.custom.FontSource;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PayNowActivity extends AppCompatActivity implements PaymentListAdapter.InterfaceCommunicator, PaymentResultWithDataListener {
    /**
     * tc and tc_msg are set from the last successful getPlan response; tc of "1" makes Pay show
     * the terms dialog with tc_msg rendered as HTML.
     */
    String plan = "", tc = "", tc_msg = "";
    AlertDialog buildInfosDialog;
    TextView plan_name, old_amount, discount_amount, final_amount, currency;
    TextView inr, usd;
    Button payNow;
    RecyclerView recyclerView;
    ArrayList<GeneralModel> data = new ArrayList<>();
    GeneralAdapter adapter;
    /**
     * Plans of the currently selected currency type, cleared and refilled by each getPlan response
     * with ack 1.
     */
    ArrayList<GeneralModel> payment_data = new ArrayList<>();
    /**
     * The plan last tapped in the list; startPayment and onPaymentSuccess read its name, amount,
     * currency and id from here.
     */
    GeneralModel pay_now_data;
    CardView order_history;
    LinearLayout plan_layout, trial_account_layout, paymment_layout;
    WebView msg_trail_account;
    MyPreferences myPreferences;
    /**
     * country_type_id is "1" after the INR button and "2" after the USD button, empty until one is
     * tapped; plan_id is the tapped plan's id and is reset to empty whenever the currency changes,
     * forcing a new plan choice.
     */
    String country_type_id = "", plan_id = "";
    TextView subscrib_title;
    /**
     * These five views are filled by ButterKnife.bind in onCreate rather than by findViewById.
     */
    @BindView(R.id.taril_text) TextView tarilText;
    @BindView(R.id.close) ImageView close;
    @BindView(R.id.steps_offline) TextView stepsOffline;
    @BindView(R.id.offline_text) TextView offlineText;
    @BindView(R.id.offline_card) LinearLayout offlineCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_now);
        // Must follow setContentView, since the binding looks the annotated views up in the
        // inflated layout.
        ButterKnife.bind(this);
        myPreferences = new MyPreferences(this);
        inr = findViewById(R.id.inr);
        usd = findViewById(R.id.usd);
        currency = findViewById(R.id.currency);
       payNow = findViewById(R.id.pay_now);
        plan_name = findViewById(R.id.plan);
        old_amount = findViewById(R.id.old_amount);
        discount_amount = findViewById(R.id.discount_amount);
        final_amount = findViewById(R.id.final_amount);
        recyclerView = findViewById(R.id.recycleview);
        order_history = findViewById(R.id.order_history);
        plan_layout = findViewById(R.id.plan_layout);
        trial_account_layout = findViewById(R.id.trail_account_layout);
        paymment_layout = findViewById(R.id.paymment_layout);
        msg_trail_account = findViewById(R.id.msg_trail_account);
        subscrib_title = findViewById(R.id.subscrib_title);
        // Stays hidden until getData finds the account not eligible and has a message to show.
        trial_account_layout.setVisibility(View.GONE);

        // getData is only attempted with a connection; otherwise the no-connection dialog shows
        // and the payment layouts keep their layout defaults.
        if(GlobleElement.isConnectingToInternet(PayNowActivity.this))
        {
            getData();
        }else {
            GlobleElement.showDialog(this);
        }
        // An expiry_flag of "1" marks a lapsed subscription; any other value gets the generic
        // prompt.
        if(myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
            tarilText.setText("Subscription Expired");
        }else {
            tarilText.setText("Use this features by subscribing pro version");
        }

        payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, currency type first and then plan, so a user who switched
                // currency (which clears plan_id) is asked to pick a plan again.
                if (country_type_id.equals("")) {
                    Toast.makeText(PayNowActivity.this, "Please Select Payment Type", Toast.LENGTH_SHORT).show();
                }
                else if (plan_id.equals("")) {
                    Toast.makeText(PayNowActivity.this, "Please Select Your Subscription", Toast.LENGTH_SHORT).show();
                } else {
                    // With tc "1" the checkout only starts from the dialog's agree button;
                    // otherwise it starts straight away.
                    if (tc.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PayNowActivity.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View alertLayout = inflater.inflate(R.layout.dialog_terms, null);
                        builder.setView(alertLayout);
                        Button button = alertLayout.findViewById(R.id.aggre);
                        TextView text = alertLayout.findViewById(R.id.text1);
                        ImageView close = alertLayout.findViewById(R.id.close);
                        text.setTypeface(FontSource.process(PayNowActivity.this, R.raw.roboto_medium));
                        // The two-argument Html.fromHtml exists from API 24 (N); older versions
                        // use the one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            text.setText(Html.fromHtml(tc_msg, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            text.setText(Html.fromHtml(tc_msg));
                        }
                        button.setTypeface(FontSource.process(PayNowActivity.this, R.raw.roboto_medium));
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The terms dialog is closed before checkout, and connectivity is
                                // checked again at the moment of agreeing.
                                buildInfosDialog.dismiss();
                                if (GlobleElement.isConnectingToInternet(PayNowActivity.this)) {
                                    startPayment();
                                } else {
                                    GlobleElement.showDialog(PayNowActivity.this);
                                }
                            }
                        });
                        // Errors creating or showing the dialog are sent to Crashlytics and the
                        // click goes no further.
                        try {
                            buildInfosDialog = builder.create();
                            buildInfosDialog.setCancelable(true);
                            buildInfosDialog.show();
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    buildInfosDialog.dismiss();
                                }
                            });

                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);

                            e.printStackTrace();
                        }
                    } else {
                        // Closes a terms dialog left from an earlier click before paying directly.
                        if (buildInfosDialog != null) {
                            buildInfosDialog.dismiss();
                        }
                        if (GlobleElement.isConnectingToInternet(PayNowActivity.this)) {
                            startPayment();
                        } else {
                            GlobleElement.showDialog(PayNowActivity.this);
                        }
                    }
                }
            }
        });
        inr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the previously selected button is reset, so switching from USD restores
                // USD's default look; then plan_id and the price card are cleared and plans for
                // type "1" are fetched.
                if (country_type_id.equals("2")) {
                    usd.setBackground(getResources().getDrawable(R.drawable.paynow_type_default));
                    usd.setTextColor(getColor(R.color.black));
                }
                country_type_id = "1";
                plan_id = "";
                inr.setBackground(getResources().getDrawable(R.drawable.paynow_type_success));
                inr.setTextColor(getColor(R.color.white));
                order_history.setVisibility(View.GONE);
                getPlan();
            }
        });
        usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the INR handler: resets INR's look if it was chosen, selects type "2"
                // and refetches plans.
                if (country_type_id.equals("1")) {
                    inr.setBackground(getResources().getDrawable(R.drawable.paynow_type_default));
                    inr.setTextColor(getColor(R.color.black));
                }
                country_type_id = "2";
                plan_id = "";
                usd.setBackground(getResources().getDrawable(R.drawable.paynow_type_success));
                usd.setTextColor(getColor(R.color.white));
                order_history.setVisibility(View.GONE);
                getPlan();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Called from PaymentListAdapter when a plan is tapped: data is the plan id and pay_amt the
     * plan itself. Amounts arrive as strings and are parsed to double, so a non-numeric amount
     * throws here.
     */
    @Override
    public void selectedPayment(String data, GeneralModel pay_amt) {
        plan_id = data;
        pay_now_data = pay_amt;
        order_history.setVisibility(View.VISIBLE);
        currency.setText(pay_now_data.getPayment_type());
        plan_name.setText(pay_now_data.getName());
        final_amount.setText(""+GlobleElement.DecimalFormat(""+Double.parseDouble(""+pay_now_data.getPayment_amount()),2));
        old_amount.setText(""+GlobleElement.DecimalFormat(""+Double.parseDouble(""+pay_now_data.getOld_amount()),2));
        // Discount is old price minus current price, e.g. old_amount "500" and payment_amount
        // "399" give 101.0, then shown through DecimalFormat with the argument 2.
        double amt = (Double.parseDouble(pay_now_data.getOld_amount()) - Double.parseDouble(pay_now_data.getPayment_amount()));
        discount_amount.setText(""+GlobleElement.DecimalFormat(""+Double.parseDouble(""+amt),2));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home starts DashboardActivity as the root of a cleared task, so Back cannot return to
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches plans for the current country_type_id and stored user id. Only a response with ack 1
     * updates terms, the offline card and the plan list; another ack, a parse error or a network
     * failure leaves the screen as it was.
     */
    public void getPlan() {
        Retrofit retrofit = RetrofitClient.getClient();
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<ResponseBody> requestCall = request.getPlan(myPreferences.getPreferences(MyPreferences.id), country_type_id);
        requestCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String responce = response.body().string();
                    JSONObject json = new JSONObject(responce);
                    if (json.getInt("ack") == 1) {
                        //tc
                        tc = json.getString("tc");
                        tc_msg = json.getString("tc_msg");
                        //offline payment
                        if (json.getString("offline_payment_flag").equals("1")) {
                            offlineCard.setVisibility(View.VISIBLE);
                            stepsOffline.setText(GlobleElement.fromHtml(json.getString("msg")));
                        }else {
                            offlineCard.setVisibility(View.GONE);
                        }

                        // Cleared first so switching currency does not append to the previous
                        // currency's plans.
                        payment_data.clear();
                        JSONArray jsonResult = json.getJSONArray("plan");
                        for (int i = 0; i < jsonResult.length(); i++) {
                            JSONObject jsonObject = jsonResult.getJSONObject(i);
                            GeneralModel dataObject = new GeneralModel();
                            dataObject.setId(jsonObject.getString("id"));
                            dataObject.setName(jsonObject.getString("plan_name"));
                            dataObject.setPayment_amount(jsonObject.getString("plan_amount"));
                            dataObject.setPayment_type(jsonObject.getString("plan_currency"));
                            dataObject.setOld_amount(jsonObject.getString("plan_old_amount"));
                            payment_data.add(dataObject);
                        }
                        plan_layout.setVisibility(View.VISIBLE);
                        // A new adapter is built each time and given this activity, so taps reach
                        // selectedPayment; the horizontal list uses reverse layout, placing the
                        // first plan at the end side.
                        PaymentListAdapter adapter = new PaymentListAdapter(PayNowActivity.this, payment_data);
                        recyclerView.setLayoutManager(new LinearLayoutManager(PayNowActivity.this, RecyclerView.HORIZONTAL, true));
                        recyclerView.setAdapter(adapter);


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Posts a completed payment to the server under the stored user id, with a progress dialog
     * until the reply. On ack 1 it stores paymentFlag "1" and the returned end date, passes that
     * date and the amount with currency to SuccessActivity and closes this screen; otherwise it
     * only shows ack_msg.
     */
    public void addPaymentPaypal(String transction_code, String paypal_response,
                                 String paypal_amount, String paypal_currency_code, String phone, String email, String payment_id) {
        final ProgressDialog pd = new ProgressDialog(PayNowActivity.this);
        pd.setMessage("Loading");
        pd.setCancelable(true);
        pd.show();
        Retrofit retrofit = RetrofitClient.getClient();
        RequestInterface request = retrofit.create(RequestInterface.class);
        Call<ResponseBody> requestCall = request.addPaypal("" + myPreferences.getPreferences(MyPreferences.id), transction_code, paypal_response, paypal_amount, paypal_currency_code, payment_id, phone, email);
        requestCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Dismissed first on a response, as on failure, so the dialog closes whatever the
                // body holds.
                pd.dismiss();
                try {
                    String responce = response.body().string();
                    JSONObject json = new JSONObject(responce);
                    if (json.getInt("ack") == 1) {
                        Toast.makeText(PayNowActivity.this, "" + json.getString("ack_msg"), Toast.LENGTH_LONG).show();
                        myPreferences.setPreferences(MyPreferences.paymentFlag, "1");
                        myPreferences.setPreferences(MyPreferences.end_date, json.getString("payment_end_date"));

                        Intent in = new Intent(PayNowActivity.this,SuccessActivity.class);
                        in.putExtra("date", json.getString("payment_end_date"));
                        in.putExtra("amount", " "+paypal_amount+ " "+ paypal_currency_code);
                        startActivity(in);
                        finish();
                    } else {
                        Toast.makeText(PayNowActivity.this, "" + json.getString("ack_msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                pd.dismiss();
            }
        });

    }


    //razorpay
    public void startPayment() {
        // Builds the Razorpay checkout options from pay_now_data and the stored email and mobile,
        // then opens the checkout over this activity; the result returns through onPaymentSuccess
        // or onPaymentError. Any exception while building or opening is shown as a toast.
        final Activity activity = this;
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Melody Karaoke");
            options.put("description", pay_now_data.getName());
            options.put("image", "https://images.example/img/karoke_App.jpg");
            // Any currency other than "INR" is sent as "USD".
            if(pay_now_data.getPayment_type().equals("INR")){
                options.put("currency", "INR");
            }else{
                options.put("currency", "USD");
            }
            // Razorpay takes the amount in the currency's smallest unit, so the price is
            // multiplied by 100, e.g. "399.50" becomes 39950.0.
            options.put("amount", Double.parseDouble(pay_now_data.getPayment_amount())*100);

            JSONObject prefill = new JSONObject();
            // Concatenating with "" turns a missing preference into the text "null" rather than a
            // null value.
            prefill.put("email", ""+myPreferences.getPreferences(MyPreferences.email));
            prefill.put("contact", ""+myPreferences.getPreferences(MyPreferences.mobile));
            options.put("prefill", prefill);
            //theme
            JSONObject theme = new JSONObject();
            theme.put("color","#f7941e");

            options.put("theme", theme);
            co.open(activity, options);
        } catch (Exception e) {
            Toast.makeText(activity, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Sends the Razorpay payment id, the plan amount and currency, the checkout's contact and
        // email, and the plan id; the response argument goes empty.
        String testNumber = pay_now_data.getPayment_amount();
        addPaymentPaypal(""+paymentData.getPaymentId(), "",testNumber,""+pay_now_data.getPayment_type(),
                ""+paymentData.getUserContact(), ""+paymentData.getUserEmail(), pay_now_data.getId());
    }

    @Override
    public void onPaymentError(int i, String response, PaymentData paymentData) {
        // The 0 is the value of Toast.LENGTH_SHORT.
        Toast.makeText(this, "Payment Error : " + response,0).show();
    }


    /**
     * Asks the server whether this user may use the payment section. proversion_flag "1" shows the
     * payment layout and title; otherwise both are hidden and the trial layout shows
     * proversion_msg in the WebView unless it is empty. A non-1 ack hides only the trial layout.
     */
    private void getData() {
        try{
            Retrofit retrofit = RetrofitClient.getClient();
            RequestInterface request = retrofit.create(RequestInterface.class);
            Call<ResponseBody> requestCall = request.pro_version_or_not(myPreferences.getPreferences(MyPreferences.id));
            requestCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        String responce = response.body().string();
                        JSONObject json = new JSONObject(responce);
                        if (json.getInt("ack") == 1) {
                            if(json.getString("proversion_flag").equals("1")){
                                trial_account_layout.setVisibility(View.GONE);
                                paymment_layout.setVisibility(View.VISIBLE);
                                subscrib_title.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                paymment_layout.setVisibility(View.GONE);
                                subscrib_title.setVisibility(View.GONE);

                                if(json.getString("proversion_msg").equals("")){
                                    trial_account_layout.setVisibility(View.GONE);
                                }else{
                                    trial_account_layout.setVisibility(View.VISIBLE);
                                    // The message is wrapped in a body tag and loaded as UTF-8
                                    // HTML.
                                    String summary = "<body> "+json.getString("proversion_msg")+"</body>";
                                    msg_trail_account.loadData(summary, "text/html", "UTF-8");
                                }
                            }
                        }
                        else
                        {
                            trial_account_layout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    System.out.print("error" + t.getMessage());
                }
            });
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }
}
