/*
 * Fills the shared Utils values, then asks a server for the app's API settings before handing off
 * to SplashScreen. onCreate runs init() first so the font is ready for the "Validating..." text,
 * then starts an AsyncTask that posts the version code in the background and keeps the raw
 * response. onPostExecute parses that response on the main thread. A "success" status stores the
 * two API paths and moves on, and an "update" status shows a blocking dialog. Any other status, a
 * JSON error or a network failure goes straight to SplashScreen.
 */
package com.quarovan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarovan.https.DataLoader;
import com.quarovan.shimmer.ShimmerTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Init extends Activity {

    // Path For All API Calls
    public static String API_PATH;
    /**
     * Assigned only by a "success" response; on any other outcome both fields keep whatever they
     * held before.
     */
    public static String API_OTP_VERIFIED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Initializate public variable which is uses for whole application
        init();

        // Set Pleas Wait Fonts
        ShimmerTextView txtPleaseWait = (ShimmerTextView) findViewById(R.id.txtPleaseWait);
        // Depends on init() having already assigned Utils.font.
        txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
        txtPleaseWait.setText("Validating...");

        // Init App Setting; the system property "quarovan.init.url" points it at another server
        new initData().execute(System.getProperty("quarovan.init.url", "https://api.example/bitcoin/api/apiBtcMine"));
    }

    // Directly move for Splash Screen Activity
    private void close() {
        // finish() removes this activity, so pressing back from SplashScreen does not return to
        // the validation screen.
        Intent intent = new Intent(Init.this, SplashScreen.class);
        startActivity(intent);
        finish();
    }

    // Initializate public variables for whole App
    private void init() {

        Utils.getUserDetail(this);

        // Initialize fonts
        Utils.font = Typeface.createFromAsset(getAssets(), Utils.fontName);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            // Sent to the server as the only form field; "1" is the fallback when the app's own
            // package info cannot be read.
            Utils.version_code = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            Utils.version_code = "1";
            e.printStackTrace();
        }

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Utils.screenWidth = outMetrics.widthPixels;
        Utils.screenHeight = outMetrics.heightPixels;

        Utils.textBoxSize = outMetrics.heightPixels / 14;

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            Utils.imeiNo = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Parse data From response which is coming from server
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);

            // Check the app status sent by the server
            if (responseObj.getString("status").equals("success")) {
                API_PATH = responseObj.getString("main_api");
                API_OTP_VERIFIED = responseObj.getString("otp_api");
                close();
            } else if (responseObj.getString("status").equals("update")) {
                // Server asks for an update of the application
                String package_name = responseObj.getString("package_name");
                // The package_name value is parsed as a Uri and opened with ACTION_VIEW, so it
                // must be something an installed app can view.
                showUpdateDialog(responseObj.getString("message"), package_name);
            } else
                close();
        } catch (JSONException e) {
            close();
        }
    }

    // Show the update direct dialog on App
    private void showUpdateDialog(String message, final String package_name) {
        final Dialog dialog = new Dialog(Init.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        // Not cancelable, so the only way out is the Update Now button, which finishes this
        // activity without ever reaching SplashScreen.
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Update the App");

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setText("Update Now");
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If no activity can handle the Uri, the exception is printed and the dialog
                    // still closes and the activity still finishes.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(package_name)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Runs the settings request off the main thread. It keeps the body in responseString and
     * returns whether one was read, so that onPostExecute can choose between parsing and close().
     */
    private class initData extends AsyncTask<String, Void, Boolean> {
        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean result;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("version_code", Utils.version_code));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader dataLoader = new DataLoader();
                // The request that is actually sent goes through DataLoader.secureLoadData, with
                // the same URL and the single version_code pair.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);

                HttpEntity httpEntity = httpResponse.getEntity();

                // A response without a body counts as failure; responseString is filled only on
                // the true path.
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    result = true;
                } else {
                    result = false;
                }

            } catch (Exception e) {
                // Any failure, including a network error or a null response from DataLoader (which
                // throws at getEntity), becomes false and leads to close().
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, so close() and the update dialog can safely start
            // activities and show views from here.
            if (result) {
                parseJSONResponse(responseString);
            } else {
                close();
            }
        }
    }
}
