/*
 * Exercises SettingActivity against the backend that AccountTest.start returns, borrowing
 * AccountTest's helpers for the logged-in user, preferences, typing, field errors and toasts. open
 * waits until the screen's email link is filled before handing the activity back. started reads
 * the next launched activity as a class name, or as its action when the intent has no component.
 * The tests cover the labels for paid, unpaid, expired and logged-out users, password-change
 * checks and the server's answer, and logout with and without a working upload. They also cover
 * share and social links, the web pages and the contact form.
 */
package com.talvovik;

import static com.talvovik.AccountTest.error;
import static com.talvovik.AccountTest.loggedIn;
import static com.talvovik.AccountTest.prefs;
import static com.talvovik.AccountTest.root;
import static com.talvovik.AccountTest.toast;
import static com.talvovik.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.PreferencesNotClear;
import com.talvovik.netutils.RequestInterface;
import com.talvovik.netutils.RetrofitClient;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

/** Jobs 8-10: the settings screen, the terms / about pages and the contact form. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test, kept for reading its logs, contacts and config values.
        backend = AccountTest.start();
    }

    private SettingActivity open() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // email_link starts empty and is filled once the screen's data arrives, so waiting on it
        // keeps later checks from racing the load.
        Host.waitFor(() -> !s.email_link.isEmpty());
        return s;
    }

    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Explicit intents report their class, and implicit ones such as opening a link report
        // their action.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void accountAndPlanDetailsOfAPaidUser() throws Exception {
        // The plan runs 365 days from today; the screen must show the dates exactly as the backend
        // user stores them.
        BackendServer.User u = loggedIn().setPlan("Yearly Plan", LocalDate.now(), LocalDate.now().plusDays(365));
        // Paid status and country are set in preferences, which is where the screen reads them.
        prefs().setPreferences(MyPreferences.paymentFlag, "1");
        prefs().setPreferences(MyPreferences.country, "India");
        SettingActivity s = open();
        assertEquals("My Subscription", s.subscription.getText().toString());
        assertEquals("Logout", s.logout_txt.getText().toString());

        s.myAccount.performClick();
        assertEquals(View.VISIBLE, s.myAccountDetail.getVisibility());
        assertEquals(u.email, s.email.getText().toString());
        assertEquals("India", s.country.getText().toString());
        s.myPlan.performClick();
        assertEquals(View.VISIBLE, s.myPlanDetail.getVisibility());
        assertEquals("Yearly Plan", s.planName.getText().toString());
        assertEquals(u.planStartDate, s.startDate.getText().toString());
        assertEquals(u.planEndDate, s.endDate.getText().toString());
        // A second tap on My Plan collapses the details.
        s.myPlan.performClick();
        assertEquals(View.GONE, s.myPlanDetail.getVisibility());
    }

    @Test
    public void subscriptionLabelFollowsPaymentAndExpiry() throws Exception {
        loggedIn();
        SettingActivity unpaid = open();
        assertEquals("Subscribe Now", unpaid.subscription.getText().toString());
        // For an unpaid user My Plan opens the payment screen instead of showing details.
        unpaid.myPlan.performClick();
        assertEquals(PayNowActivity.class.getName(), started(unpaid));

        prefs().setPreferences(MyPreferences.expiry_flag, "1");
        // A new screen is opened because the label is set when the screen opens, not when the
        // preference changes.
        assertEquals("Subscription Expired", open().subscription.getText().toString());

        // With preferences cleared there is no user, so the account and password rows hide and the
        // logout row reads Login.
        prefs().clearPreferences();
        SettingActivity out = open();
        assertEquals("Login", out.logout_txt.getText().toString());
        assertEquals(View.GONE, out.myAccount.getVisibility());
        assertEquals(View.GONE, out.changePasswordLayout.getVisibility());
    }

    @Test
    public void changePasswordChecksItsFieldsThenTakesTheServersAnswer() throws Exception {
        BackendServer.User u = loggedIn();
        SettingActivity s = open();
        View r = root(s);
        s.changePasswordLayout.performClick();
        assertEquals(View.VISIBLE, s.changePasswordLayoutDetail.getVisibility());
        // Each row gives a field id to fill (or null), its value, the error expected after tapping
        // change and the layout showing it; fields fill one per step, so row 4 pairs confirm
        // fresh98 with new fresh99 and gets Password Do Not Match.
        String[][] steps = {
                {null, null, "Enter old Password", "input_old_password_layout"},
                {"input_old_password", "bad-old", "Enter New Password", "input_new_password_layout"},
                {"input_new_password", "fresh99", "Enter Confirm Password", "input_conform_password_layout"},
                {"input_conform_password", "fresh98", "Password Do Not Match", "input_conform_password_layout"},
        };
        for (String[] step : steps) {
            // Ids are looked up by name because the table holds them as strings.
            if (step[0] != null) type(r, s.getResources().getIdentifier(step[0], "id", s.getPackageName()), step[1]);
            s.btnChangePassword.performClick();
            assertEquals(step[2], error(r, s.getResources().getIdentifier(step[3], "id", s.getPackageName())));
        }

        // With matching fields the local checks pass and the server rejects bad-old, leaving the
        // stored password at secret1.
        type(r, R.id.input_conform_password, "fresh99");
        s.btnChangePassword.performClick();
        Host.waitFor(() -> "Old password is wrong.".equals(toast()));
        assertEquals("secret1", u.password);

        // Only the old password is corrected; the new and confirm fields keep fresh99 from before.
        type(r, R.id.input_old_password, "secret1");
        s.btnChangePassword.performClick();
        Host.waitFor(() -> "Password changed.".equals(toast()));
        assertEquals("fresh99", u.password);
        // After success the remembered password is emptied and so is the new-password field.
        assertEquals("", new PreferencesNotClear(s).getPreferences(PreferencesNotClear.password));
        assertEquals("", s.inputNewPassword.getText().toString());
    }

    @Test
    public void logoutLogsUploadsAndClearsTheUser() throws Exception {
        BackendServer.User u = loggedIn();
        SettingActivity s = open();
        s.logout.performClick();
        // The confirm dialog shows a cancel button, and the positive button carries out the
        // logout.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, ask.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout clears the user id when done, so the wait ends once it is empty.
        Host.waitFor(() -> prefs().getPreferences(MyPreferences.id).isEmpty());

        boolean uploaded = false;
        // The server's log must hold a logout row for this user, and hasStackLog must report no
        // logout left pending.
        for (Map<String, String> row : backend.stackLog()) {
            uploaded |= row.get("type").equals("logout") && row.get("user_id").equals(u.id);
        }
        assertTrue(uploaded);
        assertFalse(AccountTest.hasStackLog("logout"));
        // The email remains in PreferencesNotClear after logout.
        assertEquals(u.email, new PreferencesNotClear(s).getPreferences(PreferencesNotClear.no_clear_email));
        assertEquals(DashboardActivity.class.getName(), started(s));
    }

    @Test
    public void logoutGoesOnWhenTheUploadFailsAndKeepsTheLogAsAnArray() throws Exception {
        loggedIn();
        SettingActivity s = open();
        s.logout.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // With the backend down, logout still completes and the dashboard opens, while the logout
        // entry stays in the stored log.
        AccountTest.backendDown(0, () -> {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Host.waitFor(() -> prefs().getPreferences(MyPreferences.id).isEmpty());
        });
        assertEquals(DashboardActivity.class.getName(), started(s));
        assertTrue(AccountTest.hasStackLog("logout"));

        // Builds the upload request from the stored log without sending it and checks its body is
        // the JSON array text itself, not wrapped or quoted.
        JSONArray log = new DBHelper(s).get_stack_log();
        okio.Buffer body = new okio.Buffer();
        RetrofitClient.getClient().create(RequestInterface.class)
                .update_user_stack_log("", "0", "1.4", log).request().body().writeTo(body);
        assertEquals(log.toString(), body.readUtf8());
    }

    @Test
    public void shareRateSocialAndEmailLinks() throws Exception {
        SettingActivity s = open();
        s.share_app.performClick();
        // Share wraps its send intent in a chooser, read from EXTRA_INTENT; the text must name the
        // app's package id.
        Intent share = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.talvovik"));
        s.rate_us.performClick();
        // Rate opens the market uri, and each social button opens the link the backend's config
        // holds for it.
        assertEquals("market://details?id=com.talvovik", shadowOf(s).getNextStartedActivity().getDataString());
        s.youtube.performClick();
        assertEquals(backend.config("app_youtube"), shadowOf(s).getNextStartedActivity().getDataString());
        s.insta.performClick();
        assertEquals(backend.config("app_instagram"), shadowOf(s).getNextStartedActivity().getDataString());
        s.linkedin.performClick();
        assertEquals(backend.config("app_linkedin"), shadowOf(s).getNextStartedActivity().getDataString());
        s.email_icon.performClick();
        // Email goes through a chooser as well, wrapping a send-to intent with a mailto uri.
        Intent mail = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void aboutTermsAndContactPagesLoadByType() throws Exception {
        SettingActivity s = open();
        // Each row gives the type the tapped row sends, the toolbar title and the url the web view
        // must load.
        String[][] pages = {{"2", "About Us", RetrofitClient.about}, {"1", "Terms & Conditions", RetrofitClient.terms}};
        for (String[] page : pages) {
            (page[0].equals("2") ? s.about_us_layout : s.tandc_layout).performClick();
            AppCompatActivity t = (AppCompatActivity) Host.follow(s);
            assertEquals(page[1], t.getSupportActionBar().getTitle().toString());
            assertEquals(page[2], shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl());
        }
        // Type 3 is started by hand with its own intent and must show the contact page.
        Intent contact = new Intent(s, TandCActivity.class).putExtra("type", "3");
        AppCompatActivity t = Robolectric.buildActivity(TandCActivity.class, contact).setup().get();
        assertEquals("Contact Us", t.getSupportActionBar().getTitle().toString());
        assertEquals(RetrofitClient.contact, shadowOf((WebView) t.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void contactUsSendsTheFormWithTheUserIdAndSaysTheAnswer() throws Exception {
        BackendServer.User u = loggedIn();
        SettingActivity s = open();
        s.contact_us_layout.performClick();
        Activity c = Host.follow(s);
        View r = root(c);
        type(r, R.id.contact_name, "Asha Rao");
        type(r, R.id.contact_email, u.email);
        type(r, R.id.contact_mobile, "9000000001");
        // Sending without a message is refused with a toast and the screen stays open.
        r.findViewById(R.id.contact_send).performClick();
        Host.waitFor(() -> "Enter your email and a message.".equals(toast()));
        assertFalse(c.isFinishing());

        type(r, R.id.contact_message, "The pitch knob is great.");
        r.findViewById(R.id.contact_send).performClick();
        // A sent form finishes the screen, after which the toast holds the thank-you answer.
        Host.waitFor(c::isFinishing);
        assertEquals("Thank you, we will get back to you.", toast());
        // The latest stored contact is this form: it carries the logged-in user's id and the typed
        // mobile number and message.
        Map<String, String> row = backend.contacts().get(backend.contacts().size() - 1);
        assertEquals(u.id, row.get("user_id"));
        assertEquals("9000000001", row.get("mobile_no"));
        assertEquals("The pitch knob is great.", row.get("message"));
    }
}
