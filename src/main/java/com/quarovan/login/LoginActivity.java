/*
 * Collects a ten-digit mobile number, posts it to API_LOGIN on a background task, and opens
 * OTPActivity with that number when the server reports success. The sendMobile task shows a
 * progress dialog in onPreExecute, runs the request off the main thread, and passes the raw reply
 * text to parseJSONResponse back on the main thread. A transport failure or empty body shows the
 * internet error, and an unreadable reply shows the exception error. A refusal from the server
 * shows the server's own message.
 */
package com.quarovan.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarovan.APIConstant;
import com.quarovan.R;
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
 * Asks for the mobile number; the server then sends an OTP to it by SMS and OTPActivity opens.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText etMobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Login with your Mobile Number");

        etMobile = (EditText) findViewById(R.id.etMobile);
        etMobile.setTypeface(Utils.font);
        etMobile.setHint("Mobile Number");

        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTypeface(Utils.font, Typeface.BOLD);
        btnSubmit.setText("Send OTP");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole text must be exactly ten digits. For example, "1234567890" passes,
                // while a leading plus sign, a country code or spaces are refused.
                if (!etMobile.getText().toString().matches("\\d{10}")) {
                    Toast.makeText(LoginActivity.this, "Please Enter the Valid Mobile Number.", Toast.LENGTH_SHORT).show();
                } else {
                    // Each valid tap starts a new task with its own progress dialog.
                    new sendMobile().execute(APIConstant.API_LOGIN);
                }
            }
        });
    }

    /**
     * Success needs the status field to be exactly "success". A reply that is not JSON, or that
     * lacks status or message, throws and shows the generic error.
     */
    private void parseJSONResponse(String responseString, String mobile) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                intent.putExtra("mobile", mobile);
                // This screen is not finished, so Back from OTPActivity returns here to change the
                // number.
                startActivity(intent);
            } else {
                Utils.showErrorDialog(this, "Login", responseObj.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private class sendMobile extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        private String responseString;
        /**
         * The number is read when the task is built on the main thread, so the background step
         * never touches the EditText. An edit made during the request does not change what is
         * sent.
         */
        private String mobile = etMobile.getText().toString();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(LoginActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // While Utils.isDialogCancelable is false, Back cannot dismiss the dialog during the
            // request.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The current spinner's bounds are kept and applied to the replacement, so it draws at
            // the same size and place.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, LoginActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("mobile", mobile));
                // Any exception here, including a null response or a failed read, ends in false
                // and is shown as an internet error.
                HttpResponse httpResponse = new DataLoader().secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                // A reply with no body is also treated as a connection failure.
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
            // The spinner is dismissed before any error dialog or next screen appears.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString, mobile);
            } else {
                Utils.showErrorDialog(LoginActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }
}
