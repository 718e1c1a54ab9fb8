/*
 * Registers one receiver for the close-system-dialogs broadcast and sorts each broadcast by its
 * reason extra. startWatch and stopWatch must be paired on the same Context. Unregistering a
 * receiver that was never registered, or was already unregistered, makes Android throw
 * IllegalArgumentException.
 */
package com.quarovan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the listener when the user presses Home, or long-presses it for the recent apps, by
 * watching the broadcast that closes the system dialogs.
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context mContext;
    private final IntentFilter mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener mListener;
    /**
     * Runs on the main thread for each matching broadcast while watching is on.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with no reason, or with reasons other than the two below, are ignored.
            // Nothing is done while no listener is set.
            if (mListener == null || reason == null)
                return;
            if (reason.equals("homekey")) {
                mListener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                mListener.onHomeLongPressed();
            }
        }
    };

    public HomeWatcher(Context context) {
        mContext = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        mContext.registerReceiver(mReceiver, mFilter);
    }

    public void stopWatch() {
        mContext.unregisterReceiver(mReceiver);
    }
}
