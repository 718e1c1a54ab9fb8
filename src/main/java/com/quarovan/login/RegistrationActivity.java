/*
 * Declares an activity with no behaviour shown beyond a static OTP field that the SMS receiver can
 * fill.
 */
package com.quarovan.login;

import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

public class RegistrationActivity extends AppCompatActivity {
    /**
     * The registration screen's OTP field while it is open, filled by SMSReceiveBroadcastReceiver.
     */
    public static EditText etOTP;
}
