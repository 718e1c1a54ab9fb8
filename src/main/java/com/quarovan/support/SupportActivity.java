/*
 * Shows the signed-in user's support tickets in a list. onCreate sets up the header, the toolbar
 * and pull-to-refresh, and loadTickets starts a getTickets task when a network is available. The
 * task shows a progress dialog, posts the user id off the main thread, and passes the raw body to
 * parseJSONResponse on the main thread. That method either builds a SupportAdapter or shows the
 * empty-list message. A tap on a row sends every field of its ticket as extras to
 * SupportAnswerActivity. Font, balance and user id come from Utils statics.
 */
package com.quarovan.support;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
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

/**
 * Lists the user's support tickets; a tap opens the ticket's answer.
 */
public class SupportActivity extends AppCompatActivity {

    private TextView txtNoItemFound;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold txtBalance, txtName, toolbar, txtNoItemFound, listView and
        // swipe_refresh_layout. If one is missing, its find returns null and the first call on it
        // throws.
        setContentView(R.layout.activity_transfer_point_detail);

        TextView txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        // Shows Utils.balance as it is when the screen opens; refreshing the tickets doesn't
        // update it.
        txtBalance.setText(getString(R.string.rupee_symbol) + " " + Utils.balance);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Support");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // getSupportActionBar can return null. The catch lets the screen open without the up
        // arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        txtNoItemFound = (TextView) findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        // Stays hidden until a load ends with no tickets, a non-success status or a parse failure.
        txtNoItemFound.setVisibility(View.GONE);
        txtNoItemFound.setText("No Ticket Found\nPull down to Refresh!!!");

        listView = (ListView) findViewById(R.id.listView);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, because the task's progress dialog shows the
                // load instead.
                swipeRefreshLayout.setRefreshing(false);
                loadTickets();
            }
        });
        // The first load runs when the screen opens, and each pull starts another task.
        loadTickets();
    }

    /**
     * Starts a load only when Utils reports a network. Otherwise it shows the internet error
     * dialog and leaves the current list as it is.
     */
    private void loadTickets() {
        if (Utils.isNetworkAvailable(this)) {
            new getTickets().execute(APIConstant.API_SUPPORT);
        } else {
            Utils.showErrorDialog(this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Called from onPostExecute on the main thread. The list shows only when the status is exactly
     * "success" and content holds at least one ticket.
     */
    private void parseJSONResponse(String jsonResp) {
        try {
            SupportItem supportItem = new Gson().fromJson(jsonResp, SupportItem.class);
            // The checks run left to right, so a null reply skips the rest; an empty body makes
            // Gson return null. A null status or content throws and lands in the catch. Malformed
            // JSON also lands in the catch, which shows the empty message plus an error dialog.
            if (supportItem == null || supportItem.content.size() <= 0 || !supportItem.status.equals("success")) {
                txtNoItemFound.setVisibility(View.VISIBLE);
            } else {
                // Each successful load sets a new adapter, replacing the whole list.
                listView.setAdapter(new SupportAdapter(supportItem.content));
                txtNoItemFound.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            txtNoItemFound.setVisibility(View.VISIBLE);
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Adapter over the list passed in; it keeps that list itself and copies nothing.
     */
    private class SupportAdapter extends BaseAdapter {

        private ArrayList<SupportItem.Content> dataArrayList;

        SupportAdapter(ArrayList<SupportItem.Content> dataArrayList) {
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
            // The position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Only a new row is inflated and given fonts. A recycled row brings its ViewHolder in
            // its tag, so its fonts are already set and only the texts below change.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.list_item_support, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
                viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);
                viewHolder.txtName.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtQuestion = (TextView) convertView.findViewById(R.id.txtQuestion);
                viewHolder.txtQuestion.setTypeface(Utils.font);
                viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
                viewHolder.txtStatus.setTypeface(Utils.font, Typeface.BOLD);
                viewHolder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
                viewHolder.txtDate.setTypeface(Utils.font);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final SupportItem.Content ticket = dataArrayList.get(position);
            viewHolder.txtName.setText("Ticket No. " + ticket.ticket_no);
            viewHolder.txtQuestion.setText(ticket.question);
            viewHolder.txtStatus.setText(ticket.status);
            viewHolder.txtStatus.setTextColor(getResources().getColor(
                    ticket.status.toLowerCase().equals("solved") ? R.color.colorGreen : R.color.colorYellow));
            viewHolder.txtDate.setText(ticket.question_date);

            // The listener is set again on every bind, so a recycled row opens the ticket it now
            // shows, held in the final ticket.
            viewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every ticket field goes to the answer screen as a string extra named after
                    // its JSON key.
                    Intent intent = new Intent(SupportActivity.this, SupportAnswerActivity.class);
                    intent.putExtra("ticket_no", ticket.ticket_no);
                    intent.putExtra("question", ticket.question);
                    intent.putExtra("status", ticket.status);
                    intent.putExtra("question_date", ticket.question_date);
                    intent.putExtra("answer", ticket.answer);
                    intent.putExtra("answer_date", ticket.answer_date);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's views and is stored as the row's tag, so recycled rows skip the lookups.
     */
    private class ViewHolder {
        private TextView txtName, txtQuestion, txtStatus, txtDate;
        private LinearLayout linearLayout;
    }

    /**
     * Posts user_id to the URL given to execute. The result is true only when a body was read, and
     * responseString carries that body from the background thread to onPostExecute.
     */
    private class getTickets extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(SupportActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Utils.isDialogCancelable decides whether back closes the dialog; closing it doesn't
            // cancel the task.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();

            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);

            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // The old drawable's bounds are saved and put on the new one, so the spinner keeps its
            // drawn size.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, SupportActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                List<NameValuePair> nameValuePair = new ArrayList<>(1);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                // Any exception on the way, a network failure included, gives false.
                HttpResponse httpResponse = new DataLoader().secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                // A reply without an entity also counts as a failure.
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
            // The dialog is dismissed first, in both branches.
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                // Any failure shows the internet error dialog, whatever its cause, and leaves the
                // list unchanged.
                Utils.showErrorDialog(SupportActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }
}
