/*
 * Clears the shared Utils.isClickable flag when the screen turns off and ignores every other
 * broadcast it receives.
 */
package com.quarovan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the screens for screen on and off: the screen going off counts like a Home press,
 * so the time spent away is not taken as time on the screen.
 */
public class ScreenReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only screen-off is acted on. A screen-on broadcast leaves the flag as it is.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Utils.isClickable = false;
        }
    }
}
