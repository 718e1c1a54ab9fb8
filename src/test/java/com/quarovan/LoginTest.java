/*
 * Walks the login flow from LoginActivity to OTPActivity. An SMS from Utils.SENDER_ID fills the
 * OTP field, and submitting opens MainActivity as a new task. Bad input is refused by a toast or a
 * server dialog, only six-digit codes from that sender are taken, and a matching inbox message
 * fills the field when the screen opens.
 */
package com.quarovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quarovan.login.LoginActivity;
import com.quarovan.login.OTPActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** OTP login, with the OTP filled from the SMS or read from the inbox. */
public class LoginTest extends AppTest {

    private static final String MOBILE = "9876543210";

    /**
     * Launches while signed out, so routing lands on LoginActivity; submitting the number makes
     * the server send the OTP SMS.
     */
    private OTPActivity openOtpScreen() {
        LoginActivity login = (LoginActivity) launch();
        ((TextView) login.findViewById(R.id.etMobile)).setText(MOBILE);
        login.findViewById(R.id.btnSubmit).performClick();
        return next(login, OTPActivity.class);
    }

    /**
     * Broadcasts to the application and idles once, so the OTP screen's receiver runs.
     */
    private static void receiveSms(String sender, String body) {
        RuntimeEnvironment.getApplication().sendBroadcast(smsReceived(sender, body));
        waitUntil(() -> true);
    }

    @Test
    public void otpFromTheSmsSignsTheUserIn() {
        OTPActivity otp = openOtpScreen();
        assertEquals("Enter the OTP sent to " + MOBILE, text(otp.findViewById(R.id.txtTitle)));
        String sms = server.smsOutbox.get(MOBILE);
        receiveSms(Utils.SENDER_ID, sms);
        // The field holds the first six characters of the server's SMS.
        assertEquals(sms.substring(0, 6), text(otp.findViewById(R.id.etOTP)));

        otp.findViewById(R.id.btnSubmit).performClick();
        Intent home = nextIntent(otp);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // CLEAR_TASK must be set, so the login screens don't stay in the task below home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals("Asha Verma (QV101)", text(main.findViewById(R.id.txtName)));
        assertEquals("₹ 5000", text(main.findViewById(R.id.txtTotalUser)));
        // A fresh launch now routes straight to MainActivity, because the sign-in was saved.
        assertTrue(launch() instanceof MainActivity);
    }

    @Test
    public void badNumberAndWrongOtpAreRefused() {
        LoginActivity login = (LoginActivity) launch();
        ((TextView) login.findViewById(R.id.etMobile)).setText("98765");
        login.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter the Valid Mobile Number.", ShadowToast.getTextOfLatestToast());
        // A refused number starts no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        OTPActivity otp = openOtpScreen();
        ((TextView) otp.findViewById(R.id.etOTP)).setText("12a");
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter the Valid OTP.", ShadowToast.getTextOfLatestToast());

        String right = server.smsOutbox.get(MOBILE).substring(0, 6);
        ((TextView) otp.findViewById(R.id.etOTP)).setText(right.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnSubmit).performClick();
        assertEquals("OTP: The OTP is not correct. Please try again.", latestDialog());
        // A refused OTP leaves Utils.userId empty, so nothing is saved.
        assertEquals("", Utils.userId);
    }

    @Test
    public void onlyASixDigitCodeFromTheSenderFillsTheField() {
        OTPActivity otp = openOtpScreen();
        // Covers a wrong sender, a code with letters and too few digits; none of them may touch
        // the field.
        receiveSms("OTHERS", "654321 is a code from someone else");
        assertEquals("", text(otp.findViewById(R.id.etOTP)));
        receiveSms(Utils.SENDER_ID, "ABC123 is not a code");
        assertEquals("", text(otp.findViewById(R.id.etOTP)));
        receiveSms(Utils.SENDER_ID, "Hi 42");
        assertEquals("", text(otp.findViewById(R.id.etOTP)));
    }

    @Test
    public void otpScreenReadsTheInbox() {
        // the phone's SMS inbox, newest first, with the OTP SMS that came before the OTP screen opened and an older one
        Table.columns = new String[]{"address", "body"};
        // The sender rows carry a VM- prefix, so the match must allow it, and only the newest
        // sender message counts, not the BANK row above it.
        Table.rows = new Object[][]{{"BANK", "999999 is a bank code"}, {"VM-" + Utils.SENDER_ID, "482913 is your OTP to sign in."},
                {"VM-" + Utils.SENDER_ID, "170354 is your OTP to sign in."}};
        // Registers Table under the sms authority, so the app's inbox query reaches it.
        Robolectric.setupContentProvider(Table.class, "sms");
        OTPActivity otp = openOtpScreen();
        assertEquals("482913", text(otp.findViewById(R.id.etOTP)));
    }
}
