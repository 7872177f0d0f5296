/*
 * Tests the email verification dialog against the local BackendServer, which setUp starts before
 * each test. Each test signs a user in through AccountTest, builds the dashboard and waits for the
 * unverified banner, opens the code dialog from the banner or from the compulsory dialog, and
 * reads each mailed code from the backend's outbox with lastCode. The steps after every tap that
 * reaches the network go through Host.waitFor, which runs the main looper until the reply has
 * changed the views. The tests cover sending, resending, wrong codes, empty fields and an email
 * taken by another account.
 */
package com.talvovik;

import static com.talvovik.AccountTest.click;
import static com.talvovik.AccountTest.dialogView;
import static com.talvovik.AccountTest.error;
import static com.talvovik.AccountTest.shown;
import static com.talvovik.AccountTest.text;
import static com.talvovik.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talvovik.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

/** Job 7: verify the email by a mailed code, from the dashboard's banner and its compulsory dialog. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest {
    /**
     * Reset by setUp for each test; lastCode and the other-account test read it.
     */
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AccountTest.start();
    }

    private String lastCode(String to) {
        // Only the newest mail is read, so it must come after the send or resend it checks.
        BackendServer.Mail mail = backend.outbox().get(backend.outbox().size() - 1);
        assertEquals(to, mail.to);
        // Every non-digit is dropped, so a body such as "Your code: 482913" yields "482913".
        return mail.body.replaceAll("\\D", "");
    }

    private DashboardActivity dashboardWithBanner() throws Exception {
        DashboardActivity dash = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The banner shows only once the network reply says the email is unverified.
        Host.waitFor(() -> dash.emailVerify.getVisibility() == View.VISIBLE);
        assertEquals("Please verify your email address.", dash.emailVerifyTxt.getText().toString());
        return dash;
    }

    /** The code dialog that the banner opens. */
    private static View fromBanner(DashboardActivity dash) {
        dash.emailVerify.performClick();
        return dialogView(dash);
    }

    @Test
    public void bannerSendsResendsAndVerifiesAndTheBannerGoes() throws Exception {
        BackendServer.User u = AccountTest.loggedIn();
        DashboardActivity dash = dashboardWithBanner();
        View otp = fromBanner(dash);
        assertEquals(u.email, text(otp, R.id.input_email));
        // The code field stays hidden until a code has been sent.
        assertFalse(shown(otp, R.id.otp_layout));

        click(otp, R.id.sumbit);
        Host.waitFor(() -> shown(otp, R.id.otp_layout));
        assertEquals("Verify Now", text(otp, R.id.submit_txt));
        String first = lastCode(u.email);

        click(otp, R.id.resend_otp);
        // The disabled resend button marks that the resend reply has arrived.
        Host.waitFor(() -> !otp.findViewById(R.id.resend_otp).isEnabled());
        String second = lastCode(u.email);
        // Each send mails a new code.
        assertNotEquals(first, second);

        type(otp, R.id.input_otp, first);
        click(otp, R.id.sumbit);
        // The code from the first mail no longer works after the resend, and the account stays
        // unverified.
        Host.waitFor(() -> text(otp, R.id.msg).equals("Wrong code."));
        assertEquals("0", u.emailVerified);

        type(otp, R.id.input_otp, second);
        click(otp, R.id.sumbit);
        // A right code closes the dialog, removes the banner and leaves the stored id unchanged.
        Host.waitFor(() -> dialogView(dash) == null);
        assertEquals("1", u.emailVerified);
        assertEquals(View.GONE, dash.emailVerify.getVisibility());
        assertEquals(u.id, AccountTest.prefs().getPreferences(com.talvovik.netutils.MyPreferences.id));
    }

    @Test
    public void compulsoryDialogLeadsToTheCodeAndClosesOnSuccess() throws Exception {
        // An account created 30 days ago gets the compulsory dialog on top of the banner.
        BackendServer.User u = AccountTest.loggedIn().setCreated(LocalDate.now().minusDays(30));
        DashboardActivity dash = dashboardWithBanner();
        Host.waitFor(() -> dash.verify_dialog != null && dash.verify_dialog.isShowing());
        assertEquals("Verify your email address to continue using the app.",
                text(dash.verify_dialog.getWindow().getDecorView(), R.id.complusary_verify_msg));

        // The dialog's verify button opens the same code dialog the banner does.
        dash.verify_dialog.findViewById(R.id.button_verify).performClick();
        View otp = dialogView(dash);
        click(otp, R.id.sumbit);
        Host.waitFor(() -> shown(otp, R.id.otp_layout));
        type(otp, R.id.input_otp, lastCode(u.email));
        click(otp, R.id.sumbit);
        Host.waitFor(() -> !dash.verify_dialog.isShowing());
        assertEquals("1", u.emailVerified);
        assertEquals(View.GONE, dash.emailVerify.getVisibility());
    }

    @Test
    public void emptyFieldsAreRefusedAndThreeWrongCodesLockResend() throws Exception {
        BackendServer.User u = AccountTest.loggedIn();
        DashboardActivity dash = dashboardWithBanner();
        View otp = fromBanner(dash);
        type(otp, R.id.input_email, "");
        click(otp, R.id.sumbit);
        // An empty email is refused by the dialog itself, for send and resend alike, with no wait
        // for a reply.
        assertEquals("Enter valid Email Address", error(otp, R.id.input_email_layout));
        click(otp, R.id.resend_otp);
        assertEquals("Enter valid Email Address", error(otp, R.id.input_email_layout));

        type(otp, R.id.input_email, u.email);
        click(otp, R.id.sumbit);
        Host.waitFor(() -> shown(otp, R.id.otp_layout));
        click(otp, R.id.sumbit);
        // Once the code field shows, submitting it empty sets its error.
        assertEquals("Enter OTP", error(otp, R.id.otp_layout));

        for (int i = 1; i <= 3; i++) {
            type(otp, R.id.input_otp, "000000");
            click(otp, R.id.sumbit);
            Host.waitFor(() -> !shown(otp, R.id.progress));
            // Resend stays enabled after the first and second wrong codes and is disabled after
            // the third: i = 3 gives false.
            assertEquals(i < 3, otp.findViewById(R.id.resend_otp).isEnabled());
        }
        assertEquals("Wrong code.", text(otp, R.id.msg));
        assertEquals("0", u.emailVerified);
        assertTrue(dash.emailVerify.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEmailOfAnotherAccountIsRefused() throws Exception {
        BackendServer.User other = backend.addUser("Other", AccountTest.email(), "x1234");
        BackendServer.User u = AccountTest.loggedIn();
        DashboardActivity dash = dashboardWithBanner();
        View otp = fromBanner(dash);
        type(otp, R.id.input_email, other.email);
        click(otp, R.id.sumbit);
        // An email owned by another account gets this message, and the dialog stays at the send
        // step.
        Host.waitFor(() -> text(otp, R.id.msg).equals("This email is used by another account."));
        assertFalse(shown(otp, R.id.otp_layout));
        assertEquals("Send", text(otp, R.id.submit_txt));

        // A refused resend after a sent code: submit asks for a new code again.
        type(otp, R.id.input_email, u.email);
        click(otp, R.id.sumbit);
        Host.waitFor(() -> shown(otp, R.id.otp_layout));
        type(otp, R.id.input_email, other.email);
        click(otp, R.id.resend_otp);
        // A resend that is refused hides the code field again, so the next submit sends a new code
        // rather than checking one.
        Host.waitFor(() -> !shown(otp, R.id.otp_layout));
        type(otp, R.id.input_email, u.email);
        click(otp, R.id.sumbit);
        Host.waitFor(() -> shown(otp, R.id.otp_layout));
    }
}
