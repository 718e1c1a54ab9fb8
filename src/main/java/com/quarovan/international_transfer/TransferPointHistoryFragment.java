/*
 * Shows the signed-in user's transfer history as a list. When the view is created, the code sets
 * up an optional banner ad, registers a screen on/off receiver and a home-button watcher that
 * write shared Utils flags, and posts the user id to the history endpoint on a background task.
 * The reply text is parsed twice: first as a JSONObject to refresh the shared balance in both
 * action bars, then through Gson into TransferPointHistoryItem, whose content list feeds
 * HistoryAdapter. Pull-to-refresh repeats the same request. A second task, sendCredit, posts a
 * credit request and hands its reply to parseCreditResponse, which can end the app through a
 * blocking dialog.
 */
package com.quarovan.international_transfer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are set in onCreateView and then read by the parse methods and the adapter.
 * Those methods therefore assume the view has already been created.
 */
public class TransferPointHistoryFragment extends Fragment {

    /**
     * Each successful history parse gives this list a new HistoryAdapter, which replaces any rows
     * shown before.
     */
    private ListView listView;
    /**
     * Hidden at start and shown whenever a parse gives no rows, has a non-success status or
     * throws. It is hidden again only when the content list is non-empty.
     */
    private TextView txtNoItemFound;
    /**
     * Created once with the fragment. It is registered for screen on/off in onCreateView and
     * unregistered in onDestroyView, so each view creation must be matched by a destruction.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    /**
     * A new watcher is built on every onCreateView, and onDestroyView stops the most recent one.
     */
    private HomeWatcher mHomeWatcher;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_transfer_point_history, container, false);

        // Visibility follows Utils.isAdsClickable: INVISIBLE when it is true, VISIBLE otherwise.
        // INVISIBLE keeps the image's layout space, so the rest of the layout does not shift
        // between the two states.
        final ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);

        if (Utils.isAdsClickable) {
            imageView.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        // Setting a listener, even an empty one, makes the image clickable. While it is visible,
        // it consumes taps instead of letting them reach the views beneath it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The banner is built only when Utils.bannerIds is non-null. Its unit id is the entry at
        // index 3. If that entry is missing, or any other step throws, the catch logs the error
        // and the screen carries on without a banner.
        if (Utils.bannerIds != null) {
            try {

                AdRequest adRequest = new AdRequest.Builder().build();

                final AdView adView = new AdView(getActivity());
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(3));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null) {
                    adView.loadAd(adRequest);
                }

                // The AdView is created in code and added to the LinearLayout with id adView, so
                // the layout file holds only the container.
                LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
                layout.addView(adView);

                // Utils.isClickedOnFullScreen is true from the moment the ad opens its full-screen
                // content until that content is closed.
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

        // Both screen actions go through one filter. The matching unregister in onDestroyView
        // takes the same receiver instance.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        getActivity().registerReceiver(mReceiver, filter);
        // On each view creation the timer is stored with the current epoch milliseconds and
        // Utils.isClickable is set to true. Either home callback below sets it back to false.
        Utils.setTimer(getActivity(), Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;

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
        // Callbacks arrive only after startWatch. onDestroyView calls stopWatch to end them.
        mHomeWatcher.startWatch();

        txtNoItemFound = (TextView) rootView.findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        // Whether this text is visible is decided later by parseJSONResponse and never here.
        txtNoItemFound.setText("No History Found");

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // The swipe spinner is turned off as soon as a refresh starts. The translucent progress
        // dialog from initStatus is then the only loading indicator.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                    @Override
                                                    public void onRefresh() {

                                                        swipeRefreshLayout.setRefreshing(false);
                                                        // Connectivity is checked before each request. When
                                                        // offline, the error dialog is shown and no task is
                                                        // started, so the list keeps its current rows.
                                                        if (Utils.isNetworkAvailable(getActivity())) {
                                                            new initStatus().execute(APIConstant.API_TRANSFER_HISTORY);
                                                        } else {
                                                            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
                                                        }

                                                    }
                                                }
        );

        listView = (ListView) rootView.findViewById(R.id.listView);

        // The first load uses the same path as a manual refresh.
        if (Utils.isNetworkAvailable(getActivity())) {
            new initStatus().execute(APIConstant.API_TRANSFER_HISTORY);
        } else {
            Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Releases what the view registered on the activity when it was created.
        getActivity().unregisterReceiver(mReceiver);
        // unregisterReceiver throws if the receiver is not registered, so this only holds while
        // every onCreateView registration is matched by one call here.
        mHomeWatcher.stopWatch();
        super.onDestroyView();
    }

    /*******************
     * Parse JSON
     *******************/
    private void parseJSONResponse(final String responseString) {

        // Any failure inside this block, including text that is not JSON, reaches the catch. The
        // catch shows the no-items text and the generic exception dialog.
        try {
            final JSONObject responseObj = new JSONObject(responseString);

            // The balance is replaced only when the reply has a "balance" key; otherwise the
            // previous value stays. Both action bars are refreshed before the status is checked,
            // so a reply like {"status":"fail","balance":"120"} still sets the balance to "120"
            // and then shows the no-items text.
            Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(getActivity());
            TransferPointActivity.setActionBarBalance(getActivity());

            final Gson gson = new Gson();
            // The same string is mapped by Gson onto TransferPointHistoryItem. The checks run left
            // to right: a null item, then a null content list, then a status other than "success".
            // A reply with no status makes equals throw, which lands in the catch.
            final TransferPointHistoryItem transferPointHistoryItem = gson.fromJson(responseString, TransferPointHistoryItem.class);
            if (transferPointHistoryItem == null || transferPointHistoryItem.content == null || !transferPointHistoryItem.status.equals("success")) {
                txtNoItemFound.setVisibility(View.VISIBLE);
            } else {

                // An empty list still gets an adapter, so rows from an earlier load are cleared.
                // Only the visibility of the no-items text depends on the size.
                final HistoryAdapter historyAdapter = new HistoryAdapter(transferPointHistoryItem.content);
                listView.setAdapter(historyAdapter);

                if (transferPointHistoryItem.content.size() > 0) {
                    txtNoItemFound.setVisibility(View.GONE);
                } else {
                    txtNoItemFound.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);

        }
    }

    /**
     * The reply is split on "status". "success" and any unknown status show the optional message
     * titled "Sending Credit". "fail" reads the nested content for a click count and a block flag.
     * If "status" is absent, getString throws JSONException, which shows the exception dialog.
     */
    private void parseCreditResponse(final String response) {
        try {
            final JSONObject responseObj = new JSONObject(response);

            // As in parseJSONResponse, the balance changes only when the key is present. Here only
            // the main action bar is refreshed.
            Utils.balance = (responseObj.has("balance")) ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(getActivity());

            if (responseObj.getString("status").equals("success")) {

                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            } else if (responseObj.getString("status").equals("fail")) {

                // These defaults apply when "content" is absent: a count of "0" and not blocked.
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {

                    final JSONObject jsonObject = responseObj.getJSONObject("content");

                    // For example, {"status":"fail","message":"Limit","content":{"out_click":"3"}}
                    // gives a dialog titled "Out Click(3)" with the text "Limit".
                    out_click = (jsonObject.has("out_click")) ? jsonObject.getString("out_click") : "0";
                    // Blocking needs the key and a true value. org.json's getBoolean also accepts
                    // the strings "true" and "false", ignoring case, and throws for any other
                    // value.
                    isBlocked = (jsonObject.has("is_block") && jsonObject.getBoolean("is_block"));
                }

                if (isBlocked) {
                    // In this branch "message" is read with getString and no has() check. A
                    // blocked reply without a message therefore reaches the catch and shows the
                    // exception dialog instead.
                    showBlockedDialog(responseObj.getString("message"));
                } else {
                    if (responseObj.has("message")) {
                        Utils.showErrorDialog(getActivity(), "Out Click(" + out_click + ")", responseObj.getString("message"));
                    }
                }

            } else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(getActivity(), "Sending Credit", responseObj.getString("message"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(getActivity(), Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Builds a non-cancelable dialog in red styling. Back and outside taps do nothing, so the exit
     * button is its only way out.
     */
    private void showBlockedDialog(final String message) {
        final Dialog dialog = new Dialog(getActivity(), R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_block);
        dialog.setCancelable(false);

        final TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(Utils.font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.START);
        txtMessage.setTextColor(getActivity().getResources().getColor(R.color.colorRed));

        final TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(Utils.font, Typeface.BOLD);
        txtTitle.setText(getResources().getString(R.string.block));
        txtTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.colorRedAA));

        final TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(Utils.font, Typeface.BOLD);
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the activity finishes so its window is not left
                // attached. killProcess then ends the whole app process, not just this screen.
                dialog.dismiss();
                getActivity().finish();
                Process.killProcess(Process.myPid());
            }
        });
        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText(getResources().getString(R.string.exit));

        dialog.show();
    }

    /**
     * Loads the history. onPreExecute runs on the UI thread and shows a progress dialog.
     * doInBackground performs the request and keeps the body. onPostExecute dismisses the dialog
     * and passes the body on to parseJSONResponse.
     */
    @SuppressLint("StaticFieldLeak")
    private class initStatus extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether back can close the dialog follows Utils.isDialogCancelable. Closing it does
            // not cancel the request, and onPostExecute still runs.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            final TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            final ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The old drawable's bounds are copied to the replacement drawable, so the spinner
            // keeps the size laid out for it.
            final Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(urls[0]);

                // The form has a single pair: user_id, read from Utils.userId when the background
                // work runs.
                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();
                // DataLoader receives the URL and the pairs. The task reports true only when the
                // response has an entity, whose body is then kept as text. Any exception,
                // including a null response, yields false.
                HttpResponse httpResponse = dataLoader.secureLoadData(urls[0], nameValuePair);

                final HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The screen was left or recreated while loading: no activity is left to show it on.
            if (getActivity() == null) {
                // Returning here also leaves progressDialog showing. Its window belonged to the
                // activity that is gone.
                return;
            }

            progressDialog.dismiss();

            // A true result means only that a body arrived. Whether it is valid JSON is handled by
            // parseJSONResponse.
            if (result) {
                parseJSONResponse(responseString);
            } else {
                // A failed load shows only a short toast, and the list keeps whatever it already
                // showed.
                Toast.makeText(getActivity(), "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Holds the eight TextViews of one history row. It is stored as the row's tag, so a recycled
     * row skips findViewById and the typeface setup.
     */
    private class ViewHolder {

        private TextView txtHeader, txtStatus, txtCharge, txtDate, txtChargeAmount, txtAmount, txtFinalAmount, txtTransactionID;

    }

    /**
     * Sends a credit request. It uses the same progress dialog as initStatus but with the
     * send-credit text, posts three form fields, and routes the reply to parseCreditResponse or to
     * the internet error dialog.
     */
    @SuppressLint("StaticFieldLeak")
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        private Dialog progressDialog;
        /**
         * Captured when the task object is built, whereas initStatus reads Utils.userId only while
         * its background work runs.
         */
        private String user_id = Utils.userId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(getActivity(), android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            final TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            final ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            final Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, getActivity()));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);

            // The text is set after the dialog is shown, so it replaces the layout's default text
            // while the dialog is on screen.
            txtPleaseWait.setText(getResources().getString(R.string.send_credit_request));
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(urls[0]);

                List<NameValuePair> nameValuePair = new ArrayList<>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                // click_status comes from the fragment field and is read when the form is built.
                // wifi_status is computed by Utils at the same time.
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(getActivity())));

                UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(nameValuePair);
                urlEncodedFormEntity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(urlEncodedFormEntity);

                DataLoader dataLoader = new DataLoader();
                // Same transport as initStatus: the reply body is kept only when an entity exists,
                // and any exception gives false.
                HttpResponse httpResponse = dataLoader.secureLoadData(urls[0], nameValuePair);

                final HttpEntity resEntity = httpResponse.getEntity();
                if (resEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                } else {
                    return false;
                }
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
                // Unlike initStatus, a failed credit request shows the internet error dialog
                // instead of a toast.
                Utils.showErrorDialog(getActivity(), Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Starts at "1" and is sent as the click_status form field by sendCredit.
     */
    private String click_status = "1";

    /**
     * Adapts the list produced by Gson directly, so positions index straight into it. getItemId
     * returns the position itself.
     */
    private class HistoryAdapter extends BaseAdapter {

        private ArrayList<TransferPointHistoryItem.Content> dataArrayList;

        HistoryAdapter(ArrayList<TransferPointHistoryItem.Content> dataArrayList) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new row is inflated and its views are looked up and styled once. A recycled row
            // takes the holder from its tag, so every field below must be set on each bind.
            if (convertView == null) {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_transfer_point_history, parent, false);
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

                viewHolder.txtFinalAmount = (TextView) convertView.findViewById(R.id.txtFinalAmount);
                viewHolder.txtFinalAmount.setTypeface(Utils.font, Typeface.BOLD);

                viewHolder.txtTransactionID = (TextView) convertView.findViewById(R.id.txtTransactionID);
                viewHolder.txtTransactionID.setTypeface(Utils.font, Typeface.BOLD);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The display name defaults to the raw name from the server. A case-insensitive
            // substring match against a fixed keyword list, checked in order with the first match
            // winning, replaces it with fixed colored HTML. A name matching no keyword passes
            // through unchanged into the header HTML.
            String name = dataArrayList.get(position).name;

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

            // Reset on every bind because rows are recycled. Only the success and approved
            // branches show the final amount again.
            viewHolder.txtFinalAmount.setVisibility(View.GONE);

            // The status is matched case-insensitively by substring, in this order, and the first
            // match wins; for example, "Transfer_Failed" contains "fail" and shows Failed. A
            // status matching none of the branches leaves both strings empty, so the status and
            // header render blank.
            String status = "";
            String message = "";
            if (dataArrayList.get(position).status.toLowerCase().contains("success")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorGreen) + "'>Successful</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> points to<br>" + name + " with account number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);
            } else if (dataArrayList.get(position).status.toLowerCase().contains("pending")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorYellow) + "'>Pending</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> points to<br>" + name + " with account number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("approved")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorGreen) + "'>Approved</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> points to<br>" + name + " with account number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
                viewHolder.txtFinalAmount.setVisibility(View.VISIBLE);
            } else if (dataArrayList.get(position).status.toLowerCase().contains("inprogress")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorYellow) + "'>inProgress</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> points to<br>" + name + " with account number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("reject")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorRed) + "'>Rejected</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> points to<br>" + name + " with account number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
            } else if (dataArrayList.get(position).status.toLowerCase().contains("fail")) {

                status = "Your Transaction is <font color='" + getActivity().getResources().getColor(R.color.colorRed) + "'>Failed</font>";
                message = "Your Request for transfer <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).point + "</font> points to<br>" + name + " with account number <font color='" + getResources().getColor(R.color.colorBlack) + "'> " + dataArrayList.get(position).account_id + "</font>";
            }

            // Both strings are built as HTML markup, so Html.fromHtml is needed to show colors and
            // the line break instead of raw tags.
            viewHolder.txtStatus.setText(Html.fromHtml(status));
            viewHolder.txtHeader.setText(Html.fromHtml(message));

            // Only the exact, case-sensitive value "percentage" adds a percent sign. For example,
            // a charge of "2" shows as "2%". Any other charge_type shows the charge followed by
            // "Rupees".
            if (dataArrayList.get(position).charge_type.equals("percentage")) {
                final String charges = "Transaction Charges are <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).charge + "%</font>";
                viewHolder.txtCharge.setText(Html.fromHtml(charges));
            } else {
                final String charges = "Transaction Charges are <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).charge + "</font> Rupees";
                viewHolder.txtCharge.setText(Html.fromHtml(charges));
            }

            // The remaining fields are inserted verbatim into black font tags, so whatever text
            // the server sends is shown as it is.
            final String amount = "Amount <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).amount + "</font>";
            viewHolder.txtAmount.setText(Html.fromHtml(amount));

            final String chargeAmount = "Charge Amount <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).charge_amount + "</font>";
            viewHolder.txtChargeAmount.setText(Html.fromHtml(chargeAmount));

            final String transactionID = "Transaction ID <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).transaction_id + "</font>";
            viewHolder.txtTransactionID.setText(Html.fromHtml(transactionID));

            final String date = "Transaction Date <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).request_date + "</font>";
            viewHolder.txtDate.setText(Html.fromHtml(date));

            // Built and set on every bind, even while the view is hidden, so a recycled row never
            // shows another item's final amount once it becomes visible.
            final String finalAmount = "Final Amount is <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).final_amount + "</font> (Active Member <font color='" + getResources().getColor(R.color.colorBlack) + "'>" + dataArrayList.get(position).active_percentage + "%</font>)";
            viewHolder.txtFinalAmount.setText(Html.fromHtml(finalAmount));

            return convertView;

        }
    }

}
