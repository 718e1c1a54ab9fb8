package com.quarovan.task;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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
import com.quarovan.progressbar.CircularProgressBarSub;
import com.quarovan.support.SupportActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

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

public class TaskActivity extends AppCompatActivity {

    private TextView txtNoItemFound;
    private CardView cardView;
    private LinearLayout linearLayoutTimer;
    private ProgressBar progressBar;
    CircularProgressBarSub progressBarTime;
    private TextView txtStartTime, txtEndTime;
    private TextView txtTask;
    private TextView txtBalance;
    private String click_status = "1";
    private ImageView imageView1, imageView2, imageView3;
    @SuppressLint("StaticFieldLeak")
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private final List<HomeWatcher> mHomeWatchers = new ArrayList<>();
    private boolean isCounterOn = true, timerStart = false;
    private int remainingTime = 0;
    private int impressionTime = 0, clickTime = 0;
    private Handler handler = new Handler();
    private TimerTask timerTask;
    private int REFRESH_TIME = 1000, progress = 0;
    private String type = "";

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);

        txtNoItemFound = (TextView) findViewById(R.id.txtNoItemFound);
        txtNoItemFound.setTypeface(Utils.font, Typeface.BOLD);
        txtNoItemFound.setVisibility(View.GONE);
        String status = "You Are <font color='#e00d3f'>Blocked</font>. <br>You can not do any task at the moment.<br>Please contact at <font color='#f7931a'><u><b>Support</u></b></font>";
        txtNoItemFound.setText(Html.fromHtml(status));
        txtNoItemFound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskActivity.this, SupportActivity.class);
                startActivity(intent);
                finish();
            }
        });

        cardView = (CardView) findViewById(R.id.cardView);
        cardView.setVisibility(View.GONE);

        linearLayoutTimer = (LinearLayout) findViewById(R.id.linearLayoutTimer);
        linearLayoutTimer.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        progressBarTime = (CircularProgressBarSub) findViewById(R.id.progressBarTime);
        progressBarTime.getLayoutParams().width = Utils.screenWidth / 5;
        progressBarTime.getLayoutParams().height = Utils.screenWidth / 5;

        TextView txtStart = (TextView) findViewById(R.id.txtStart);
        txtStart.setTypeface(Utils.font, Typeface.NORMAL);
        txtStart.setPaintFlags(txtStart.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtStart.setText("Click here to start your task");
        txtStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timerStart) {
                    startTimer();
                }
            }
        });

        txtTask = (TextView) findViewById(R.id.txtTask);
        txtTask.setTypeface(Utils.font, Typeface.NORMAL);

        txtStartTime = (TextView) findViewById(R.id.txtStartTime);
        txtStartTime.setTypeface(Utils.font, Typeface.NORMAL);

        txtEndTime = (TextView) findViewById(R.id.txtEndTime);
        txtEndTime.setTypeface(Utils.font, Typeface.NORMAL);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Today's Task");

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(Utils.balance);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.isTaskCompleted = false;
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.isTaskCompleted = false;
                finish();
            }
        });
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Init();

        new getTask().execute(APIConstant.API_TASK);
    }

    @SuppressLint("PrivateResource")
    private void initAds1() {
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        Utils.setTimer(this, Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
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
        mHomeWatchers.add(mHomeWatcher);

        /* AdView View */

        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AdView adView1 = new AdView(this);
                adView1.setAdSize(AdSize.BANNER);
                adView1.setAdUnitId(Utils.bannerIds.getString(0));
                if (adView1.getAdSize() != null || adView1.getAdUnitId() != null) {
                    adView1.loadAd(adRequest);
                }
                LinearLayout adViewLayout1 = (LinearLayout) findViewById(R.id.adViewLayout1);
                adViewLayout1.addView(adView1);
                adView1.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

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
    }

    @SuppressLint("PrivateResource")
    private void initAds2() {
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        Utils.setTimer(this, Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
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
        mHomeWatchers.add(mHomeWatcher);

        /* AdView View */

        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AdView adView2 = new AdView(this);
                adView2.setAdSize(AdSize.BANNER);
                adView2.setAdUnitId(Utils.bannerIds.getString(1));
                if (adView2.getAdSize() != null || adView2.getAdUnitId() != null) {
                    adView2.loadAd(adRequest);
                }
                LinearLayout adViewLayout2 = (LinearLayout) findViewById(R.id.adViewLayout2);
                adViewLayout2.addView(adView2);
                adView2.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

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
    }

    @SuppressLint("PrivateResource")
    private void initAds3() {
        imageView3 = (ImageView) findViewById(R.id.imageView3);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mReceiver, filter);

        Utils.setTimer(this, Calendar.getInstance().getTimeInMillis());
        Utils.isClickable = true;
        HomeWatcher mHomeWatcher = new HomeWatcher(this);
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
        mHomeWatchers.add(mHomeWatcher);

        /* AdView View */

        if (Utils.bannerIds != null) {
            try {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                AdView adView3 = new AdView(this);
                adView3.setAdSize(AdSize.BANNER);
                adView3.setAdUnitId(Utils.bannerIds.getString(2));
                if (adView3.getAdSize() != null || adView3.getAdUnitId() != null) {
                    adView3.loadAd(adRequest);
                }
                LinearLayout adViewLayout3 = (LinearLayout) findViewById(R.id.adViewLayout3);
                adViewLayout3.addView(adView3);
                adView3.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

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
    }

    private void Init() {
        initAds1();
        initAds2();
        initAds3();
    }

    @Override
    public void onBackPressed() {
        MainActivity.isTaskCompleted = false;
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onPause() {
        super.onPause();
        isCounterOn = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isCounterOn = true;
    }

    @Override
    protected void onDestroy() {
        // Releases what the three ad blocks registered when the screen was created.
        unregisterReceiver(mReceiver);
        for (HomeWatcher mHomeWatcher : mHomeWatchers) {
            mHomeWatcher.stopWatch();
        }
        super.onDestroy();
    }

    @SuppressLint("SetTextI18n")
    private void parseJSONResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            if (responseObj.getString("status").equals("success")) {
                if (responseObj.has("current_status")) {
                    if (responseObj.getString("current_status").toLowerCase().contains("active")) {
                        txtNoItemFound.setVisibility(View.GONE);
                        cardView.setVisibility(View.VISIBLE);
                    } else if (responseObj.getString("current_status").toLowerCase().contains("block")) {
                        txtNoItemFound.setVisibility(View.VISIBLE);
                        cardView.setVisibility(View.GONE);
                        imageView1.setVisibility(View.VISIBLE);
                        imageView1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(TaskActivity.this, "You are blocked.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        imageView2.setVisibility(View.VISIBLE);
                        imageView2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(TaskActivity.this, "You are blocked.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        imageView3.setVisibility(View.VISIBLE);
                        imageView3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(TaskActivity.this, "You are blocked.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        txtNoItemFound.setVisibility(View.GONE);
                        cardView.setVisibility(View.VISIBLE);
                    }
                }
                if (responseObj.has("task")) {
                    if (responseObj.getString("task").contains("impression")) {
                        type = "Impression";
                        linearLayoutTimer.setVisibility(View.VISIBLE);
                        imageView1.setVisibility(View.VISIBLE);
                        imageView2.setVisibility(View.VISIBLE);
                        imageView3.setVisibility(View.VISIBLE);

                        if (responseObj.has("impression_time")) {
                            remainingTime = Integer.parseInt(responseObj.getString("impression_time"));
                            impressionTime = Integer.parseInt(responseObj.getString("impression_time"));
                            txtStartTime.setText("0 sec");
                            txtEndTime.setText(impressionTime + " sec");
                            progressBar.setMax(impressionTime);
                            progressBarTime.setMax(impressionTime);
                            progressBar.setProgress(0);
                            progressBarTime.setProgress(0);
                            String task = "<font color='#000000'>Today Task</font> <b><font color='#f7931a'>Impression</b></font><br><font color='#000000'>Impression Time </font><font color='#f7931a'><b>" + responseObj.getString("impression_time") + "</b></font><font color='#000000'> Seconds.</font><br><font color='#000000'>Today's Impression </font><font color='#f7931a'><b>" + responseObj.getString("total_impression") + "</b></font></font><font color='#000000'> Times.</font><br><font color='#000000'>Your Today's Impression </font><font color='#f7931a'><b>" + responseObj.getString("today_impression") + "</b></font></font><font color='#000000'> Times.</font> ";
                            txtTask.setText(Html.fromHtml(task));
                        }
                    } else if (responseObj.getString("task").contains("click")) {
                        type = "Click";
                        linearLayoutTimer.setVisibility(View.GONE);
                        imageView1.setVisibility(View.INVISIBLE);
                        imageView2.setVisibility(View.INVISIBLE);
                        imageView3.setVisibility(View.INVISIBLE);

                        if (responseObj.has("click_time")) {
                            clickTime = Integer.parseInt(responseObj.getString("click_time")) * 1000;
                            String task = "<font color='#000000'>Today's Click and Install App </font><font color='#f7931a'><b>" + responseObj.getString("total_click") + "</b></font></font><font color='#000000'> Times.</font><br><br><font color='#000000'>Your Completed Today's Click and Install App </font><font color='#f7931a'><b>" + responseObj.getString("today_click") + "</b></font></font><font color='#000000'> Times.</font> ";
                            txtTask.setText(Html.fromHtml(task));
                        }
                    }
                }
            } else if (responseObj.has("message")) {
                Utils.showErrorDialog(this, "Response from Server", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    private void startTimer() {
        isCounterOn = true;
        timerStart = true;
        handler = new Handler();
        handler.postDelayed(checkTime(), REFRESH_TIME);
    }

    @SuppressLint("SetTextI18n")
    private void stopTimer() {
        timerTask.cancel();
        handler.removeCallbacks(checkTime());
        isCounterOn = false;
        progress = 0;
        remainingTime = impressionTime;
        progressBar.setProgress(progress);
        progressBarTime.setProgress(progress);
        timerStart = false;
        new sendImpression().execute(APIConstant.API_IMPRESSION);
    }

    private Runnable checkTime() {
        timerTask = new TimerTask() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                if (isCounterOn) {
                    remainingTime--;
                    if (remainingTime == 0) {
                        stopTimer();
                    } else {
                        handler.postDelayed(checkTime(), REFRESH_TIME);
                    }
                    txtStartTime.setText(remainingTime + " sec");
                    txtEndTime.setText(impressionTime + " sec");
                    progress++;
                    progressBar.setProgress(progress);
                    progressBarTime.setProgress(progress);
                    progressBarTime.setTitle(remainingTime + " sec");
                    timerStart = true;
                } else {
                    timerStart = false;
                }
            }
        };
        return timerTask;
    }

    private void parseCreditResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(this);
            txtBalance.setText(Utils.balance);
            if (responseObj.getString("status").equals("success")) {
                MainActivity.isTaskCompleted = true;
                finish();
                if (responseObj.has("message")) {
                    Toast.makeText(this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (responseObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    if (jsonObject.has("out_click")) {
                        out_click = jsonObject.getString("out_click");
                    } else {
                        out_click = "0";
                    }
                    if (jsonObject.has("is_block")) {
                        isBlocked = jsonObject.getBoolean("is_block");
                    } else {
                        isBlocked = false;
                    }
                }
                if (isBlocked) {
                    showBlockedDialog(responseObj.getString("message"));
                } else if (responseObj.has("message")) {
                    Utils.showErrorDialog(this, "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
            } else if (responseObj.has("message")) {
                Utils.showErrorDialog(this, "Sending Credit", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }


    private void parseImpressionResponse(String responseString) {
        try {
            JSONObject responseObj = new JSONObject(responseString);
            Utils.balance = responseObj.has("balance") ? responseObj.getString("balance") : Utils.balance;
            MainActivity.setActionBarBalance(this);
            txtBalance.setText(Utils.balance);
            if (responseObj.getString("status").equals("success")) {
                MainActivity.isTaskCompleted = true;
                finish();
                if (responseObj.has("message")) {
                    Toast.makeText(this, responseObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (responseObj.getString("status").equals("fail")) {
                String out_click = "0";
                boolean isBlocked = false;
                if (responseObj.has("content")) {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    if (jsonObject.has("out_click")) {
                        out_click = jsonObject.getString("out_click");
                    } else {
                        out_click = "0";
                    }
                    if (jsonObject.has("is_block")) {
                        isBlocked = jsonObject.getBoolean("is_block");
                    } else {
                        isBlocked = false;
                    }
                }
                if (isBlocked) {
                    showBlockedDialog(responseObj.getString("message"));
                } else if (responseObj.has("message")) {
                    Utils.showErrorDialog(this, "Out Click(" + out_click + ")", responseObj.getString("message"));
                }
            } else if (responseObj.has("message")) {
                Utils.showErrorDialog(this, "Sending Credit", responseObj.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.showErrorDialog(this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    @SuppressLint("RtlHardcoded")
    private void showBlockedDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.DialogSlideAnim);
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
                MainActivity.isTaskCompleted = false;
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        txtOkay.setText("Exit");

        dialog.show();
    }

    private class getTask extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString, user_id = Utils.userId;

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            android.graphics.Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, TaskActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Getting today's task");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("version_code", Utils.version_code));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                parseJSONResponse(responseString);
            } else {
                Toast.makeText(TaskActivity.this, Utils.internetErrorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class sendCredit extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString, user_id = Utils.userId;

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            android.graphics.Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, TaskActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("type", type));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(TaskActivity.this)));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                parseCreditResponse(responseString);
            } else {
                Utils.showErrorDialog(TaskActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    private class sendImpression extends AsyncTask<String, Void, Boolean> {

        private Dialog progressDialog;
        private String responseString, user_id = Utils.userId;

        @SuppressLint("SetTextI18n")
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new Dialog(TaskActivity.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            android.graphics.Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, TaskActivity.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Sending Impression Detail");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(params[0]);
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("type", type));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(TaskActivity.this)));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");
                httppost.setHeader("Accept", "application/json");
                httppost.setEntity(entity);
                DataLoader dataLoader = new DataLoader();
                HttpResponse httpResponse = dataLoader.secureLoadData(params[0], nameValuePair);
                HttpEntity httpEntity = httpResponse.getEntity();
                if (httpEntity != null) {
                    responseString = EntityUtils.toString(httpResponse.getEntity());
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result) {
                parseImpressionResponse(responseString);
            } else {
                Utils.showErrorDialog(TaskActivity.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }
}
