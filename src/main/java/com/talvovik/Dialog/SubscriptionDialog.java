/*
 * Shows a subscription screen after a trial or plan has run out, where the user picks a currency,
 * then a plan, then pays. Choosing a currency sets country_type_id and calls getPlan, which asks
 * the server for that currency's plans, a terms flag and message, and offline payment steps, then
 * fills the RecyclerView with a PaymentListAdapter. selectedPayment, the
 * PaymentListAdapter.InterfaceCommunicator callback, stores the chosen plan and fills the order
 * summary with its price and discount. Pay Now checks that both choices were made before opening
 * the terms dialog. ButterKnife binds some views through SubscriptionDialog_ViewBinding, and
 * findViewById finds the rest.
 */
package com.talvovik.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvovik.Adapter.GeneralAdapter;
import com.talvovik.Adapter.PaymentListAdapter;
import com.talvovik.Model.GeneralModel;
import com.talvovik.R;
import com.talvovik.custom.FontSource;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionDialog extends DialogFragment implements PaymentListAdapter.InterfaceCommunicator {

    @BindView(R.id.taril_text)
    TextView tarilText;

    TextView inr, usd, currency, plan_name, old_amount, discount_amount, final_amount;

    Button payNow;


    /**
     * Set only by newInstance and read in onCreate to build MyPreferences, so the dialog has to be
     * created through newInstance.
     */
    Context context;
    MyPreferences myPreferences;

    GeneralAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Kept as a field so the close icon's listener, which is set after show, can dismiss the terms
     * dialog.
     */
    AlertDialog termsDialog;
    /**
     * tc and tc_msg come from the last successful getPlan reply; when tc is "1", Pay Now shows
     * tc_msg as HTML in the terms dialog.
     */
    String plan = "", tc = "", tc_msg = "";
    ArrayList<GeneralModel> data = new ArrayList<>();

    /**
     * Cleared and refilled on each successful getPlan reply, so it holds only the plans of the
     * currency fetched last.
     */
    ArrayList<GeneralModel> payment_data = new ArrayList<>();
    CardView order_history;
    /**
     * country_type_id is "" until a currency is tapped, then "1" for the inr view or "2" for the
     * usd view. plan_id is "" until selectedPayment runs, and it is reset whenever the currency
     * changes.
     */
    String country_type_id = "", plan_id = "";
    /**
     * The plan model passed to selectedPayment most recently.
     */
    GeneralModel pay_now_data;
    @BindView(R.id.offline_card)
    LinearLayout offlineCard;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.steps_offline)
    TextView stepsOffline;
    @BindView(R.id.offline_text)
    TextView offlineText;

    public static SubscriptionDialog newInstance(Context context) {
        SubscriptionDialog dialog = new SubscriptionDialog();
        dialog.context = context;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPreferences = new MyPreferences(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.subscription_now, container, false);
        // Fills the @BindView fields through SubscriptionDialog_ViewBinding; it must run before
        // tarilText and close are used below.
        ButterKnife.bind(this, view);

        inr = view.findViewById(R.id.inr);
        usd = view.findViewById(R.id.usd);
        currency = view.findViewById(R.id.currency);
        payNow = view.findViewById(R.id.pay_now);
        plan_name = view.findViewById(R.id.plan);
        old_amount = view.findViewById(R.id.old_amount);
        discount_amount = view.findViewById(R.id.discount_amount);
        final_amount = view.findViewById(R.id.final_amount);
        recyclerView = view.findViewById(R.id.recycleview);
        order_history = view.findViewById(R.id.order_history);


        // A stored expiry_flag of "1" shows the plan-expired heading; any other value shows the
        // trial heading.
        if (myPreferences.getPreferences(MyPreferences.expiry_flag).equals("1")) {
            tarilText.setText("Plan\nExpired");
        } else {
            tarilText.setText("Trial\nExpired");
        }

        payNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, currency first and then plan, so only the first missing
                // choice is reported.
                if (country_type_id.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Payment Type", Toast.LENGTH_SHORT).show();
                } else if (plan_id.equals("")) {
                    Toast.makeText(getActivity(), "Please Select Your Plan", Toast.LENGTH_SHORT).show();
                } else {
                    // A press opens the terms dialog only when the last plan reply set tc to "1".
                    if (tc.equals("1")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View termsView = inflater.inflate(R.layout.dialog_terms, null);
                        alertDialog.setView(termsView);
                        final Button ok = termsView.findViewById(R.id.aggre);
                        TextView text1 = termsView.findViewById(R.id.text1);
                        // This local close is the terms layout's icon; inside this block it hides
                        // the dialog's own close field.
                        ImageView close = termsView.findViewById(R.id.close);
                        text1.setTypeface(FontSource.process(getActivity(), R.raw.roboto_medium));
                        // Html.fromHtml with a mode flag needs API 24 (N); older versions use the
                        // one-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            text1.setText(Html.fromHtml(tc_msg, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            text1.setText(Html.fromHtml(tc_msg));
                        }
                        ok.setTypeface(FontSource.process(getActivity(), R.raw.roboto_medium));
                        ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        });
                        try {
                            termsDialog = alertDialog.create();
                            termsDialog.setCancelable(true);
                            termsDialog.show();
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    termsDialog.dismiss();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // Selecting INR returns a previously selected USD button to its default style. It then
        // resets plan_id and hides the summary, because the listed plans are about to be replaced,
        // and fetches the INR plans.
        inr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (country_type_id.equals("2")) {
                    usd.setBackground(getResources().getDrawable(R.drawable.paynow_type_default));
                    usd.setTextColor(getActivity().getColor(R.color.black));
                }
                country_type_id = "1";
                plan_id = "";
                inr.setBackground(getResources().getDrawable(R.drawable.paynow_type_success));
                inr.setTextColor(getActivity().getColor(R.color.white));
                order_history.setVisibility(View.GONE);
                getPlan();
            }

        });

        // Mirrors the INR handler with the two buttons swapped and country_type_id set to "2".
        usd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (country_type_id.equals("1")) {
                    inr.setBackground(getResources().getDrawable(R.drawable.paynow_type_default));
                    inr.setTextColor(getActivity().getColor(R.color.black));
                }
                country_type_id = "2";
                plan_id = "";
                usd.setBackground(getResources().getDrawable(R.drawable.paynow_type_success));
                usd.setTextColor(getActivity().getColor(R.color.white));
                order_history.setVisibility(View.GONE);
                getPlan();
            }
        });

        // The ButterKnife-bound close icon dismisses the whole subscription dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Builds the bare Dialog that hosts the fragment's view, full width and as tall as its
     * content, using the sliding animation style.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.subscription_now, null);
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setTitleColor(getResources().getColor(R.color.white));
        if (dialog.getWindow() != null) {
            dialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation;
        }
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }


    /**
     * Records the chosen plan and fills the summary. The discount is the old amount minus the paid
     * amount as doubles, printed in Double's string form: old "500" and paid "399" give "101.0".
     * If either amount fails to parse as a double, NumberFormatException leaves this method after
     * plan_id is already set.
     */
    @Override
    public void selectedPayment(String id, GeneralModel model) {
        plan_id = id;
        pay_now_data = model;
        order_history.setVisibility(View.VISIBLE);
        currency.setText(pay_now_data.getPayment_type());
        plan_name.setText(pay_now_data.getName());
        final_amount.setText(pay_now_data.getPayment_amount());
        old_amount.setText(pay_now_data.getOld_amount());
        double oldAmount = Double.parseDouble(pay_now_data.getOld_amount());
        double payAmount = Double.parseDouble(pay_now_data.getPayment_amount());
        double discount = oldAmount - payAmount;
        discount_amount.setText(discount + "");
    }

    /**
     * Asks the server for the plans of the current country_type_id, sending the stored user id.
     * enqueue runs the request in the background, and Retrofit delivers the callback on the main
     * thread, so the views can be updated directly.
     */
    public void getPlan() {
        RequestInterface requestInterface = RetrofitClient.getClient().create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.getPlan(myPreferences.getPreferences(MyPreferences.id), country_type_id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Any failure here is caught below and printed, such as a null body on an
                    // error status or a missing JSON key. Whatever was already updated stays as it
                    // is.
                    String json_response = response.body().string();
                    JSONObject jsonObject = new JSONObject(json_response);
                    int ack = jsonObject.getInt("ack");
                    // A reply whose ack is not 1 changes nothing.
                    if (ack == 1) {
                        tc = jsonObject.getString("tc");
                        tc_msg = jsonObject.getString("tc_msg");
                        // An offline_payment_flag of "1" shows the offline card with msg rendered
                        // as HTML; any other value hides it.
                        if (jsonObject.getString("offline_payment_flag").equals("1")) {
                            offlineCard.setVisibility(View.VISIBLE);
                            stepsOffline.setText(GlobleElement.fromHtml(jsonObject.getString("msg")));
                        } else {
                            offlineCard.setVisibility(View.GONE);

                        }
                        payment_data.clear();
                        // Each plan object must carry id, plan_name, plan_amount, plan_currency
                        // and plan_old_amount. A missing key throws, which leaves the list partly
                        // filled and the adapter unchanged.
                        JSONArray jsonArray = jsonObject.getJSONArray("plan");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            GeneralModel generalModel = new GeneralModel();
                            generalModel.setId(jsonObject1.getString("id"));
                            generalModel.setName(jsonObject1.getString("plan_name"));
                            generalModel.setPayment_amount(jsonObject1.getString("plan_amount"));
                            generalModel.setPayment_type(jsonObject1.getString("plan_currency"));
                            generalModel.setOld_amount(jsonObject1.getString("plan_old_amount"));
                            payment_data.add(generalModel);
                        }
                        PaymentListAdapter payPlanAdapter = new PaymentListAdapter(getActivity(), payment_data);
                        // A horizontal list with reverseLayout set, so in a left-to-right layout
                        // the first plan sits at the right edge and later plans run leftwards.
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
                        recyclerView.setAdapter(payPlanAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, so the list and summary keep their previous state.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

}
