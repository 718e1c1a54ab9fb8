/*
 * Records the package named by a package-change broadcast, then refreshes the shared Utils values.
 * The package name is stored with its "package:" scheme prefix removed, in a static field of
 * EarnMoreFragment. Init() then fills the same Utils fields that the Init activity fills: user
 * details, font, screen size, text box size and device id. An intent with no data Uri ends in the
 * catch rather than crashing the receiver.
 */
package com.quarovan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.quarovan.earnmore.EarnMoreFragment;

public class ApplicationUninstallBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Uri of the deleted Application
            Uri packageName = intent.getData();
            // Give your action for uninstalled package
            EarnMoreFragment.downloadPackageName = packageName.toString().replace("package:", "");

            // Runs only after the package name is stored; if getData() returned null, toString()
            // throws first and this refresh is skipped.
            Init(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void Init(Context context) {

        Utils.getUserDetail(context);

        // Initialize fonts
        Utils.font = Typeface.createFromAsset(context.getAssets(), Utils.fontName);

        // The pixel size of the default display feeds screenWidth, screenHeight and textBoxSize
        // below.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        Utils.screenWidth = outMetrics.widthPixels;
        Utils.screenHeight = outMetrics.heightPixels;

        // Integer division of the screen height, e.g. 1920 px gives 137, as in Init.
        Utils.textBoxSize = outMetrics.heightPixels / 14;

        // Get Devices IMEI No for the Unique User Identifications
        try {
            // Reading the device id can throw, for example a SecurityException without phone-state
            // permission; the catch keeps the font and screen values that were already set.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            Utils.imeiNo = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
