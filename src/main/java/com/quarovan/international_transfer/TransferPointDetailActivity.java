/*
 * Shows the signed-in user's balance and a list of transfer options fetched from the server, and
 * sends the user on to a transfer request for the option they tap. onCreate sets up the screen and
 * starts getDetail, which posts the user id in the background. Its onPostExecute hands the body to
 * parseJSONResponse, which uses Gson to build a TransferPointItem and binds its content list
 * through TransferPointAdapter. Balance, user id, fonts and the KYC and screenshot flags are
 * static fields on Utils that other screens also read and write. The screen-state receiver and
 * HomeWatcher started in onCreate are released in onDestroy.
 */
package com.quarovan.international_transfer;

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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.quarovan.APIConstant;
import com.quarovan.HomeWatcher;
import com.quarovan.MainActivity;
import com.quarovan.R;
import com.quarovan.ScreenReceiver;
import com.quarovan.Utils;
import com.quarovan.https.DataLoader;
import com.quarovan.profile.UploadKYC;
import com.quarovan.profile.UploadScreenshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferPointDetailActivity extends AppCompatActivity {

    private TextView txtNoItemFound;
    private ListView listView;
    private TextView txtBalance;
    /**
     * Receives screen on and off broadcasts once onCreate registers it; the same instance must be
     * passed to unregisterReceiver in onDestroy.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Fixed value that sendCredit posts as the click_status form field.
     */
    private String click_status = "1";
    /**
     * Starts as an empty item and is replaced by each successful Gson parse; setAdapter hands its
     * content list to the adapter.
     */
    private TransferPointItem transferPointItem = new TransferPointItem();

    @Override
    protected void onDestroy() {
        // Releases what the screen registered when it was created.
        unregisterReceiver(mReceiver);
        // Pairs with startWatch in onCreate so the home-key listener stops once the screen is
        // gone.
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_point_detail);

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // Shows the cached balance at once; parseJSONResponse overwrites it when the server
        // returns a newer value.
        txtBalance.setText(getString(R.string.rupee_symbol) + " " + Utils.balance);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("International Transfer");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Tapping anywhere on the toolbar closes the screen, the same as the navigation icon
        // below.
        toolbar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TransferPointDetailActivity.this.finish();
            }

        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TransferPointDetailActivity.this.finish();
            }

        });

        // getSupportActionBar can return null, so any failure here is logged and the screen goes
        // on without the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The image is shown only while Utils.isAdsClickable is false.
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The banner uses the first id in Utils.bannerIds; any exception, such as an empty id
        // list, is logged and the screen carries on with no banner.
        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Utils.bannerIds.getString(0));
                if (mAdView.getAdSize() != null || mAdView.getAdUnitId() != null) {
                    mAdView.loadAd(adRequest);
                }
                LinearLayout layoutAdView = (LinearLayout) findViewById(R.id.adView);
                layoutAdView.addView(mAdView);

                // Utils.isClickedOnFullScreen stays true from when the banner opens an ad until
                // that ad is closed, so other code can tell the user is away in an ad.
                mAdView.setAdListener(new AdListener() {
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Only screen on and off events reach ScreenReceiver from this registration.
        registerReceiver(mReceiver, filter);

        // Hands the current wall-clock time in milliseconds to Utils.setTimer when the screen
        // opens.
        Utils.setTimer(this, Calendar.getInstance().getTimeInMillis());
        // Set true on entry and cleared by either home-key callback below, so Utils.isClickable is
        // false after the user leaves through the home key.
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                Utils.isClickable = false;
            }

            @Override
            public void onHomeLongPressed() {
                Utils.isClickable = false;
            }
        });
        mHomeWatcher.startWatch();

        txtNoItemFound = (TextView) findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        // Stays hidden until a load fails or returns nothing, and is then shown by
        // parseJSONResponse.
        txtNoItemFound.setText("Something went wrong. Cant Reached to the server\nPull down to Refresh!!!");

        listView = (ListView) findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once because getDetail shows its own progress
                // dialog while it loads.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkAvailable(TransferPointDetailActivity.this)) {
                    // Each pull starts a fresh request for the whole list; the result replaces the
                    // adapter only if parsing succeeds.
                    new getDetail().execute(APIConstant.API_EXCHANGE);
                } else {
                    Utils.showErrorDialog(TransferPointDetailActivity.this,
                            Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }

        });

        // The first load runs only with a network; without one the user sees the error dialog and
        // can pull to retry.
        if (Utils.isNetworkAvailable(this)) {
            new getDetail().execute(APIConstant.API_EXCHANGE);
        } else {
            Utils.showErrorDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Runs on the UI thread from getDetail.onPostExecute; every failure ends with the no-items
     * text shown.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResp);
            // The balance keeps its old value when the response has no balance key, and the action
            // bar and the local label are then refreshed from Utils.balance.
            Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(this);
            txtBalance.setText(getString(R.string.rupee_symbol) + " " + Utils.balance);

            Gson gson = new Gson();
            transferPointItem = gson.fromJson(jsonResp, TransferPointItem.class);
            // The null check comes first so size is never read on a null item. A null content list
            // or status throws, and the catch below shows the error dialog. For example, status
            // "fail" with three entries shows the no-items text and leaves any earlier adapter in
            // place.
            if (transferPointItem == null || transferPointItem.content.size() <= 0 ||
                    !transferPointItem.status.equals("success")) {
                txtNoItemFound.setVisibility(View.VISIBLE);
            } else {
                setAdapter();
                txtNoItemFound.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void setAdapter() {
        // The adapter keeps the parsed list itself, so each load installs a new adapter instead of
        // changing the old one.
        TransferPointAdapter paykwikAdapter = new TransferPointAdapter(transferPointItem.content);
        listView.setAdapter(paykwikAdapter);
    }

    /**
     * Binds each Content entry to one row built from list_item_transfer_point, with the name and
     * rate text cached in a ViewHolder.
     */
    private class TransferPointAdapter extends BaseAdapter {

        private ArrayList<TransferPointItem.Content> dataArrayList;

        TransferPointAdapter(ArrayList<TransferPointItem.Content> dataArrayList) {
            this.dataArrayList = dataArrayList;
        }

        @Override
        public int getCount() {
            return dataArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, since entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Row views are inflated and their fonts set only once; a recycled view brings its
            // ViewHolder back through its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_transfer_point, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);

                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtName.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtRate = (TextView) convertView.findViewById(R.id.txtRate);
                viewHolder.txtRate.setTypeface(Utils.font, Typeface.BOLD);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String name = dataArrayList.get(position).name;

            // Names are matched case-insensitively by substring, and the first branch that matches
            // wins. A name that matches no branch is passed to Html.fromHtml as it is, so any
            // markup in it is rendered.
            if (dataArrayList.get(position).name.toLowerCase().contains("paytm")) {
                name = "<font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("bitcoin")) {
                name = "<font color='#F8A84E'>฿</font><font color='#374345'>bitcoin</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("netteller")) {
                name = "<font color='#83BA3B'>Neteller</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("paypal")) {
                name = "<font color='#003087'>Pay</font><font color='#32B5ED'>Pal</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("skrill")) {
                name = "<font color='#862165'>Skrill</font>";
            } else if (dataArrayList.get(position).name.toLowerCase().contains("perfectmoney")) {
                name = "<font color='#D13040'>Perfect </font><font color='#D13040'>Money</font>";
            }

            viewHolder.txtName.setText(Html.fromHtml(name));
            // Joins the entry's fields as text, for example rate 10, currency USD and point 700
            // give "10 USD = 700 Point(s)".
            viewHolder.txtRate.setText(dataArrayList.get(position).rate + " " +
                    dataArrayList.get(position).currency + " = " +
                    dataArrayList.get(position).point + " Point(s)");

            // The listener is set again on every bind so a recycled row uses the position of the
            // entry it now shows.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checks run in order: missing KYC opens UploadKYC, then a missing
                    // screenshot opens UploadScreenshot, and only with both set does the transfer
                    // screen open.
                    if (!Utils.kycStatus) {
                        Toast.makeText(TransferPointDetailActivity.this, "You have not upload your KYC. " +
                                "Please upload documents", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TransferPointDetailActivity.this, UploadKYC.class);
                        startActivity(intent);
                    } else if (!Utils.screenshotStatus) {
                        Toast.makeText(TransferPointDetailActivity.this, "You have not upload your " +
                                "Screenshot. Please upload Screenshot", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TransferPointDetailActivity.this, UploadScreenshot.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(TransferPointDetailActivity.this,
                                TransferPointActivity.class);
                        // Every field of the chosen entry is copied into extras, with
                        // isTransferRequest true, so TransferPointActivity needs no second fetch.
                        intent.putExtra("isTransferRequest", true);
                        intent.putExtra("name", dataArrayList.get(position).name);
                        intent.putExtra("rate", dataArrayList.get(position).rate);
                        intent.putExtra("point", dataArrayList.get(position).point);
                        intent.putExtra("charge", dataArrayList.get(position).charge);
                        intent.putExtra("charge_type", dataArrayList.get(position).charge_type);
                        intent.putExtra("currency", dataArrayList.get(position).currency);
                        intent.putExtra("min_point", dataArrayList.get(position).min_point);
                        intent.putExtra("max_point", dataArrayList.get(position).max_point);
                        // The result of this launch is handled in onActivityResult, which
                        // refreshes the balance label.
                        startActivityForResult(intent, 100);
                    }
                }

            });

            return convertView;
        }
    }

    /**
     * Caches a row's views so getView can skip findViewById when it reuses a row.
     */
    private class ViewHolder {
        private TextView txtName, txtRate;
        private LinearLayout linearLayout;
    }

    /**
     * Posts the user id to the URL passed to execute and keeps the response body for
     * onPostExecute.
     */
    private class getDetail extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The translucent dialog blocks the screen while the request runs;
            // Utils.isDialogCancelable decides whether back can close it.
            progressDialog = new Dialog(TransferPointDetailActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The old drawable's bounds are kept and put on the new one so the swapped spinner
            // keeps its size.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1,
                    TransferPointDetailActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();
                // The form pairs go to DataLoader.secureLoadData together with the URL, and the
                // request is made through that call.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                // Success here means only that a body arrived, whatever the HTTP status; any
                // exception, including a null response, gives false.
                if (httpEntity != null) {
                    // Set on the worker thread and read in onPostExecute, which runs on the UI
                    // thread only after this method returns.
                    responseString = EntityUtils.toString(httpResponse.getEntity());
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
            // The dialog is dismissed before the result is handled, so an error dialog never sits
            // under the progress dialog.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Utils.showErrorDialog(TransferPointDetailActivity.this,
                        Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Posts user id, click status and Wi-Fi status to a given URL and passes the body to
     * parseCreditResponse.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        /**
         * user_id is read from Utils.userId when the task is built, not when the request runs.
         */
        private String responseString, user_id = Utils.userId;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(TransferPointDetailActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1,
                    TransferPointDetailActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                // Utils.getWiFiStatus is called here on the worker thread as the form list is
                // built.
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(TransferPointDetailActivity.this)));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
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
            progressDialog.dismiss();
            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(TransferPointDetailActivity.this,
                        Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }

    }

    /**
     * Routes the reply by its status field: success and any other status show the message under
     * "Sending Credit", and fail may block the user. A missing status throws a JSONException, and
     * the catch shows the general error dialog.
     */
    private void parseCreditResponse(String responseString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(TransferPointDetailActivity.this);
            txtBalance.setText(getString(R.string.rupee_symbol) + " " + Utils.balance);

            if (jsonObject.getString("status").equals("success")) {
                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(TransferPointDetailActivity.this, "Sending Credit",
                            jsonObject.getString("message"));
                }
            } else if (jsonObject.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;

                // Without a content object the title count falls back to "0" and the user counts
                // as not blocked.
                if (jsonObject.has("content")) {
                    JSONObject contentJSONObject = jsonObject.getJSONObject("content");
                    // For example {"status":"fail","message":"m","content":{"out_click":"3"}}
                    // gives a dialog titled "Out Click(3)".
                    out_click = contentJSONObject.has("out_click") ? contentJSONObject.getString("out_click") : "0";
                    isBlocked = contentJSONObject.has("is_block") && contentJSONObject.getBoolean("is_block");
                }

                // A block needs a message; if the message is missing, getString throws and the
                // catch shows the error dialog in its place.
                if (isBlocked) {
                    showBlockedDialog(jsonObject.getString("message"));
                } else if (jsonObject.has("message")) {
                    Utils.showErrorDialog(TransferPointDetailActivity.this,
                            "Out Click(" + out_click + ")", jsonObject.getString("message"));
                }
            } else {
                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(TransferPointDetailActivity.this, "Sending Credit",
                            jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(TransferPointDetailActivity.this,
                    Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, so its exit button, which dismisses it and finishes
     * this screen, is the only way out.
     */
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(TransferPointDetailActivity.this, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.START);
        // Colors are set in code, since dialog_block is also used for notices that are not blocks.
        txtMessage.setTextColor(getResources().getColor(R.color.colorRed));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(getResources().getString(R.string.block));
        txtTitle.setBackgroundColor(getResources().getColor(R.color.colorRedAA));

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                TransferPointDetailActivity.this.finish();
            }
        });

        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText(getString(R.string.exit));
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            txtBalance.setText(getString(R.string.rupee_symbol) + " " + Utils.balance);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
