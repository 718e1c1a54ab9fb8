/*
 * Shows the signed-in user's past point-transfer requests as a list, fetched from the server when
 * the view is created and again on each swipe-to-refresh. onCreateView attaches a banner ad,
 * registers a screen on/off receiver, starts a home-button watcher and launches getPaykwikHistory.
 * That task's onPostExecute passes the response body to parseJSONResponse, which refreshes the
 * shared balance, deserializes the body with Gson into paytmItem and binds a new PaytmAdapter that
 * formats each row from its status text. A second task, sendCredit, posts click data and sends its
 * reply to parseCreditResponse, which may open showBlockedDialog and end the app. State shared
 * with the rest of the app lives in static fields of Utils.
 */
package com.quarovan.paytm;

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
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaytmHistoryFragment extends Fragment {

    /**
     * Starts as an empty PaytmItem and is replaced as a whole by the Gson result in
     * parseJSONResponse; setAdapter reads its content list.
     */
    private PaytmItem paytmItem = new PaytmItem();

    private ListView listView;
    private TextView txtNoItemFound;

    private AdView adView;

    private ImageView imageView;

    /**
     * Created with the fragment, registered in onCreateView and unregistered in onDestroyView, so
     * each view creation must be matched by one destruction.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;

    /**
     * Sent as-is in the sendCredit form; nothing in this class assigns it again, so it is always
     * "1".
     */
    private String click_status = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_paytm_history, container, false);

        imageView = (ImageView) rootView.findViewById(R.id.imageView);
        // Utils.isAdsClickable is read only here, so a later change to the flag takes effect only
        // when the view is recreated.
        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        // The empty listener still makes the image clickable, so it takes taps that would
        // otherwise reach the views beneath it.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        // The unit id is the entry at index 1 of Utils.bannerIds. If that read or any later ad
        // step throws, the catch below logs it and the view is built without a banner.
        if (Utils.bannerIds != null) {

            try {

                AdRequest adRequest = new AdRequest.Builder().build();

                adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(1));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                ((LinearLayout) rootView.findViewById(R.id.adView)).addView(adView);

                // Utils.isClickedOnFullScreen is true only between the ad's open and close
                // callbacks.
                adView.setAdListener(new AdListener() {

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

        // Screen on and off broadcasts are delivered only to receivers registered in code, which
        // is why the receiver is registered here rather than declared statically.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        getActivity().registerReceiver(mReceiver, filter);

        // Hands the current time in milliseconds to Utils.setTimer and marks the app clickable;
        // the home watcher below clears Utils.isClickable again on a short or long home press.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

        // Started here and stopped in onDestroyView, matching the receiver's lifetime.
        mHomeWatcher = new HomeWatcher(getActivity());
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

        txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // The refresh spinner is hidden at once, both here and in the listener, because the load
        // task shows its own full-screen progress dialog instead.
        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(false);

                // A new task object is built on every refresh because an AsyncTask instance can be
                // executed only once.
                if (Utils.isNetworkAvailable(getActivity())) {

                    new getPaykwikHistory().execute(APIConstant.API_PAYTM_HISTORY);
                } else {

                    Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                }
            }
        });

        // Same path as a refresh. Without a network only the error dialog appears: the list stays
        // empty and txtNoItemFound stays GONE from the setup above.
        if (Utils.isNetworkAvailable(getActivity())) {

            new getPaykwikHistory().execute(APIConstant.API_PAYTM_HISTORY);
        } else {

            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases what the view registered on the activity when it was created.
        getActivity().unregisterReceiver(mReceiver);
        mHomeWatcher.stopWatch();
        super.onDestroyView();
    }

    /**
     * Builds a new adapter over paytmItem.content on every successful load rather than updating
     * the old one; the adapter keeps a reference to that list, not a copy made here.
     */
    private void setAdapter() {

        PaytmAdapter paykwikAdapter = new PaytmAdapter(paytmItem.content);
        listView.setAdapter(paykwikAdapter);
    }

    /**
     * Positions map one-to-one onto indices of the list passed in. setAdapter is reached only when
     * that list has at least one element, so getCount never sees a null list from this class.
     */
    private class PaytmAdapter extends BaseAdapter {

        private ArrayList<PaytmItem.Content> dataArrayList;

        PaytmAdapter(ArrayList<PaytmItem.Content> dataArrayList) {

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
            // The row id is simply the position; items carry no separate id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // View-holder pattern: lookups and typefaces run only when a row is inflated, and a
            // recycled row reuses the holder stored in its tag.
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_paytm_history, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
                viewHolder.txtHeader.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtChargeAmount = (TextView) convertView.findViewById(R.id.txtChargeAmount);
                viewHolder.txtChargeAmount.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtAmount = (TextView) convertView.findViewById(R.id.txtAmount);
                viewHolder.txtAmount.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtCharge = (TextView) convertView.findViewById(R.id.txtCharge);
                viewHolder.txtCharge.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtTransactionID = (TextView) convertView.findViewById(R.id.txtTransactionID);
                viewHolder.txtTransactionID.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtFinalAmount = (TextView) convertView.findViewById(R.id.txtFinalAmount);
                viewHolder.txtFinalAmount.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtType = (TextView) convertView.findViewById(R.id.txtType);
                viewHolder.txtType.setTypeface(Utils.font, Typeface.BOLD);

                convertView.setTag(viewHolder);
            } else {

                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Reset on every bind because a recycled row may have been made visible by an earlier
            // successful or approved item.
            viewHolder.txtFinalAmount.setVisibility(View.GONE);

            // If none of the status branches below matches, both strings keep these initial
            // values.
            String status = "", message = "";

            // Branches are tried in order on the lowercased status and the first match wins. For
            // example "Payment Successful" becomes "payment successful", contains "successful" and
            // is shown in green. "In Progress" becomes "in progress", which does not contain
            // "inprogress" and matches none of the branches. "Rejected" and "Failed" match through
            // the substrings "reject" and "fail".
            if (dataArrayList.get(position).status.toLowerCase().contains("successful")) {

                // getColor returns a packed ARGB int, which string concatenation writes into the
                // font color attribute in decimal form.
                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorGreen) + "'>Successful</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " +
                        dataArrayList.get(position).point + "</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> " +
                        "with mobile number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id +
                        "</font>";

                // The final-amount line is made visible only for the successful and approved
                // branches.
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);
            } else if (dataArrayList.get(position).status.toLowerCase().contains("pending")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorYellow) + "'>Pending</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " +
                        dataArrayList.get(position).point + "</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> " +
                        "with mobile number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id +
                        "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("approved")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorGreen) + "'>Approved</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " +
                        dataArrayList.get(position).point + "</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> " +
                        "with mobile number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id +
                        "</font>";

                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);
            } else if (dataArrayList.get(position).status.toLowerCase().contains("inprogress")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorYellow) + "'>inProgress</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " +
                        dataArrayList.get(position).point + "</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> " +
                        "with mobile number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id +
                        "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("reject")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorRed) + "'>Rejected</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " +
                        dataArrayList.get(position).point + "</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> " +
                        "with mobile number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id +
                        "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("fail")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorRed) + "'>Failed</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " +
                        dataArrayList.get(position).point + "</font> points to<br><font color='#052C72'>Pay</font><font color='#01BAF2'>tm</font> " +
                        "with mobile number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id +
                        "</font>";
            }
            viewHolder.txtStatus.setText(Html.fromHtml(status));
            viewHolder.txtHeader.setText(Html.fromHtml(message));

            // Unlike the status, charge_type is compared exactly and is case-sensitive. With a
            // charge of "5", the value "percentage" gives "5%" and any other value gives "5
            // Rupees".
            if (dataArrayList.get(position).charge_type.equals("percentage")) {
                String charges = "Transaction Charges are <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).charge + "%</font>";
                viewHolder.txtCharge.setText(Html.fromHtml(charges));
            } else {
                String charges = "Transaction Charges are <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).charge + "</font> Rupees";
                viewHolder.txtCharge.setText(Html.fromHtml(charges));
            }
            String amount = "Amount <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).amount + "</font>";
            viewHolder.txtAmount.setText(Html.fromHtml(amount));

            String chargeAmount = "Charge Amount <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).charge_amount + "</font>";
            viewHolder.txtChargeAmount.setText(Html.fromHtml(chargeAmount));

            String transactionID = "Transaction ID <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).transaction_id + "</font>";
            viewHolder.txtTransactionID.setText(Html.fromHtml(transactionID));

            String date = "Transaction Date <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).request_date + "</font>";
            viewHolder.txtDate.setText(Html.fromHtml(date));

            // Always filled in, even when the status branch left the view hidden, so a recycled
            // row made visible later shows this row's values.
            String finalAmount = "Final Amount is <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).final_amount + "</font> (Active Member <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).active_percentage + "%</font>)";
            viewHolder.txtFinalAmount.setText(Html.fromHtml(finalAmount));

            // Plain text rather than HTML, so no markup in type is interpreted.
            viewHolder.txtType.setText("Type: " + dataArrayList.get(position).type + " coin");

            return convertView;
        }
    }

    /**
     * Holds the nine text views of one row. It is filled once at inflation and stored in the row's
     * tag.
     */
    private class ViewHolder {

        private TextView txtHeader;
        private TextView txtChargeAmount;
        private TextView txtAmount;
        private TextView txtCharge;
        private TextView txtStatus;
        private TextView txtDate;
        private TextView txtTransactionID;
        private TextView txtFinalAmount;
        private TextView txtType;
    }

    /**
     * Posts the current user id to the URL in params[0]. A true result means only that a response
     * body was read, not that the server reported success.
     */
    private class getPaykwikHistory extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;

        private String responseString;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built in onPreExecute on the main thread, so the dialog is visible before the
            // request starts. Whether back dismisses it follows Utils.isDialogCancelable.
            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            final TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            final ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The old drawable's bounds are copied onto the replacement so the new spinner takes
            // the same place and size. A newly created drawable otherwise has empty bounds.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();

            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean canExecute = false;

            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                // The form carries only one field, user_id, taken from Utils.userId.
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();
                // The request actually sent is the one built by DataLoader.secureLoadData from the
                // same URL and form pairs.
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // A response without an entity leaves canExecute false. Any exception, such as a
                // network failure or a null response, also returns false, and onPostExecute then
                // shows the internet error.
                if (httpEntity != null) {

                    responseString = EntityUtils.toString(httpResponse.getEntity());

                    canExecute = true;
                }
            } catch (Exception e) {
                canExecute = false;
            }
            return canExecute;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen was left or recreated while loading: no activity is left to show it on.
            if (getActivity() == null) {
                return;
            }

            // Dismissed on both outcomes, before parsing or the error dialog.
            progressDialog.dismiss();

            if (result) {

                parseJSONResponse(responseString);
            } else {

                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Reads the same body twice: once with org.json for the status and balance, then with Gson for
     * the full item list.
     */
    private void parseJSONResponse(String JSONResponse) {

        try {
            JSONObject jsonObject = new JSONObject(JSONResponse);

            if (jsonObject.has("status")) {

                if (jsonObject.getString("status").equals("success")) {

                    // The old balance is kept when the key is missing. Both action bars are then
                    // redrawn from Utils.balance, but only when the status is "success".
                    Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;

                    MainActivity.setActionBarBalance(getActivity());
                    PaytmActivity.setActionBarBalance(getActivity());
                }
            }

            Gson gson = new Gson();
            // Replaces the whole paytmItem field, including the list any current adapter still
            // holds a reference to.
            paytmItem = gson.fromJson(JSONResponse, PaytmItem.class);

            // All three conditions must hold. For example, status "success" with an empty content
            // list shows the no-item text and leaves any earlier adapter attached to the list
            // view. A null status or content throws here and falls into the catch below.
            if (paytmItem != null && paytmItem.content.size() > 0 && paytmItem.status.equals("success")) {

                setAdapter();

                txtNoItemFound.setVisibility(View.GONE);
            } else {

                txtNoItemFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

            // A body that is not JSON, a Gson failure or any exception above shows the no-item
            // text plus a generic error dialog.
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();

            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Posts the user id, click_status and the Wi-Fi state to the URL in params[0]. Its reply goes
     * to parseCreditResponse, which can end the app.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;

        private String responseString;

        /**
         * Read from Utils.userId when the task object is built, so a later change to Utils.userId
         * is not seen by this request.
         */
        private String user_id = Utils.userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();

            final TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            final ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();

            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {

            boolean canExecute = false;

            try {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();

                // As in the history task, a missing entity or any exception yields false and the
                // internet error dialog.
                if (httpEntity != null) {

                    responseString = EntityUtils.toString(httpResponse.getEntity());

                    canExecute = true;
                }
            } catch (Exception e) {
                canExecute = false;
            }
            return canExecute;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            if (result) {

                parseCreditResponse(responseString);
            } else {

                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * The balance and both action bars are updated before the status is checked, so they change
     * whatever the status is. The reply then splits three ways: "success" and any unrecognised
     * status show the message under the title "Sending Credit", while "fail" reads the content
     * object.
     */
    private void parseCreditResponse(String responseString) {

        try {
            JSONObject jsonObject = new JSONObject(responseString);

            Utils.balance = jsonObject.has("balance") ? jsonObject.getString("balance") : Utils.balance;

            MainActivity.setActionBarBalance(getActivity());
            PaytmActivity.setActionBarBalance(getActivity());

            // A reply without "status" throws JSONException here, which leads to the generic error
            // dialog at the end.
            if (jsonObject.getString("status").equals("success")) {

                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", jsonObject.getString("message"));
                }
            } else if (jsonObject.getString("status").equals("fail")) {

                // Defaults used when content or either of its keys is missing: an out-click count
                // of "0" and not blocked.
                String out_click = "0";
                boolean isBlocked = false;

                if (jsonObject.has("content")) {

                    JSONObject contentObject = jsonObject.getJSONObject("content");

                    // For example {"status":"fail","message":"m","content":{"out_click":"3"}}
                    // leaves isBlocked false and shows message "m" titled "Out Click(3)".
                    out_click = contentObject.has("out_click") ? contentObject.getString("out_click") : "0";
                    isBlocked = contentObject.has("is_block") ? contentObject.getBoolean("is_block") : false;
                }

                if (isBlocked) {

                    // On this path "message" is required; if it is absent, getString throws and
                    // the generic error dialog appears instead.
                    showBlockedDialog(jsonObject.getString("message"));
                } else {

                    if (jsonObject.has("message")) {

                        Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", jsonObject.getString("message"));
                    }
                }
            } else {

                if (jsonObject.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", jsonObject.getString("message"));
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();

            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Not cancelable, so back cannot close it. The only way out is the Exit button, which ends the
     * app.
     */
    private void showBlockedDialog(String message) {

        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.LEFT);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText("Blocked");

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getActivity().finish();
                // Killing the current process after finishing the activity stops the whole app,
                // including other activities and any running tasks, not just this screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setText("Exit");

        dialog.show();
    }
}
