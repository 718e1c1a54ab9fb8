/*
 * Shows a stored image and an app to rate, lets the user pick a new image from the device gallery,
 * and posts it base64-encoded to a server. onCreate builds the toolbar and balance, Init wires the
 * clicks, initAds adds a banner and starts the screen and home listeners, and then getScreenshot
 * loads the server's copy. Tapping the image goes through the runtime storage permission on API
 * 23+ to the gallery picker. onActivityResult turns the pick into a file path, and
 * getBitmapFromPath decodes it into the shared bitmap field, which the Upload button sends through
 * uploadScreenshot. The background tasks write the bitmap and app fields on worker threads, and
 * each onPostExecute applies them to views on the UI thread.
 */
package com.quarovan.profile;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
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
import com.quarovan.APIConstant;
import com.quarovan.HomeWatcher;
import com.quarovan.MainActivity;
import com.quarovan.R;
import com.quarovan.ScreenReceiver;
import com.quarovan.Utils;
import com.quarovan.https.DataLoader;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

public class UploadScreenshot extends AppCompatActivity
{
    /**
     * The one image shown in imgReview and sent on upload. getScreenshot sets it to the server
     * copy and getBitmapFromPath to the gallery pick, and whichever finishes later wins. While it
     * is null, the Upload click only shows a toast.
     */
    private Bitmap bitmap = null;
    /**
     * URL of the stored image, filled by getScreenshot only when the response has reviews_photo;
     * otherwise it keeps its previous value.
     */
    private String photo = "";
    /**
     * Sent unchanged by sendCredit; no code in this class assigns it again.
     */
    private String click_status = "1";
    private TextView txtAppName, txtBalance;
    private ImageView imgAppIcon, imgReview;
    /**
     * Request code that ties the gallery pick started here to the branch in onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Registered for screen on and off in initAds and unregistered in onDestroy, so the two must
     * stay paired.
     */
    private BroadcastReceiver mReceiver = new ScreenReceiver();
    private HomeWatcher mHomeWatcher;
    private String appName = "", appIcon = "", appLink = "";

    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Private preferences file keyed by the permission name. The value becomes true once
     * askForPermission has run while the permission was missing, and a later call uses it to
     * choose the settings route.
     */
    private SharedPreferences permissionStatusReview;
    private boolean sentToSettings = false;
    /**
     * File path of the picked image, read from the MediaStore DATA column. It is written in
     * onActivityResult before getBitmapFromPath starts, and that task reads it from this field.
     */
    private String picturePath;

    /**
     * Opens a plain connection, decodes the body into a bitmap and returns it, or null when an
     * IOException occurs or the body is not a decodable image. Being static, it needs no activity;
     * here it runs inside getScreenshot's background work.
     */
    public static Bitmap getBitmapFromURL(String src)
    {
        Bitmap bitmap = null;
        URL url = null;
        try
        {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
            {
                // permitAll replaces the calling thread's policy, and the change stays in place
                // after this method returns.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, so a null result covers both
            // network failure and a bad body.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e)
        {

        }
        return bitmap;
    }

    /**
     * Finds the views, sizes them from Utils.screenWidth and screenHeight, and sets click
     * behaviour from Utils.screenshotStatus. The image listener reads that flag at click time,
     * while the Upload button's text and listener are chosen once, here.
     */
    private void Init()
    {
        LinearLayout appLayout = (LinearLayout) findViewById(R.id.appLayout);
        appLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // appLink is filled by getScreenshot; the catch also covers startActivity throwing
                // ActivityNotFoundException when no app handles the URI.
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appLink));
                    startActivity(intent);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        imgReview = (ImageView) findViewById(R.id.imgReview);
        // Half the screen height in pixels, using integer division; for example, 1920 gives 960.
        imgReview.getLayoutParams().height = Utils.screenHeight / 2;
        imgReview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Utils.screenshotStatus)
                {
                    Toast.makeText(UploadScreenshot.this, "Congratulations!!! Your Screenshot was Already Approved", Toast.LENGTH_SHORT).show();
                } else
                {
                    // From API 23 storage access is granted at runtime, so the picker is reached
                    // through askForPermission; older versions hold it from install and open the
                    // picker directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        askForPermission();
                    } else
                    {
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    }
                }
            }
        });

        txtAppName = (TextView) findViewById(R.id.txtAppName);
        txtAppName.setTypeface(Utils.font, Typeface.BOLD);

        imgAppIcon = (ImageView) findViewById(R.id.imgAppIcon);
        // Square icon a fifth of the screen width, for example 1080 / 5 = 216 pixels.
        imgAppIcon.getLayoutParams().width = Utils.screenWidth / 5;
        imgAppIcon.getLayoutParams().height = Utils.screenWidth / 5;

        TextView txtUpload = (TextView) findViewById(R.id.txtUpload);
        txtUpload.setTypeface(Utils.font);
        if (Utils.screenshotStatus)
        {
            txtUpload.setText("Approved");
            txtUpload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Toast.makeText(UploadScreenshot.this, "Congratulations!!! Your Screenshot was Already Approved", Toast.LENGTH_SHORT).show();
                }
            });
        } else
        {
            txtUpload.setText("Upload");

            txtUpload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // bitmap may also be the server copy loaded by getScreenshot, so Upload can
                    // send the stored image again without a new pick.
                    if (bitmap == null)
                    {
                        Toast.makeText(UploadScreenshot.this, "Please select the Screenshot!", Toast.LENGTH_SHORT).show();
                    } else
                    {
                        new uploadScreenshot().execute(APIConstant.API_UPLOAD_SCREENSHOT);
                    }
                }
            });
        }
    }

    /**
     * Shows the rupee symbol resource, a space and the Utils.balance string exactly as held, with
     * no number formatting. txtBalance must already be found, which onCreate does before calling
     * this.
     */
    private void setActionbarBalance(final Context context)
    {
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        txtBalance.setText(context.getString(R.string.rupee_symbol) + " " + Utils.balance);
    }

    private void initAds()
    {
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // Visible only when ads are not clickable. Setting a click listener, even an empty one,
        // makes the view consume taps that land on it.
        if (Utils.isAdsClickable)
        {
            imageView.setVisibility(View.INVISIBLE);
        } else
        {
            imageView.setVisibility(View.VISIBLE);
        }
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });

        // Only the first banner id is used. An empty array or any other failure throws inside the
        // try, leaving no banner, but the receiver and home watcher below are still set up because
        // they sit outside it.
        if (Utils.bannerIds != null)
        {
            try
            {
                AdRequest adRequest = new AdRequest.Builder().build();
                com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(this);
                adView.setAdSize(AdSize.BANNER);
                adView.setAdUnitId(Utils.bannerIds.getString(0));

                if (adView.getAdSize() != null || adView.getAdUnitId() != null)
                {
                    adView.loadAd(adRequest);
                }

                LinearLayout adContainer = (LinearLayout) this.findViewById(R.id.adView);
                adContainer.addView(adView);

                // Keeps Utils.isClickedOnFullScreen true while the ad's opened view is showing and
                // false once it closes.
                adView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdOpened()
                    {
                        super.onAdOpened();

                        Utils.isClickedOnFullScreen = true;
                    }

                    @Override
                    public void onAdClosed()
                    {
                        super.onAdClosed();

                        Utils.isClickedOnFullScreen = false;
                    }
                });
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // onDestroy unregisters this receiver unconditionally, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, so this line must run
        // whenever the activity is created.
        this.registerReceiver(mReceiver, filter);

        long current = Calendar.getInstance().getTimeInMillis();
        Utils.setTimer(UploadScreenshot.this, current);

        // Set true on entry here; a home press or long press clears it.
        Utils.isClickable = true;

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
        {
            @Override
            public void onHomePressed()
            {
                Utils.isClickable = false;
            }

            @Override
            public void onHomeLongPressed()
            {
                Utils.isClickable = false;
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onDestroy()
    {
        // Releases what the screen registered when it was created.
        unregisterReceiver(mReceiver);
        // mHomeWatcher is created in initAds, so this relies on initAds having run during
        // onCreate.
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    /**
     * The order matters: txtBalance is found before setActionbarBalance uses it, and Init assigns
     * imgReview, txtAppName and imgAppIcon before getScreenshot starts, because that task's
     * onPostExecute writes into them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screenshot);

        permissionStatusReview = getSharedPreferences("permissionStatusReview", MODE_PRIVATE);

        txtBalance = (TextView) findViewById(R.id.txtBalance);
        txtBalance.setTypeface(Utils.font, Typeface.NORMAL);
        setActionbarBalance(UploadScreenshot.this);

        TextView txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(Utils.font, Typeface.NORMAL);
        txtName.setText("Upload Screenshot");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Any exception here is logged, and the screen goes on without the up arrow; the toolbar
        // click listeners still finish the activity.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        Init();
        initAds();

        new getScreenshot().execute(APIConstant.API_GET_SCREENSHOT);
    }

    /**
     * Compresses to JPEG at quality 20 and encodes with Base64.DEFAULT, which breaks the text into
     * lines. On any exception, for example a null bmp, the initial value is returned.
     */
    public String getBase64FromBitmap(final Bitmap bmp)
    {
        String encodedImage = "";
        try
        {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 20, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception ex)
        {

        }
        return encodedImage;
    }

    /**
     * Posts user_id and the encoded bitmap field, read on the worker thread, to the URL given to
     * execute. A true result means only that a response body was read.
     */
    private class uploadScreenshot extends AsyncTask<String, Void, Boolean>
    {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new Dialog(UploadScreenshot.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);

            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            // Copies the old drawable's bounds onto the replacement from Utils.getProgressDrawable
            // so that it draws over the same area.
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, UploadScreenshot.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean status = false;
            try
            {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse response = null;
                httpPost.setHeader("Accept", "application/json");

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));
                // Encoding happens on the worker thread, which keeps JPEG compression of a large
                // picture off the UI thread.
                nameValuePair.add(new BasicNameValuePair("reviews_photo", getBase64FromBitmap(bitmap)));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                // DataLoader.secureLoadData receives the URL and the pairs. A null response makes
                // getEntity throw, and the catch turns that into false.
                response = loader.secureLoadData(params[0], nameValuePair);

                HttpEntity objResponse = response.getEntity();
                if (objResponse != null)
                {
                    responseString = EntityUtils.toString(response.getEntity());
                    status = true;
                }
            } catch (Exception ex)
            {
                status = false;
            }
            return status;
        }

        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // The dialog is dismissed before any result UI appears, on both the success and the
            // failure path.
            progressDialog.dismiss();
            // true means only that a body was read. Whether the server accepted the upload is
            // decided in parseUploadResponse.
            if (result)
            {
                parseUploadResponse(responseString);
            } else
            {
                Toast.makeText(UploadScreenshot.this, "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts user_id, click_status and the Wi-Fi status from Utils.getWiFiStatus, then hands the
     * body to parseCreditResponse. A network failure shows Utils' internet error dialog rather
     * than a toast.
     */
    private class sendCredit extends AsyncTask<String, Void, Boolean>
    {
        private Dialog progressDialog;
        private String responseString;
        /**
         * Captured when the task object is constructed, so a later change to Utils.userId is not
         * seen by this task.
         */
        private String user_id = Utils.userId;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressDialog = new Dialog(UploadScreenshot.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, UploadScreenshot.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
            txtPleaseWait.setText("Sending Credit");
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean status = false;
            try
            {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse response = null;

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);

                nameValuePair.add(new BasicNameValuePair("user_id", user_id));
                nameValuePair.add(new BasicNameValuePair("click_status", click_status));
                nameValuePair.add(new BasicNameValuePair("wifi_status", Utils.getWiFiStatus(UploadScreenshot.this)));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                response = loader.secureLoadData(params[0], nameValuePair);

                HttpEntity objResponse = response.getEntity();
                if (objResponse != null)
                {
                    responseString = EntityUtils.toString(response.getEntity());
                    status = true;
                }
            } catch (Exception ex)
            {
                status = false;
            }
            return status;
        }

        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result)
            {
                parseCreditResponse(responseString);
            } else
            {
                Utils.showErrorDialog(UploadScreenshot.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
            }
        }
    }

    /**
     * Fetches the stored image and app details for Utils.userId. It parses the JSON and downloads
     * the image in the background, writing photo, appIcon, appName, appLink and bitmap from the
     * worker thread; onPostExecute then shows them. It returns true whenever the body parses,
     * including a status other than success, and in that case the fields keep their previous
     * values.
     */
    private class getScreenshot extends AsyncTask<String, Void, Boolean>
    {
        private Dialog progressDialog;
        private String responseString;

        @Override
        protected void onPreExecute()
        {
            progressDialog = new Dialog(UploadScreenshot.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, UploadScreenshot.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean status = false;
            try
            {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(params[0]);
                HttpResponse response = null;
                httpPost.setHeader("Accept", "application/json");

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(2);
                nameValuePair.add(new BasicNameValuePair("user_id", Utils.userId));

                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePair);
                entity.setContentType("application/x-www-form-urlencoded;charset=UTF-8");

                httpPost.setHeader("Accept", "application/json");
                httpPost.setEntity(entity);

                DataLoader loader = new DataLoader();
                response = loader.secureLoadData(params[0], nameValuePair);

                HttpEntity objResponse = response.getEntity();
                if (objResponse != null)
                {
                    responseString = EntityUtils.toString(response.getEntity());

                    JSONObject jsonObject = new JSONObject(responseString);
                    // getString throws JSONException when status is missing, so the catch returns
                    // false and the error toast appears.
                    if (jsonObject.getString("status").equals("success"))
                    {
                        // Each of the four getString calls throws when its key is absent, and a
                        // single missing key fails the whole load.
                        if (jsonObject.has("reviews_photo"))
                        {
                            photo = jsonObject.getString("reviews_photo");
                            appIcon = jsonObject.getString("app_review_logo");
                            appName = jsonObject.getString("app_review_name");
                            appLink = jsonObject.getString("app_review_link");
                        }
                        // Runs for any success response, even without reviews_photo, using photo's
                        // previous value; an unusable URL yields a null bitmap.
                        bitmap = getBitmapFromURL(photo);
                    }
                    status = true;
                }
            } catch (Exception ex)
            {
                status = false;
            }
            return status;
        }

        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result)
            {
                // With a null bitmap, imgReview keeps whatever it already showed.
                if (bitmap != null)
                {
                    imgReview.setImageBitmap(bitmap);
                }
                try
                {
                    txtAppName.setText(appName + "\nClick here to rate now!!!");
                    // Picasso shows the loading placeholder, then the icon or the not-found
                    // drawable. The catch logs any exception thrown while setting the text or
                    // starting the load.
                    Picasso.with(UploadScreenshot.this)
                            .load(appIcon)
                            .error(R.drawable.img_no_found)
                            .placeholder(R.drawable.img_loading)
                            .into(imgAppIcon);
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            } else
            {
                Toast.makeText(UploadScreenshot.this, "Server Error. Please check network connection.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Updates Utils.balance when the response carries one, before the status is checked, so even
     * fail responses refresh it. It then redraws the balance through MainActivity's static method,
     * not this class's. A missing status or any other JSON error shows the generic exception
     * dialog.
     */
    private void parseCreditResponse(String responseString)
    {
        try
        {
            String out_click = "0";
            boolean isBlocked = false;

            JSONObject responseObj = new JSONObject(responseString);

            if (responseObj.has("balance"))
                Utils.balance = responseObj.getString("balance");

            MainActivity.setActionBarBalance(UploadScreenshot.this);
            if (responseObj.getString("status").equals("success"))
            {
                if (responseObj.has("message"))
                {
                    Utils.showErrorDialog(UploadScreenshot.this, "Sending Credit", responseObj.getString("message"));
                }
            } else if (responseObj.getString("status").equals("fail"))
            {
                if (responseObj.has("content"))
                {
                    JSONObject jsonObject = responseObj.getJSONObject("content");
                    // The count goes into the dialog title; for example, out_click "3" gives "Out
                    // Click(3)". It stays "0" when the key or the content object is absent.
                    out_click = jsonObject.has("out_click") ? jsonObject.getString("out_click") : "0";
                    // org.json's getBoolean accepts a JSON boolean or the strings "true" and
                    // "false", and throws for anything else.
                    isBlocked = jsonObject.has("is_block") ? jsonObject.getBoolean("is_block") : false;
                }
                if (isBlocked)
                {
                    // message is read without a has check here, so a blocked response without one
                    // throws and shows the generic exception dialog instead.
                    showBlockedDialog(responseObj.getString("message"));
                } else
                {
                    if (responseObj.has("message"))
                    {
                        Utils.showErrorDialog(UploadScreenshot.this, "Out Click(" + out_click + ")", responseObj.getString("message"));
                    }
                }
            } else
            {
                if (responseObj.has("message"))
                {
                    Utils.showErrorDialog(UploadScreenshot.this, "Sending Credit", responseObj.getString("message"));
                }
            }
        } catch (JSONException ex)
        {
            ex.printStackTrace();
            Utils.showErrorDialog(UploadScreenshot.this, Utils.exceptionErrorTitle, Utils.exceptionErrorMessage);
        }
    }

    /**
     * Shows a red "Blocked" dialog that back and outside taps cannot dismiss, so its button is the
     * only way out. That button closes the dialog and finishes this activity.
     */
    private void showBlockedDialog(String message)
    {
        final Dialog dialog = new Dialog(UploadScreenshot.this, R.style.DialogSlideAnim);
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
        txtOkay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                finish();
            }
        });

        txtOkay.setBackgroundResource(R.drawable.round_btn_selector_red);
        txtOkay.setText("Exit App");

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a gallery pick that returned RESULT_OK with data is handled. Other request codes,
        // including the return from the settings screen, go straight to super.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
        {
            Cursor cursor = null;
            try
            {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // If the cursor is empty or null, the next calls throw, the catch logs it, and no
                // decode starts.
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                picturePath = cursor.getString(columnIndex);
                // The argument is ignored; the task reads picturePath from the field. The cursor
                // can be closed right after this line because only the path string is passed on.
                new getBitmapFromPath().execute("");
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Decodes the file at picturePath into the bitmap field off the UI thread and then shows it.
     * Default options decode at full resolution, which is why an OutOfMemoryError is caught.
     */
    private class getBitmapFromPath extends AsyncTask<String, Void, Boolean>
    {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute()
        {
            progressDialog = new Dialog(UploadScreenshot.this, android.R.style.Theme_Translucent);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.custom_progress_dialog);
            progressDialog.setCancelable(Utils.isDialogCancelable);
            try
            {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
            progressDialog.show();
            TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.txtPleaseWait);
            txtPleaseWait.setTypeface(Utils.font, Typeface.BOLD);
            txtPleaseWait.setText("Please Wait...");
            ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
            Rect bounds = progressBar.getIndeterminateDrawable().getBounds();
            progressBar.setIndeterminateDrawable(Utils.getProgressDrawable(1, UploadScreenshot.this));
            progressBar.getIndeterminateDrawable().setBounds(bounds);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... params)
        {
            boolean status = false;
            try
            {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // decodeFile returns null for an unreadable or undecodable file, so bitmap becomes
                // null. The view then keeps its previous picture, and Upload asks for a
                // screenshot.
                bitmap = BitmapFactory.decodeFile(picturePath, bmOptions);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            } catch (OutOfMemoryError ex)
            {
                // A picture too large to decode fails like an unreadable one.
                bitmap = null;
            }
            try
            {
                status = true;
            } catch (Exception ex)
            {
                status = false;
            }
            return status;
        }

        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            progressDialog.dismiss();

            // doInBackground returns true on every path, so only the null check decides whether
            // the view is updated.
            if (result)
            {
                if (bitmap != null)
                {
                    imgReview.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * On status success, toasts the server's message; otherwise it shows that message in a dialog
     * under the internet error title. Bad JSON or a missing status or message key falls back to
     * the generic internet error dialog. Utils.screenshotStatus is not changed here, so the Upload
     * button stays as it was.
     */
    private void parseUploadResponse(String jsonResp)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonResp);
            if (jsonObject.getString("status").equals("success"))
            {
                Toast.makeText(UploadScreenshot.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            } else
            {
                Utils.showErrorDialog(UploadScreenshot.this, Utils.internetErrorTitle, jsonObject.getString("message"));
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
            Utils.showErrorDialog(UploadScreenshot.this, Utils.internetErrorTitle, Utils.internetErrorMessage);
        }
    }

    /**
     * Picks one of three routes while the permission is missing. For example, on the first call
     * the rationale flag and the stored flag are both false, so the system prompt appears. After
     * one denial the rationale flag is true, so the explanation dialog re-requests. After a denial
     * with "don't ask again", only the stored flag is true, so the user is sent to the app's
     * settings. If the permission is already granted, the picker opens.
     */
    private void askForPermission()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(UploadScreenshot.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (permissionStatusReview.getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        // The return from settings is not handled in onActivityResult, so the user
                        // must tap the image again once the permission is granted.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant Storage", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else
            {
                //just request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            }

            // Remember that the permission has been asked for
            SharedPreferences.Editor editor = permissionStatusReview.edit();
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            // apply writes to disk in the background, but the in-memory value is visible at once
            // to the next getBoolean in this process.
            editor.apply();
        } else
        {
            proceedAfterPermission();
        }
    }

    /**
     * Opens the gallery picker over external images, and the chosen item returns to
     * onActivityResult under RESULT_LOAD_IMAGE.
     */
    private void proceedAfterPermission()
    {
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, RESULT_LOAD_IMAGE);
    }

    /**
     * Handles only the storage request code. A grant opens the picker, a plain denial offers to
     * ask again, and a denial that hides the rationale ends with a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT)
        {
            // The length check matters because an interrupted request can deliver empty arrays,
            // and reading index 0 would then throw.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                proceedAfterPermission();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Storage Permission");
                builder.setMessage("This app needs storage permission");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(UploadScreenshot.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                EXTERNAL_STORAGE_PERMISSION_CONSTANT);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else
            {
                Toast.makeText(getBaseContext(), "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }
}
