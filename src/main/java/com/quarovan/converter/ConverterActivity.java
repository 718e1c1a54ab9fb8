/*
 * Converts a user-entered number of points into five currencies, using points-per-unit rates
 * fetched from the server. onCreate binds the views, calls initAds (banner ad, screen receiver,
 * timer and home-key watcher), then starts getData. getData posts the user id and passes the reply
 * to parseDataResponse, which stores the rates in five float fields and refreshes the balance.
 * Every edit of the points box calls calcAmount, which divides by those rates. sendCredit and
 * parseCreditResponse post a credit request and report the outcome in dialogs, including a
 * blocking dialog that closes the screen; shared state lives in static Utils fields such as
 * balance, userId and font.
 */
package com.quarovan.converter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quarovan.APIConstant;
import com.quarovan.HomeWatcher;
import com.quarovan.MainActivity;
import com.quarovan.R;
import com.quarovan.ScreenReceiver;
import com.quarovan.Utils;
import com.quarovan.https.DataLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConverterActivity extends AppCompatActivity {

    /**
     * Result labels for the five currencies plus the balance label; etPoint is the input whose
     * every text change reruns calcAmount.
     */
    private TextView txtBTC, txtDollar, txtBalance, txtPound, txtEuro, txtRupee;
    private EditText etPoint;

    /**
     * Points-per-unit rates that parseDataResponse fills from the server's "point" values. Each
     * stays 0f until a matching entry arrives. Float division by 0f never throws: a nonzero input
     * gives Infinity and 0/0 gives NaN, and calcAmount shows those values.
     */
    private float btcPoint = 0f, dollarPoint = 0f, poundPoint = 0f, euroPoint = 0f, rupeePoint = 0f;


    /**
     * Screen on/off receiver; initAds registers it and onDestroy unregisters it, so the two calls
     * must stay paired.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    /**
     * Sent as the click_status form field by sendCredit; nothing in this class changes it from
     * "1".
     */
    private String click_status = "1";


    /**
     * Sets up the overlay image, banner ad, screen receiver, timer and home-key watcher. onCreate
     * calls it before binding the other views, and onDestroy depends on the receiver and watcher
     * it creates.
     */
    private void initAds() {
        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // Setting any click listener makes the view clickable, so while the image is visible it
        // consumes taps on its area instead of letting them reach views beneath.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The banner is built only when the static bannerIds array exists, and only its first
        // entry is used. Any failure, such as getString(0) throwing on an empty array, is printed
        // and leaves the ad layout empty; the receiver and watcher setup below still runs.
        if (Utils.bannerIds != null)
        {
            try {
                AdRequest request = new AdRequest.Builder().build();
                AdView bvAd = new AdView(this);
                bvAd.setAdSize(AdSize.BANNER); //Type of Ad
                bvAd.setAdUnitId(Utils.bannerIds.getString(0));
                if (bvAd.getAdSize() != null || bvAd.getAdUnitId() != null){
                    bvAd.loadAd(request);
                }
                LinearLayout my_ad_layout = (LinearLayout) findViewById(R.id.adView); //Now prepare ad Layout
                my_ad_layout.addView(bvAd);
                // Keeps the shared Utils.isClickedOnFullScreen flag true while the banner's ad is
                // open and false again once it closes.
                bvAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        Utils.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Utils.isClickedOnFullScreen = false;
                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // One receiver instance handles both the screen-on and the screen-off broadcasts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        this.registerReceiver(mReceiver, filter);
        // Hands the current wall-clock time in milliseconds to Utils.setTimer and sets
        // Utils.isClickable to true; the home-key listener below sets that flag back to false on a
        // press or long press of Home.
        Utils.setTimer(this, Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener(){
            @Override
            public void onHomePressed() {
                Utils.isClickable = false;
            }
            @Override
            public void onHomeLongPressed() {
                Utils.isClickable = false;
            }
        });
        // startWatch here is balanced by stopWatch in onDestroy.
        mHomeWatcher.startWatch();
    }

    /**
     * Relies on initAds having finished. mHomeWatcher is assigned only there, and
     * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
     */
    @Override
    protected void onDestroy() {
        // Releases what the screen registered when it was created.
        unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_converter);


        // Runs before the remaining views are bound, so ad and receiver setup happen even if a
        // later step fails.
        initAds();

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Converter");

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // Shows the cached Utils.balance until parseDataResponse replaces it with the server's
        // value.
        txtBalance.setText(Utils.balance);

        //Setup Actionbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // A tap anywhere on the toolbar, as well as on its navigation (up) icon, finishes the
        // activity.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getSupportActionBar can return null. The catch keeps the screen building without the up
        // arrow in that case.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        txtBTC = (TextView) findViewById(R.id.txtBTC);
        txtBTC.setTypeface(Utils.font, Typeface.NORMAL);

        txtDollar = (TextView) findViewById(R.id.txtDollar);
        txtDollar.setTypeface(Utils.font, Typeface.NORMAL);

        txtPound = (TextView) findViewById(R.id.txtPound);
        txtPound.setTypeface(Utils.font, Typeface.NORMAL);

        txtEuro = (TextView) findViewById(R.id.txtEuro);
        txtEuro.setTypeface(Utils.font, Typeface.NORMAL);

        txtRupee = (TextView) findViewById(R.id.txtRupee);
        txtRupee.setTypeface(Utils.font, Typeface.NORMAL);

        etPoint = (EditText) findViewById(R.id.etPoint);
        etPoint.setTypeface(Utils.font, Typeface.NORMAL);
        // Overrides the layout's height with Utils.textBoxSize, in pixels, as LayoutParams uses.
        etPoint.getLayoutParams().height = Utils.textBoxSize;
        // Only onTextChanged acts, recomputing every label on each keystroke; the other two
        // callbacks are left empty.
        etPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    calcAmount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Starts the rate download with the converter endpoint as the only argument, read as
        // params[0]. The watcher is already attached, so typing before the reply arrives works
        // against the 0f rates.
        new getData().execute(APIConstant.API_CONVERTER);
    }

    /**
     * Result for each currency is points divided by that currency's points-per-unit rate. Example:
     * 500 entered with dollarPoint 1000 gives 0.5, shown as "500.0 Point(s) is equals to 0.50000
     * Dollar". If the input cannot be parsed, the catch branch lists each rate instead.
     */
    private void calcAmount() {
        try {
            // Float.parseFloat throws NumberFormatException on an empty field or text such as a
            // lone ".". That exception is what selects the rate-listing branch below.
            float point = Float.parseFloat(etPoint.getText().toString());
            // Division order is points over rate. Example: 2 points at btcPoint 0.5 gives 4 BTC; a
            // 0f rate gives Infinity rather than an exception.
            float btc = point / btcPoint;
            float dollar = point / dollarPoint;
            float euro = point / euroPoint;
            float pound = point / poundPoint;
            float rupee = point / rupeePoint;

            // The raw float is printed through string concatenation (500 shows as 500.0). Results
            // use %.5f in the default locale, which may use a comma as the decimal separator.
            String strBTC =     "<font color='#000000'><b>" + point + "</b></font> " +
                    "Point(s) is equals to <font color='#000000'><b>" + String.format("%.5f", btc) + "</b></font> " +
                    "BTC";
            String strDollar =  "<font color='#000000'><b>" + point + "</b></font> " +
                    "Point(s) is equals to <font color='#000000'><b>" + String.format("%.5f", dollar) + "</b></font> " +
                    "Dollar";
            String strEuro =    "<font color='#000000'><b>" + point + "</b></font> " +
                    "Point(s) is equals to <font color='#000000'><b>" + String.format("%.5f", euro) + "</b></font> " +
                    "Euro";
            String strPound =   "<font color='#000000'><b>" + point + "</b></font> " +
                    "Point(s) is equals to <font color='#000000'><b>" + String.format("%.5f", pound) + "</b></font> " +
                    "Pound";
            String strRupee =   "<font color='#000000'><b>" + point + "</b></font> " +
                    "Point(s) is equals to <font color='#000000'><b>" + String.format("%.5f", rupee) + "</b></font> " +
                    "Rupee";

            // Html.fromHtml turns the font and b tags into black bold spans inside each label.
            txtBTC.setText(Html.fromHtml(strBTC));
            txtDollar.setText(Html.fromHtml(strDollar));
            txtEuro.setText(Html.fromHtml(strEuro));
            txtPound.setText(Html.fromHtml(strPound));
            txtRupee.setText(Html.fromHtml(strRupee));
        } catch (Exception e) {
            // Reverse direction for unparsable input: shows how many points one unit of each
            // currency costs, e.g. "1 Dollar is equals to 1000.0 Point(s)".
            String strBTC =     "<font color='#000000'><b>1</b></font> " +
                    "BTC is equals to <font color='#000000'><b>" + btcPoint + "</b></font> " +
                    "Point(s)";
            String strDollar =  "<font color='#000000'><b>1</b></font> " +
                    "Dollar is equals to <font color='#000000'><b>" + dollarPoint + "</b></font> " +
                    "Point(s)";
            String strEuro =    "<font color='#000000'><b>1</b></font> " +
                    "Euro is equals to <font color='#000000'><b>" + euroPoint + "</b></font> " +
                    "Point(s)";
            String strPound =   "<font color='#000000'><b>1</b></font> " +
                    "Pound is equals to <font color='#000000'><b>" + poundPoint + "</b></font> " +
                    "Point(s)";
            String strRupee =   "<font color='#000000'><b>1</b></font> " +
                    "Rupee is equals to <font color='#000000'><b>" + rupeePoint + "</b></font> " +
                    "Point(s)";

            txtBTC.setText(Html.fromHtml(strBTC));
            txtDollar.setText(Html.fromHtml(strDollar));
            txtEuro.setText(Html.fromHtml(strEuro));
            txtPound.setText(Html.fromHtml(strPound));
            txtRupee.setText(Html.fromHtml(strRupee));
        }
    }


    /**
     * Back finishes this screen before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Rate download: onPreExecute shows a spinner dialog on the UI thread, and doInBackground
     * posts user_id through DataLoader and keeps the body text. onPostExecute closes the dialog,
     * then either hands the body to parseDataResponse or shows a toast.
     */
    private class getData extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        /**
         * Written on the worker thread and read in onPostExecute; AsyncTask makes doInBackground's
         * writes visible to onPostExecute.
         */
        private String responseString;

        @Override
        protected void onPreExecute() {
            // The translucent theme together with the transparent window background below leaves
            // only the layout's spinner and text drawn over the screen.
            progressDialog = new Dialog(ConverterActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether Back can close the spinner comes from the shared Utils.isDialogCancelable
            // flag.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            try {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // Copies the old drawable's bounds onto the replacement from
            // Utils.getProgressDrawable, so the new spinner is drawn in the same rectangle.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, ConverterActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(String... params) { //URL
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                httpPost.setHeader("Accept", "application/json");
                List<NameValuePair> nameValuePair = new ArrayList<>(2);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                // DataLoader.secureLoadData receives the URL and the user_id pair and returns the
                // response that is read below.
                HttpResponse response = loader.secureLoadData(params[0], nameValuePair);
                HttpEntity resEnt = response.getEntity();
                if (resEnt != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    return true;
                }
                else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Checks isShowing because a cancelable dialog may already have been closed by the
            // user.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                parseDataResponse(responseString);
            } else {
                Toast.makeText(ConverterActivity.this, "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Takes "balance" whenever present, whatever the status, then reads rates only when status is
     * "success". Entries in "content" missing any of name, point, rate or currency are skipped.
     * Names are matched exactly, and unknown names are ignored. A later entry with the same name
     * overwrites an earlier one. A JSON or number error stops the loop and shows the error dialog,
     * leaving any rates already assigned in place.
     */
    private void parseDataResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            Utils.balance = (jsonObject.has("balance")) ? jsonObject.getString("balance") : Utils.balance;
            // Refreshes the main screen's action-bar balance as well as this screen's own label.
            MainActivity.setActionBarBalance(this);
            txtBalance.setText(Utils.balance);

            if (jsonObject.has("status")) {
                if (jsonObject.getString("status").equals("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("content");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObject = jsonArray.getJSONObject(i);
                        // rate and currency must be present for an entry to count, although only
                        // name and point are read.
                        if (    dataObject.has("name") &&
                                dataObject.has("point") &&
                                dataObject.has("rate") &&
                                dataObject.has("currency")) {

                            // Name strings are compared case-sensitively and used exactly as the
                            // server sends them: "dollar", "bitcoin", "ruppes", "pound" and
                            // "Euro".
                            if (dataObject.getString("name").equals("dollar")) {
                                dollarPoint = Float.parseFloat(dataObject.getString("point"));
                            } else if (dataObject.getString("name").equals("bitcoin")) {
                                btcPoint = Float.parseFloat(dataObject.getString("point"));
                            } else if (dataObject.getString("name").equals("ruppes")) {
                                rupeePoint = Float.parseFloat(dataObject.getString("point"));
                            } else if (dataObject.getString("name").equals("pound")) {
                                poundPoint = Float.parseFloat(dataObject.getString("point"));
                            } else if (dataObject.getString("name").equals("Euro")) {
                                euroPoint = Float.parseFloat(dataObject.getString("point"));
                            }
                        }
                    }
                    // After a successful load the labels show one-unit rates, matching
                    // calcAmount's fallback text, until the user types.
                    String strBTC =     "<font color='#000000'><b>1</b></font> " +
                            "BTC is equals to <font color='#000000'><b>" + btcPoint + "</b></font> " +
                            "Point(s)";
                    String strDollar =  "<font color='#000000'><b>1</b></font> " +
                            "Dollar is equals to <font color='#000000'><b>" + dollarPoint + "</b></font> " +
                            "Point(s)";
                    String strEuro =    "<font color='#000000'><b>1</b></font> " +
                            "Euro is equals to <font color='#000000'><b>" + euroPoint + "</b></font> " +
                            "Point(s)";
                    String strPound =   "<font color='#000000'><b>1</b></font> " +
                            "Pound is equals to <font color='#000000'><b>" + poundPoint + "</b></font> " +
                            "Point(s)";
                    String strRupee =   "<font color='#000000'><b>1</b></font> " +
                            "Rupee is equals to <font color='#000000'><b>" + rupeePoint + "</b></font> " +
                            "Point(s)";

                    txtBTC.setText(Html.fromHtml(strBTC));
                    txtDollar.setText(Html.fromHtml(strDollar));
                    txtEuro.setText(Html.fromHtml(strEuro));
                    txtPound.setText(Html.fromHtml(strPound));
                    txtRupee.setText(Html.fromHtml(strRupee));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }






    /**
     * Credit request: same spinner pattern as getData with the text "Sending Credit". It posts
     * user_id, click_status and wifi_status, then passes the body to parseCreditResponse or shows
     * the connection error dialog.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {
        private Dialog progressDialog;
        /**
         * Reads Utils.userId when the task object is constructed, not when it executes.
         */
        private String user_id = Utils.userId;

        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(ConverterActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            // Unlike getData, setting the window background here is not wrapped in a try, so a
            // null window would throw on the UI thread.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, ConverterActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);

            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) { //URL
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<>(2);
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));

                // The Wi-Fi status string is computed on the worker thread at send time.
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(ConverterActivity.this)));
                final UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                HttpResponse response = loader.secureLoadData(params[0], nameValuePair);
                HttpEntity resEnt = response.getEntity();
                if (resEnt != null) {
                    responseString = EntityUtils.toString(response.getEntity());
                    return true;
                }
                else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Dismisses without checking isShowing, unlike getData.
            progressDialog.dismiss();

            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(ConverterActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Updates the balance first, then branches on "status": "success" and any unknown status show
     * the message titled "Sending Credit". "fail" reads out_click (default "0") and is_block
     * (default false) from "content". Example:
     * {"status":"fail","message":"Limit","content":{"out_click":"3"}} shows "Limit" titled "Out
     * Click(3)".
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(this);
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(this, "Sending Credit", responseObj.getString("message"));
                }
            } else if (responseObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");

                    out_click = (jsonObject.has("out_click")) ? jsonObject.getString("out_click") : "0";
                    isBlocked = (jsonObject.has("is_block")) ? jsonObject.getBoolean("is_block") : false;
                }
                // A blocked reply needs "message"; without it, getString throws and the catch
                // below shows the exception dialog.
                if (isBlocked) {
                    showBlockedDialog(responseObj.getString("message"));
                } else if (responseObj.has("message")) {
                    Utils.showErrorDialog(this, "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(this, "Sending Credit", responseObj.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(ConverterActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Not cancelable, so the only way out is the Exit App button, which dismisses the dialog and
     * also finishes this activity.
     */
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.LEFT);
        txtMessage.setTextColor(getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");
        txtTitle.setBackgroundColor(getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ConverterActivity.this.finish();
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");
        dialog.show();
    }
}
