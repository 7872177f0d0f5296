/*
 * Robolectric tests drive LoginActivity, SignupActivity and the login dialog opened from
 * SettingActivity against a local BackendServer. They check toasts, field errors, stored
 * preferences, stack_log rows and the backend's users and outbox. Before each test the backend is
 * prepared and the app database created. Static helpers type and click by view id, idle through
 * Host, and read back text, errors, visibility and dialogs. backendDown swaps the backend for a
 * closed port or a fixed-status server around a step, then restarts it on the same port.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.sun.net.httpserver.HttpServer;
import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.PreferencesNotClear;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Jobs 4-6: log in, sign up and forgot password, on LoginActivity, LoginDialog and SignupActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Static so the static helpers reach the current test's backend; each setUp replaces it.
     */
    static BackendServer backend;
    static int count;

    @Before
    public void setUp() throws Exception {
        start();
    }

    /** The backend, and the database as the splash leaves it (copied, with stack_log). */
    static BackendServer start() throws Exception {
        // Both the backend and the database must be ready before a test builds any activity that
        // calls the server or writes stack_log.
        backend = Host.prepare();
        new DBHelper(RuntimeEnvironment.getApplication()).createDataBase();
        return backend;
    }

    // ---- helpers shared with OtpTest and SettingsTest ----

    static String email() {
        return "user" + (++count) + "x" + System.nanoTime() + "@mail.test";
    }

    static MyPreferences prefs() {
        return new MyPreferences(RuntimeEnvironment.getApplication());
    }

    /** A backend user whose login a previous session left in the preferences. */
    static BackendServer.User loggedIn() {
        // Writes the same keys a login stores, plus the no-clear email, so screens start logged in
        // without a login call. The stored id refers to a real backend user.
        BackendServer.User u = backend.addUser("Asha Rao", email(), "secret1");
        MyPreferences p = prefs();
        p.setPreferences(MyPreferences.id, u.id);
        p.setPreferences(MyPreferences.unique_id, u.uniqueId);
        p.setPreferences(MyPreferences.email, u.email);
        p.setPreferences(MyPreferences.name, u.name);
        p.setPreferences(MyPreferences.paymentFlag, "0");
        new PreferencesNotClear(RuntimeEnvironment.getApplication()).setPreferences(PreferencesNotClear.no_clear_email, u.email);
        return u;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Types each text into the view with the id before it. */
    static void fill(View root, Object... idAndText) {
        // Arguments are read as pairs of an Integer id and a String text. An odd count throws
        // ArrayIndexOutOfBoundsException, and a swapped pair throws ClassCastException.
        for (int i = 0; i < idAndText.length; i += 2) type(root, (Integer) idAndText[i], (String) idAndText[i + 1]);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Host idles after every click, so work the click posted runs before the caller asserts.
        // Server replies are awaited with Host.waitFor in the tests.
        Host.idleFor(10);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String error(View root, int id) {
        CharSequence e = ((TextInputLayout) root.findViewById(id)).getError();
        // Null when no error is set, which lets tests assertNull a cleared field.
        return e == null ? null : e.toString();
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The text of the latest toast, plain or the app's Toaster layout. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A plain text toast has no view, so it falls through to the shadow's text.
        TextView custom = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The dialog fragment an activity shows (the app shows them with the tag ""). */
    static View dialogView(FragmentActivity a) {
        Host.idleFor(10);
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("");
        // Also null when the fragment is found but not added; the tests use this to detect the
        // dialog closing.
        return d == null || !d.isAdded() ? null : d.getView();
    }

    static boolean hasStackLog(String type) throws Exception {
        JSONArray rows = new DBHelper(RuntimeEnvironment.getApplication()).get_stack_log();
        // A null result counts as no rows, and types are compared exactly, for example "login".
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("type").equals(type)) return true;
        }
        return false;
    }

    static boolean offlineShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so an alert dismissed earlier does not match the
            // title.
            if (d instanceof AlertDialog && d.isShowing()
                    && "No Internet Connection".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) return true;
        }
        return false;
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Fills the login pane (of the activity or the dialog) and submits it. */
    static void logIn(View form, String email, String password) {
        type(form, R.id.input_email, email);
        type(form, R.id.input_password, password);
        click(form, R.id.login_sumbit);
    }

    interface Step {
        void run() throws Exception;
    }

    /** Runs the step with the backend's port closed (status 0) or answering each call with the status. */
    static void backendDown(int status, Step step) throws Exception {
        // The port is captured before stop, so both the fake server and the restart reuse it and
        // the app's backend address stays valid.
        int port = backend.getPort();
        backend.stop();
        // Status 0 leaves nothing listening, so calls fail to connect. Any other status starts a
        // server that answers every path with it.
        HttpServer down = status == 0 ? null : HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        if (down != null) {
            // Length -1 sends no body, so the app sees only the status, such as 500 in the signup
            // test.
            down.createContext("/", ex -> { ex.sendResponseHeaders(status, -1); ex.close(); });
            down.start();
        }
        try {
            step.run();
        } finally {
            if (down != null) down.stop(0);
            // In finally, so a failing step still leaves the backend running for the rest of the
            // test.
            backend.start(port);
        }
    }

    // ---- LoginActivity ----

    @Test
    public void loginStoresTheUserEncryptedLogsItAndIsRememberedNextTime() throws Exception {
        BackendServer.User u = backend.addUser("Ravi Kumar", email(), "pass1234");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(root(login), u.email, "pass1234");
        // The activity finishes only after the server replies, so the test waits instead of idling
        // once.
        Host.waitFor(login::isFinishing);

        assertEquals("Login successful.", toast());
        assertEquals(u.id, prefs().getPreferences(MyPreferences.id));
        assertEquals(u.uniqueId, prefs().getPreferences(MyPreferences.unique_id));
        assertEquals("Ravi Kumar", prefs().getPreferences(MyPreferences.name));
        assertEquals("5", prefs().getPreferences(MyPreferences.Trail));
        // Reads the raw SharedPreferences entry. The value under "email" must be non-empty yet
        // must not contain the address, so it is not stored as plain text.
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MyPreferences.PreferenceName, Context.MODE_PRIVATE).getString("email", "");
        assertFalse(stored.isEmpty() || stored.contains(u.email));
        assertTrue(hasStackLog("login"));

        // A fresh LoginActivity prefills the remembered email in both the login and forgot fields.
        // The password field stays empty, and no password is kept in PreferencesNotClear.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(u.email, text(root(again), R.id.input_email));
        assertEquals("", text(root(again), R.id.input_password));
        assertEquals("", new PreferencesNotClear(login).getPreferences(PreferencesNotClear.password));
        assertEquals(u.email, text(root(again), R.id.input_forget_email));
        click(root(again), R.id.img_close);
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordAndUnknownEmailShowTheServersMessage() throws Exception {
        BackendServer.User u = backend.addUser("Ravi Kumar", email(), "pass1234");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(root(login), u.email, "wrong");
        Host.waitFor(() -> "Wrong password.".equals(toast()));
        assertEquals("", prefs().getPreferences(MyPreferences.id));

        // Only the email changes while the wrong password stays typed, so the unregistered message
        // must come from the server, not from validation.
        type(root(login), R.id.input_email, email());
        click(root(login), R.id.login_sumbit);
        Host.waitFor(() -> "This email is not registered.".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void eachValidationBranchShowsItsMessageWithoutACall() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View r = root(login);
        type(r, R.id.input_email, "not-an-email");
        click(r, R.id.login_sumbit);
        assertEquals("Enter Valid Email Address", error(r, R.id.input_email_layout));
        type(r, R.id.input_email, "a@b.com");
        type(r, R.id.input_password, "  ");
        click(r, R.id.login_sumbit);
        assertEquals("Enter Password", error(r, R.id.password_layout));

        click(r, R.id.login_sign_up);
        assertTrue(shown(r, R.id.signup_layout));
        assertFalse(shown(r, R.id.login_layout));
        // Each row types one value, submits and expects the error on the next field. "Al" is
        // refused as a name, then "Alan Roy" passes and the empty email fails. A null message only
        // types the value, so country is filled before "12345" is refused as a mobile number.
        String[][] steps = {
                {"input_name", "Al", "name_input_layout", "Enter Your Full Name "},
                {"input_name", "Alan Roy", "email_input_layout", "Enter Valid Email Address"},
                {"signup_input_email", "alan@roy.com", "signup_password_layout", "Enter minimum 4 digit Password"},
                {"signup_input_password", "abcd", "conf_password_layout", "Confirm password does not match"},
                {"input_conf_password", "abcd", "country_input_layout", "Enter Country"},
                {"input_country", "India", "mobile_input_layout", null},
                {"input_mobile", "12345", "mobile_input_layout", "Enter Valid Mobile No"},
        };
        for (String[] s : steps) {
            // The table holds id names, so ids are looked up from resources at run time.
            type(r, login.getResources().getIdentifier(s[0], "id", login.getPackageName()), s[1]);
            if (s[3] == null) continue;
            click(r, R.id.signup_sumbit);
            assertEquals(s[3], error(r, login.getResources().getIdentifier(s[2], "id", login.getPackageName())));
        }
        click(r, R.id.login_now);
        assertTrue(shown(r, R.id.login_layout));
        assertEquals("", prefs().getPreferences(MyPreferences.id));
        assertNull(toast());
    }

    @Test
    public void signUpPaneCreatesTheAccountThenLogsInAndRefusesADuplicate() throws Exception {
        String mail = email();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View r = root(login);
        click(r, R.id.login_sign_up);
        fill(r, R.id.input_name, "Meera Das", R.id.signup_input_email, mail, R.id.signup_input_password, "abcd12",
                R.id.input_conf_password, "abcd12", R.id.input_country, "India", R.id.input_mobile, "9876543210");
        click(r, R.id.signup_sumbit);
        Host.waitFor(login::isFinishing);
        BackendServer.User u = backend.user(mail);
        assertEquals("9876543210", u.mobileNo);
        assertEquals(u.id, prefs().getPreferences(MyPreferences.id));

        Activity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        r = root(second);
        click(r, R.id.login_sign_up);
        // The mobile number is left out this time, yet the form reaches the server, whose
        // duplicate reply is awaited below.
        fill(r, R.id.input_name, "Meera Das", R.id.signup_input_email, mail, R.id.signup_input_password, "other1",
                R.id.input_conf_password, "other1", R.id.input_country, "India");
        click(r, R.id.signup_sumbit);
        Host.waitFor(() -> "This email is already registered.".equals(toast()));
        // The first account's password is unchanged, so the refused sign-up did not overwrite it.
        assertEquals("abcd12", backend.user(mail).password);
    }

    @Test
    public void forgotPasswordMailsANewOneAndReturnsToLoginWithTheEmail() throws Exception {
        BackendServer.User u = backend.addUser("Ravi Kumar", email(), "pass1234");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View r = root(login);
        click(r, R.id.login_forgot);
        assertTrue(shown(r, R.id.forget_layout));
        // An empty email fails validation the same way as a malformed one.
        type(r, R.id.input_forget_email, "");
        click(r, R.id.forget_sumbit);
        assertEquals("Enter Valid Email Address", error(r, R.id.forgte_email_layout));

        type(r, R.id.input_forget_email, email());
        click(r, R.id.forget_sumbit);
        Host.waitFor(() -> "This email is not registered.".equals(toast()));
        // After an unregistered email the forgot pane stays open for another try.
        assertTrue(shown(r, R.id.forget_layout));

        type(r, R.id.input_forget_email, u.email);
        click(r, R.id.forget_sumbit);
        Host.waitFor(() -> shown(r, R.id.login_layout));
        assertFalse(shown(r, R.id.forget_layout));
        assertEquals(u.email, text(r, R.id.input_email));
        // The newest mail is the reset. Its body ends with the new password the backend stored on
        // the user, which differs from the old one and then logs in.
        BackendServer.Mail mail = backend.outbox().get(backend.outbox().size() - 1);
        assertEquals(u.email, mail.to);
        assertTrue(mail.body.endsWith(u.password));
        assertNotEquals("pass1234", u.password);

        type(r, R.id.input_password, u.password);
        click(r, R.id.login_sumbit);
        Host.waitFor(login::isFinishing);
        assertEquals(u.id, prefs().getPreferences(MyPreferences.id));
    }

    // ---- LoginDialog (from Settings' login) ----

    @Test
    public void dialogLoginFromSettingsClosesAndRefreshesSettings() throws Exception {
        BackendServer.User u = backend.addUser("Kiran Shah", email(), "kiran99");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waiting for email_link keeps the later checks from racing SettingActivity's initial
        // load.
        Host.waitFor(() -> !settings.email_link.isEmpty());
        assertEquals("Login", settings.logout_txt.getText().toString());

        // With no stored user the logout control reads Login and opens the dialog. The first
        // opening is closed with img_close to show the dialog goes away without a login.
        settings.logout.performClick();
        View d = dialogView(settings);
        click(d, R.id.img_close);
        assertNull(dialogView(settings));

        settings.logout.performClick();
        View form = dialogView(settings);
        type(form, R.id.input_email, "kiran");
        click(form, R.id.login_sumbit);
        assertEquals("Enter Valid Email Address", error(form, R.id.input_email_layout));
        logIn(form, u.email, "kiran99");
        Host.waitFor(() -> dialogView(settings) == null);

        assertEquals(u.id, prefs().getPreferences(MyPreferences.id));
        assertEquals("", new PreferencesNotClear(settings).getPreferences(PreferencesNotClear.password));
        assertTrue(hasStackLog("login"));
        assertEquals("Logout", settings.logout_txt.getText().toString());
        assertEquals(View.VISIBLE, settings.myAccount.getVisibility());
        // The email is filled in after Settings refreshes, so it is awaited; the name is set by
        // the time it appears.
        Host.waitFor(() -> settings.email.getText().toString().equals(u.email));
        assertEquals("Kiran Shah", settings.name.getText().toString());
    }

    @Test
    public void dialogSignUpAndForgotPasswordMakeTheSameCalls() throws Exception {
        String mail = email();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.logout.performClick();
        View form = dialogView(settings);
        click(form, R.id.login_sign_up);
        type(form, R.id.input_name, "Nila Roy");
        type(form, R.id.signup_input_email, mail);
        type(form, R.id.signup_input_password, "ab");
        click(form, R.id.signup_sumbit);
        assertEquals("Enter minimum 4 digit Password", error(form, R.id.signup_password_layout));
        type(form, R.id.signup_input_password, "nila12");
        type(form, R.id.input_conf_password, "nila12");
        type(form, R.id.input_country, "Nepal");
        click(form, R.id.signup_sumbit);
        Host.waitFor(() -> dialogView(settings) == null);
        assertEquals(backend.user(mail).id, prefs().getPreferences(MyPreferences.id));
        assertEquals("Logout", settings.logout_txt.getText().toString());

        // Clearing MyPreferences logs out, but PreferencesNotClear keeps the email, which the next
        // dialog prefills.
        prefs().clearPreferences();
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class).setup().get();
        other.logout.performClick();
        View again = dialogView(other);
        assertEquals(mail, text(again, R.id.input_email));
        click(again, R.id.login_forgot);
        // Here resend_otp submits the forgot pane; the login pane returns once the backend has
        // mailed a new password.
        click(again, R.id.resend_otp);
        Host.waitFor(() -> shown(again, R.id.login_layout));
        assertTrue(backend.outbox().get(backend.outbox().size() - 1).body.endsWith(backend.user(mail).password));
    }

    // ---- SignupActivity ----

    @Test
    public void signupActivitySignsUpLogsInAndOpensTheDashboard() throws Exception {
        String mail = email();
        Activity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View r = root(signup);
        type(r, R.id.input_name, "Tara Sen");
        type(r, R.id.input_email, "tara@");
        click(r, R.id.signup_sumbit);
        // SignupActivity reports validation as plain toasts rather than field errors.
        assertEquals("Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        type(r, R.id.input_email, mail);
        type(r, R.id.input_password, "tara1");
        type(r, R.id.input_conf_password, "tara2");
        click(r, R.id.signup_sumbit);
        assertEquals("Confirm Password Miss Match", ShadowToast.getTextOfLatestToast());
        type(r, R.id.input_conf_password, "tara1");
        type(r, R.id.input_country, "India");
        click(r, R.id.signup_sumbit);
        Host.waitFor(signup::isFinishing);

        // Success starts DashboardActivity and stores the new user's id, with no password kept in
        // PreferencesNotClear.
        Intent next = shadowOf(signup).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(backend.user(mail).id, prefs().getPreferences(MyPreferences.id));
        assertEquals("", new PreferencesNotClear(signup).getPreferences(PreferencesNotClear.password));

        Activity twice = Robolectric.buildActivity(SignupActivity.class).setup().get();
        View t = root(twice);
        fill(t, R.id.input_name, "Tara Sen", R.id.input_email, mail, R.id.input_password, "tara1",
                R.id.input_conf_password, "tara1", R.id.input_country, "India");
        click(t, R.id.signup_sumbit);
        Host.waitFor(() -> "This email is already registered.".equals(toast()));
        // After the duplicate refusal the progress view is hidden and the screen stays open.
        assertFalse(shown(t, R.id.progress));
        assertFalse(twice.isFinishing());

        type(t, R.id.input_email, email());
        // With every call answered 500, the screen must hide its progress and show the generic
        // failure toast.
        backendDown(500, () -> {
            click(t, R.id.signup_sumbit);
            Host.waitFor(() -> !shown(t, R.id.progress));
        });
        assertEquals("Something went wrong", toast());
    }

    // ---- GlobleElement.isConnectingToInternet ----

    @Test
    public void aWifiOnlyDeviceIsOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile info is removed and wifi marked connected, so being online must come from wifi
        // alone.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Host.waitFor(() -> !settings.email_link.isEmpty());
        assertFalse(offlineShown());

        // Wifi disconnected leaves no connected network, so the next SettingActivity shows the No
        // Internet Connection alert by the time setup returns.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        Robolectric.buildActivity(SettingActivity.class).setup();
        assertTrue(offlineShown());
    }
}
