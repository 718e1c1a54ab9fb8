/*
 * Verifies the six-digit OTP for the number passed from LoginActivity in the "mobile" extra,
 * posting mobile and otp to Init.API_OTP_VERIFIED on a background task. On success the reply's
 * content object is saved through Utils.saveUserDetail, and MainActivity opens as a fresh task.
 * The OTP field is published in the static etOTP so SMSReceiveBroadcastReceiver can fill it, and
 * it is reset to null in onDestroy. If SMS reading is already allowed, or is allowed after the
 * prompt, the inbox is searched once for an OTP that arrived earlier.
 */
package com.quarovan.login;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovan.Init;
import com.quarovan.MainActivity;
import com.quarovan.R;
import com.quarovan.SMSReceiveBroadcastReceiver;
import com.quarovan.Utils;
import com.quarovan.https.DataLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Takes the OTP sent to the mobile number, typed or filled from the SMS, and signs the user in.
 */
public class OTPActivity extends AppCompatActivity {

    /**
     * This screen's OTP field while it is open, filled by SMSReceiveBroadcastReceiver.
     */
    public static EditText etOTP;
    /**
     * Request code that ties the permission result back to this screen's prompt.
     */
    private static final int SMS_PERMISSION = 100;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // This is null if the screen was started without the extra. The title would then read
        // "Enter the OTP sent to null", and null would be sent as the number.
        mobile = getIntent().getStringExtra("mobile");

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Enter the OTP sent to " + mobile);

        etOTP = (EditText) findViewById(R.id.etOTP);
        etOTP.setTypeface(Utils.font);
        etOTP.setHint("OTP");

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(Utils.font, Typeface.BOLD);
        btnSubmit.setText("Verify");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly six digits are needed. Text filled in from an SMS must also match, or
                // nothing is sent.
                if (!etOTP.getText().toString().matches("\\d{6}")) {
                    Toast.makeText(OTPActivity.this, "Please Enter the Valid OTP.", Toast.LENGTH_SHORT).show();
                } else {
                    new verifyOTP().execute(Init.API_OTP_VERIFIED);
                }
            }
        });

        // An OTP SMS that came before this screen opened is read from the inbox
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            new SMSReceiveBroadcastReceiver().refreshSmsInbox(this);
        } else {
            // Both SMS permissions are asked for in one prompt. The inbox is read later in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS}, SMS_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // READ_SMS is checked directly rather than through grantResults. If it is denied, nothing
        // is read and the user types the code.
        if (requestCode == SMS_PERMISSION && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            new SMSReceiveBroadcastReceiver().refreshSmsInbox(this);
        }
    }

    @Override
    protected void onDestroy() {
        // The static is cleared before the superclass teardown, so it no longer holds the view of
        // a destroyed screen.
        etOTP = null;
        super.onDestroy();
    }

    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                // getJSONObject throws when content is missing. In that case nothing is saved, the
                // screen stays open, and the generic error shows.
                Utils.saveUserDetail(this, responseObj.getJSONObject("content"));
                Intent intent = new Intent(OTPActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes LoginActivity and this screen from the
                // back stack, so Back from MainActivity does not return to sign-in.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                Utils.showErrorDialog(this, "OTP", responseObj.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private class verifyOTP extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * The OTP is read when the task is built on the main thread. The background step reads
         * only this copy and the activity's mobile field.
         */
        private String otp = etOTP.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(OTPActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The current spinner's bounds are kept and applied to the replacement, so it draws at
            // the same size and place.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, OTPActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("mobile", mobile));
                nameValuePair.add(new BasicNameValuePair("otp", otp));
                // Any exception, including a null response or a failed read, ends in false and
                // shows the internet error.
                HttpResponse httpResponse = new DataLoader().secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                // A reply with no body also counts as a failure.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpEntity);
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The spinner is dismissed before the next screen opens or an error shows.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Utils.showErrorDialog(OTPActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }
}
