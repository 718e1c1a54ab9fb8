/*
 * Shows one support ticket, filling the question, answer, dates and status from the launching
 * Intent's extras and colouring the status banner green for a solved query and yellow otherwise.
 * onCreate calls initAds first, which sets up the banner ad, registers a screen on/off receiver
 * and starts a HomeWatcher; onDestroy releases both. The sendCredit task sends the user id, click
 * status and Wi-Fi status through DataLoader on a background thread. It then hands the JSON reply
 * to parseCreditResponse, which updates the shared Utils.balance and shows a message, out-click or
 * blocked dialog.
 */
package com.quarovan.support;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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

public class SupportAnswerActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate only after initAds has run, so setActionbarBalance must not be called
     * before that point.
     */
    private TextView txtBalance;
    /**
     * Created with the activity, registered in initAds and unregistered in onDestroy as this same
     * instance.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    /**
     * Sent as the click_status form field of every credit request; nothing here reassigns it.
     */
    private String click_status="1";

    /**
     * Shows the rupee symbol resource, a space, then the shared Utils.balance string, so a balance
     * of "25" displays as the symbol followed by " 25".
     */
    private void setActionbarBalance(Context context)
    {
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(context.getString(R.string.rupee_symbol)+" "+Utils.balance);
    }

    /**
     * Besides the ads, this also registers the screen receiver, starts the timer, resets
     * Utils.isClickable and starts the HomeWatcher. onDestroy depends on all of these having been
     * set up here.
     */
    private void initAds()
    {
        ImageView banner = (ImageView) findViewById(R.id.imageView);
        // The static banner image is hidden when Utils.isAdsClickable is true and shown otherwise.
        if (Utils.isAdsClickable) {
            banner.setVisibility(View.INVISIBLE);
        } else {
            banner.setVisibility(View.VISIBLE);
        }
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The ad is built only when banner ids are available, and the first entry becomes the ad
        // unit id. Any exception inside the try is printed and skipped, so receiver and watcher
        // setup below still runs.
        if(Utils.bannerIds!=null) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                AdView mAdView = new AdView(this);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(Utils.bannerIds.getString(0));
                if ((mAdView.getAdSize() != null) || (mAdView.getAdUnitId() != null)) {
                    mAdView.loadAd(adRequest);
                }

                LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
                layout.addView(mAdView);

                // Utils.isClickedOnFullScreen is true only while the ad's full-screen content is
                // open and is cleared again when it closes.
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
        registerReceiver(mReceiver, filter);

        // The current time in milliseconds is handed to Utils.setTimer. Utils.isClickable is set
        // true on every creation and turned false by a short or long Home press.
        long current_time=Calendar.getInstance().getTimeInMillis();
        Utils.setTimer(SupportAnswerActivity.this,current_time);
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
        // Paired with stopWatch in onDestroy.
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy() {
        // Releases what the screen registered when it was created.
        unregisterReceiver(mReceiver);
        // mHomeWatcher is non-null here because onCreate always calls initAds before anything
        // else.
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initAds, which looks up imageView and adView in it.
        setContentView(R.layout.activity_support_answer);

        initAds();

        txtBalance=(TextView)findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font,Typeface.NORMAL);
        setActionbarBalance(SupportAnswerActivity.this);

        final TextView txtName=(TextView)findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font,Typeface.NORMAL);
        // The title is blanked, and a tap on the toolbar itself or on its navigation icon finishes
        // the activity.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("");
        setSupportActionBar(myToolbar);
        myToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // getSupportActionBar can return null; the catch prints the error so the rest of onCreate
        // still runs.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        final ImageView imgQuestion = (ImageView)findViewById(R.id.imageView1);
        // Both icons are squares one eighth of the screen width, using integer division; a 1080 px
        // wide screen gives 135 px per side.
        imgQuestion.getLayoutParams().width = Utils.screenWidth/8;
        imgQuestion.getLayoutParams().height = Utils.screenWidth/8;

        final ImageView imgAnswer = (ImageView)findViewById(R.id.imageView2);
        imgAnswer.getLayoutParams().width = Utils.screenWidth/8;
        imgAnswer.getLayoutParams().height = Utils.screenWidth/8;

        final TextView txtQuestion=(TextView) findViewById(R.id.txtQuestion);
        final TextView txtAnswer=(TextView)findViewById(R.id.txtAnswer);
        final TextView txtMessage = (TextView) findViewById(R.id.txtMessage);

        final TextView txtQuestionDate = (TextView) findViewById(R.id.txtQuestionDate);
        final TextView txtAnswerDate = (TextView) findViewById(R.id.txtAnswerDate);
        txtQuestion.setTypeface(Utils.font);
        txtAnswer.setTypeface(Utils.font);
        txtQuestionDate.setTypeface(Utils.font);
        txtAnswerDate.setTypeface(Utils.font);
        txtMessage.setTypeface(Utils.font);

        final ImageView imgMessage = (ImageView) findViewById(R.id.imgMessage);
        // Hidden here; later code only changes its image, never its visibility.
        imgMessage.setVisibility(View.GONE);

        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout);

        // Without extras, every text view keeps its layout default and the status banner is not
        // styled.
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null)
        {
            txtName.setText(bundle.getString("ticket_no"));
            txtQuestion.setText(bundle.getString("question"));
            txtMessage.setText(bundle.getString("status"));
            txtQuestionDate.setText(bundle.getString("question_date"));
            String answer = bundle.getString("answer");

            // A missing or empty answer is replaced by a waiting message so the answer area is
            // never blank.
            if (answer==null || answer.equals(""))
            {
                answer = "We are working hard to solve your issue. Please be patient we will be right there soon";
            }
            txtAnswer.setText(answer);
            txtAnswerDate.setText(bundle.getString("answer_date"));

            // check whether status is solved and style the message accordingly

            if(txtMessage.getText().toString().toLowerCase().equals("solved")) {
                // The status text is lower-cased before the comparison, so "Solved" and "SOLVED"
                // both match. The status text is then replaced by a friendlier sentence.
                imgMessage.setImageResource(R.drawable.img_solve);
                layout.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                txtMessage.setText("Your Query is Solved...!!!");
            }
            else {
                // Any other status, including a missing one, is treated as pending.
                imgMessage.setImageResource(R.drawable.img_pending);
                layout.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                txtMessage.setText("Your Query is Pending...!!!");
            }
        }
    }

    /**
     * Expects the request URL as its first argument. The progress dialog is shown on the UI
     * thread, the request runs in the background, and the reply is parsed back on the UI thread.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private String responseString;
        /**
         * Captured from Utils.userId when the task object is created, not when it runs.
         */
        private String user_id = Utils.userId;
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new Dialog(SupportAnswerActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            // Whether the user can dismiss the spinner depends on the shared
            // Utils.isDialogCancelable flag.
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            progressDialog.show();

            final TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar bar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);

            // The old spinner's bounds are saved and reapplied to the replacement drawable so the
            // spinner keeps its size.
            Rect bounds = bar.getIndeterminateDrawable().getBounds();
            bar.setIndeterminateDrawable(Utils.getProgressDrawable(1, SupportAnswerActivity.this));
            bar.getIndeterminateDrawable().setBounds(bounds);
            bar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... arg0) {

            try{

                HttpClient httpClient = new DefaultHttpClient();

                HttpPost httppost = new HttpPost(arg0[0]);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Three form fields are sent: user id, click status and the current Wi-Fi status
                // from Utils.
                params.add(new BasicNameValuePair("user_id", user_id));
                params.add(new BasicNameValuePair("click_status", click_status));
                params.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(SupportAnswerActivity.this)));

                UrlEncodedFormEntity postingString = new UrlEncodedFormEntity(params);
                postingString.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");

                httppost.setEntity(postingString);

                DataLoader dataLoader = new DataLoader();
                // A response with no entity yields false. Any exception, including a missing URL
                // argument, also returns false, and onPostExecute then shows the internet error
                // dialog.
                HttpResponse httpResponse = dataLoader.secureLoadData(arg0[0], params);
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    // The body is kept in a field so onPostExecute can read it after the
                    // background step ends.
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }

                return false;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // The spinner is dismissed before either outcome is handled.
            progressDialog.dismiss();
            if (success) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(SupportAnswerActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Balance is taken from the reply when present and otherwise kept, then MainActivity refreshes
     * its own action bar. A reply without "status" throws JSONException after the balance update
     * and shows the generic exception dialog.
     */
    private void parseCreditResponse(String responseString)
    {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance")?responseObj.getString("balance"):Utils.balance;
            MainActivity.setActionBarBalance(SupportAnswerActivity.this);

            if(responseObj.getString("status").equals("success")) {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(SupportAnswerActivity.this, "Sending Credit", responseObj.getString("message"));
                }
            }
            else if(responseObj.getString("status").equals("fail")) {

                // These defaults apply when "content" is absent. For example, content
                // {"out_click":"3","is_block":false} with a message produces the title "Out
                // Click(3)".
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }
                if (isBlocked) {
                    // Blocking takes precedence over the out-click message. A blocked reply
                    // without "message" throws and ends in the exception dialog.
                    showBlockedDialog(responseObj.getString("message"));
                } else if (responseObj.has("message")) {
                    Utils.showErrorDialog(SupportAnswerActivity.this, "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
            }
            else {
                if (responseObj.has("message")) {
                    Utils.showErrorDialog(SupportAnswerActivity.this, "Sending Credit", responseObj.getString("message"));
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            Utils.showErrorDialog(SupportAnswerActivity.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * The dialog cannot be cancelled, so Exit is the only way out. Exit dismisses it, finishes the
     * activity and kills the whole app process.
     */
    private void showBlockedDialog(String message)
    {
        final Dialog dialog = new Dialog(SupportAnswerActivity.this, R.style.DialogSlideAnim);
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
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setText("Exit");
        dialog.show();
    }
}
