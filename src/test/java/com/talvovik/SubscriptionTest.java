/*
 * Covers buying a plan. signIn seeds a backend user and the login preferences, Settings' plan row
 * opens PayNowActivity, and choose taps a currency and waits until the plan list gets a new
 * adapter. The tests then check the order summary, the pay button's toasts, the terms dialog and
 * the pro-version switch. They also feed a success straight into onPaymentSuccess and exercise
 * SubscriptionDialog and the dashboard's pro nag. Server flags changed with setConfig are put back
 * in finally blocks, so a failed assertion still restores them.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.Dialog.AlertForProVersion;
import com.talvovik.Dialog.SubscriptionDialog;
import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.MyPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11-14: plans and pay, the success screen, the subscription dialog and the pro nag. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    static int users;
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.prepare();
    }

    /** Stores a backend user in the preferences as a login does, with the dashboard's ads flag. */
    static BackendServer.User signIn(BackendServer backend, String paid, String trialCount) {
        BackendServer.User u = backend.addUser("Payer", "payer" + (++users) + "@example.com", "secret1");
        u.setTrialCount(trialCount);
        MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
        prefs.setPreferences(MyPreferences.id, u.id);
        prefs.setPreferences(MyPreferences.unique_id, u.uniqueId);
        prefs.setPreferences(MyPreferences.email, u.email);
        prefs.setPreferences(MyPreferences.paymentFlag, paid);
        prefs.setPreferences(MyPreferences.trial_count, trialCount);
        prefs.setPreferences(MyPreferences.Trail, backend.config("trail"));
        prefs.setPreferences(MyPreferences.google_ads, "1");
        return u;
    }

    /** Opens the pay screen from Settings' plan row and waits for the s=15 answer. */
    PayNowActivity openPayScreen() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.my_plan).performClick();
        PayNowActivity pay = (PayNowActivity) Host.follow(settings);
        // Polls until the payment layout becomes visible. With the pro version switched off that
        // layout stays gone, so that test opens the screen by hand instead of calling this.
        Host.waitFor(() -> pay.findViewById(R.id.paymment_layout).getVisibility() == View.VISIBLE);
        return pay;
    }

    static RecyclerView choose(Activity pay, int currency) throws Exception {
        return choose(pay.getWindow().getDecorView(), currency);
    }

    /** Clicks a currency and waits for its plans to be listed and laid out. */
    static RecyclerView choose(View screen, int currency) throws Exception {
        RecyclerView plans = screen.findViewById(R.id.recycleview);
        // Keeps the current adapter: the click installs a new one once that currency's plans
        // arrive, and that change is what the wait below detects.
        RecyclerView.Adapter<?> before = plans.getAdapter();
        screen.findViewById(currency).performClick();
        Host.waitFor(() -> plans.getAdapter() != before);
        // An extra 100 ms lets the RecyclerView lay out its rows, so
        // findViewHolderForAdapterPosition and getChildAt can find them.
        Host.idleFor(100);
        return plans;
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given type, or null when none is attached;
     * dialogs shown through the support fragment manager are found this way.
     */
    static Fragment shown(FragmentActivity host, Class<?> type) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void planShowsOrderAndCheckoutAnswersUnpaid() throws Exception {
        signIn(backend, "0", "0");
        PayNowActivity pay = openPayScreen();

        RecyclerView plans = choose(pay, R.id.usd);
        assertEquals(2, plans.getAdapter().getItemCount());
        plans = choose(pay, R.id.inr);
        assertEquals(2, plans.getAdapter().getItemCount());
        // Picks the first INR plan, which fills the order summary checked below.
        plans.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(View.VISIBLE, pay.findViewById(R.id.order_history).getVisibility());
        // The order's views (the plan rows reuse some of their ids).
        assertEquals("INR", pay.currency.getText().toString());
        assertEquals("Monthly Plan", pay.plan_name.getText().toString());
        assertEquals("199.00", pay.final_amount.getText().toString());
        // The summary shows the old price, the price paid and their difference: 299.00 − 199.00 =
        // 100.00.
        assertEquals("299.00", pay.old_amount.getText().toString());
        assertEquals("100.00", pay.discount_amount.getText().toString());

        pay.findViewById(R.id.pay_now).performClick();
        Host.idleFor(100);
        // With a plan chosen, the tap gets past both checks of payButtonNamesWhatIsMissing and
        // ends in a toast starting with "Payment Error".
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment Error"));
    }

    @Test
    public void payButtonNamesWhatIsMissing() throws Exception {
        signIn(backend, "0", "0");
        PayNowActivity pay = openPayScreen();
        pay.findViewById(R.id.pay_now).performClick();
        // The checks run in order: no currency chosen gives the payment-type message, and a
        // currency without a plan gives the subscription message.
        assertEquals("Please Select Payment Type", ShadowToast.getTextOfLatestToast());
        choose(pay, R.id.usd);
        pay.findViewById(R.id.pay_now).performClick();
        assertEquals("Please Select Your Subscription", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsDialogComesFirstWhenTheServerAsks() throws Exception {
        signIn(backend, "0", "0");
        // tc "1" makes the pay button show the terms first; it is reset in finally so other tests
        // see "0".
        backend.setConfig("tc", "1");
        try {
            PayNowActivity pay = openPayScreen();
            choose(pay, R.id.usd).findViewHolderForAdapterPosition(0).itemView.performClick();
            pay.findViewById(R.id.pay_now).performClick();
            AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(terms.isShowing());
            assertEquals(backend.config("tc_msg"), ((TextView) terms.findViewById(R.id.text1)).getText().toString());
            // No toast yet: the checkout has not started before the terms are accepted.
            assertNull(ShadowToast.getTextOfLatestToast());
            // Agreeing closes the dialog and continues to the same checkout as in the test above.
            terms.findViewById(R.id.aggre).performClick();
            Host.idleFor(100);
            assertTrue(!terms.isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment Error"));
        } finally {
            backend.setConfig("tc", "0");
        }
    }

    @Test
    public void proVersionSwitchedOffHidesThePurchase() throws Exception {
        signIn(backend, "0", "0");
        // With the flag off, the trial layout must show and the payment layout must stay gone.
        backend.setConfig("proversion_flag", "0");
        backend.setConfig("proversion_msg", "Pro version is coming soon.");
        try {
            Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
            settings.findViewById(R.id.my_plan).performClick();
            Activity pay = Host.follow(settings);
            Host.waitFor(() -> pay.findViewById(R.id.trail_account_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, pay.findViewById(R.id.paymment_layout).getVisibility());
        } finally {
            backend.setConfig("proversion_flag", "1");
            backend.setConfig("proversion_msg", "");
        }
    }

    @Test
    public void paymentSuccessIsRecordedAndShown() throws Exception {
        BackendServer.User user = signIn(backend, "0", "0");
        PayNowActivity pay = openPayScreen();
        choose(pay, R.id.usd).findViewHolderForAdapterPosition(0).itemView.performClick();

        // Builds the PaymentData a successful checkout would deliver, calls the success callback
        // directly, then waits for the pay screen to finish.
        com.razorpay.PaymentData paid = new com.razorpay.PaymentData();
        paid.setPaymentId("pay_test_1");
        paid.setUserEmail(user.email);
        paid.setUserContact("9999999999");
        pay.onPaymentSuccess("pay_test_1", paid);
        Host.waitFor(() -> pay.isFinishing());

        // The success is checked in three places: the backend user's paymentFlag, the last payment
        // row's paypal_id and the local paymentFlag preference.
        assertEquals("1", user.paymentFlag);
        assertEquals("pay_test_1", backend.payments().get(backend.payments().size() - 1).get("paypal_id"));
        assertEquals("1", new MyPreferences(pay).getPreferences(MyPreferences.paymentFlag));
        Activity success = Host.follow(pay);
        assertTrue(success instanceof SuccessActivity);
        // The end date comes from the user the backend updated, and the amount from the first USD
        // plan chosen above.
        assertEquals(user.planEndDate, text(success, R.id.date));
        assertEquals(" 2.99 USD", text(success, R.id.amount));
        success.findViewById(R.id.close).performClick();
        assertTrue(success.isFinishing());
    }

    @Test
    public void subscriptionDialogListsPlansPerCurrency() throws Exception {
        // Trial count 5 with expiry_flag "1" is expected to title the dialog "Plan Expired", split
        // over two lines.
        signIn(backend, "0", "5");
        new MyPreferences(RuntimeEnvironment.getApplication()).setPreferences(MyPreferences.expiry_flag, "1");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SubscriptionDialog.newInstance(host).show(host.getSupportFragmentManager(), "");
        Host.idleFor(100);
        View dialog = shown(host, SubscriptionDialog.class).getView();
        assertEquals("Plan\nExpired", text(dialog, R.id.taril_text));
        RecyclerView plans = choose(dialog, R.id.inr);
        assertEquals(2, plans.getAdapter().getItemCount());
        // Each currency lists two plans, and the first row's amount carries the currency code:
        // 199.00 INR or 2.99 USD.
        assertEquals("199.00 INR", text(plans.getChildAt(0), R.id.amount));
        plans = choose(dialog, R.id.usd);
        assertEquals(2, plans.getAdapter().getItemCount());
        assertEquals("2.99 USD", text(plans.getChildAt(0), R.id.amount));
    }

    @Test
    public void dashboardNagsAnUnpaidUserAfterTenOpens() throws Exception {
        MyPreferences prefs = new MyPreferences(RuntimeEnvironment.getApplication());
        // The open count is set to 10, yet a paid user must get no nag.
        prefs.setPreferences(MyPreferences.app_open_count, "10");
        prefs.setPreferences(MyPreferences.paymentFlag, "1");
        DashboardActivity paid = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.idleFor(100);
        assertNull(shown(paid, AlertForProVersion.class));

        prefs.setPreferences(MyPreferences.paymentFlag, "0");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Host.idleFor(100);
        Fragment nag = shown(dashboard, AlertForProVersion.class);
        // The open count goes back to "0" once the nag shows, and the nag's go-pro button opens
        // the pay screen.
        assertEquals("0", prefs.getPreferences(MyPreferences.app_open_count));
        nag.getView().findViewById(R.id.go_pro).performClick();
        assertTrue(Host.follow(dashboard) instanceof PayNowActivity);
    }
}
