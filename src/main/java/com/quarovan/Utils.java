/*
 * Holds the app's shared static state and helpers. The user details are kept in the user_detail
 * preferences file and mirrored into static fields. The helpers cover connection checks, a common
 * error dialog, a spinner drawable and full-screen ads. saveUserDetail and removeUserDetail both
 * end by calling getUserDetail, so after either one the static fields match the file. Screens that
 * read the fields need getUserDetail to have run first in this process, as SplashScreen does. The
 * fields are read and written without any locking.
 */
package com.quarovan;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State shared by every screen: the signed-in user's details, the font, the screen size and the
 * ad flags, with the helpers the screens call.
 */
public class Utils {

    // Font file under assets, loaded into font by the start-up screens
    public static String fontName = "fonts/DejaVuSans.ttf";
    /**
     * This is null until loaded. Passing a null typeface to setTypeface with a style gives the
     * default font in that style.
     */
    public static Typeface font;

    // The signed-in user's details, as getUserDetail loads them
    public static String userId = "", userName = "", myPin = "", mobileNo = "", logo = "";
    /**
     * Kept as text and shown as stored. It defaults to "0" rather than empty.
     */
    public static String balance = "0";
    public static String status = "", block_reason = "";
    /**
     * All false until getUserDetail loads them.
     */
    public static boolean profileStatus = false, kycStatus = false, screenshotStatus = false;

    public static String version_code = "1";
    public static String imeiNo = "";
    // Push registration id; sent with every request once known
    public static String GCM_ID = "";
    // The OTP text taken from the last SMS of SENDER_ID
    public static String OTPReceived = "";
    // Upper-case sender name of the OTP SMS
    public static final String SENDER_ID = "QUAROV";

    /**
     * These are zero until something assigns them.
     */
    public static int screenWidth, screenHeight, textBoxSize;

    // Banner ad unit ids, null while none are known
    public static JSONArray bannerIds = null;
    /**
     * isClickable is cleared by ScreenReceiver when the screen turns off. isClickedOnFullScreen is
     * true from the moment a full-screen ad opens in ShowFullScreenAds until it closes.
     */
    public static boolean isClickable = false, isClickedOnFullScreen = false, isAdsClickable = false;
    /**
     * The progress dialogs pass this to setCancelable. While it is false, Back cannot dismiss them
     * during a request.
     */
    public static boolean isDialogCancelable = false;
    // When the current screen was opened, in milliseconds
    public static long openedTime = 0;

    public static String internetErrorTitle = "No Internet Connection";
    public static String internetErrorMessage = "Please check your internet connection and try again.";
    public static String exceptionErrorTitle = "Something went wrong";
    public static String exceptionErrorMessage = "Unable to read the reply from the server. Please try again.";

    /**
     * Name of the private preferences file that holds the signed-in user.
     */
    private static final String USER_DETAIL = "user_detail";
    /**
     * Keys saved as strings by saveUserDetail. getUserDetail reads each key by name, so adding a
     * key means editing both places.
     */
    private static final String[] TEXT_DETAILS = {"user_id", "name", "pin", "mobile", "balance", "logo", "status", "block_reason"};
    private static final String[] FLAG_DETAILS = {"profile_status", "kyc_status", "screenshot_status"};

    /**
     * Saves the user's details from the server's sign-in reply, then loads them.
     */
    public static void saveUserDetail(Context context, JSONObject detail) {
        SharedPreferences.Editor editor = context.getSharedPreferences(USER_DETAIL, Context.MODE_PRIVATE).edit();
        for (String key : TEXT_DETAILS) {
            // A missing key is saved as an empty string. For example, a reply without "logo"
            // stores logo as "".
            editor.putString(key, detail.optString(key, ""));
        }
        for (String key : FLAG_DETAILS) {
            // A missing key, or a value that is neither a boolean nor the text true or false, is
            // saved as false.
            editor.putBoolean(key, detail.optBoolean(key, false));
        }
        // commit writes on this thread before returning, so the reload below reads the new values.
        editor.commit();
        getUserDetail(context);
    }

    /**
     * Loads the signed-in user's saved details; with none saved every field is empty.
     */
    public static void getUserDetail(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(USER_DETAIL, Context.MODE_PRIVATE);
        userId = preferences.getString("user_id", "");
        userName = preferences.getString("name", "");
        myPin = preferences.getString("pin", "");
        mobileNo = preferences.getString("mobile", "");
        // Balance falls back to "0" so the shown balance is never blank.
        balance = preferences.getString("balance", "0");
        logo = preferences.getString("logo", "");
        status = preferences.getString("status", "");
        block_reason = preferences.getString("block_reason", "");
        profileStatus = preferences.getBoolean("profile_status", false);
        kycStatus = preferences.getBoolean("kyc_status", false);
        screenshotStatus = preferences.getBoolean("screenshot_status", false);
    }

    public static void removeUserDetail(Context context) {
        // clear removes every key. getUserDetail then resets all fields to their defaults, and the
        // empty userId makes SplashScreen send the user to LoginActivity.
        context.getSharedPreferences(USER_DETAIL, Context.MODE_PRIVATE).edit().clear().commit();
        getUserDetail(context);
    }

    public static void showErrorDialog(Context context, String title, String message) {
        final Dialog dialog = new Dialog(context, R.style.DialogSlideAnim);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_main);
        // The dialog cannot be cancelled with Back or an outside tap, so only Okay closes it.
        dialog.setCancelable(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setTypeface(font, Typeface.BOLD);
        txtMessage.setText(message);
        txtMessage.setGravity(Gravity.CENTER);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setTypeface(font, Typeface.BOLD);
        txtTitle.setText(title);

        TextView txtOkay = (TextView) dialog.findViewById(R.id.txtOkay);
        txtOkay.setTypeface(font, Typeface.BOLD);
        txtOkay.setText("Okay");
        txtOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A new indeterminate spinner for a progress dialog; type 1 is the only one the screens use.
     */
    public static Drawable getProgressDrawable(int type, Context context) {
        // Builds a ProgressBar on the given context only to take its default indeterminate
        // drawable, which follows that context's theme. Each call returns a new drawable.
        return new ProgressBar(context).getIndeterminateDrawable();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no network at all. isConnected also
        // rejects a network that is still connecting.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * "1" while the device is on Wi-Fi, else "0".
     */
    public static String getWiFiStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The result is returned as text. For example, on mobile data the type check fails and "0"
        // comes back; with no network the null check does the same.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "0";
    }

    public static void setTimer(Context context, long time) {
        // Only the given time is stored. It should be in milliseconds, to match openedTime.
        openedTime = time;
    }

    /**
     * Asks the ads service for a full-screen ad with the given ad unit and shows it once loaded.
     */
    public static void ShowFullScreenAds(Context context, int index) {
        // Without ad unit ids no ad is requested.
        if (bannerIds == null)
            return;
        try {
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            // getString throws for an index outside bannerIds. The catch below swallows that, so
            // no ad is shown.
            interstitialAd.setAdUnitId(bannerIds.getString(index));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // show is called from the load callback, because the ad can only be shown once
                    // loading has finished.
                    interstitialAd.show();
                }

                @Override
                public void onAdOpened() {
                    isClickedOnFullScreen = true;
                }

                @Override
                public void onAdClosed() {
                    isClickedOnFullScreen = false;
                }
            });
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
