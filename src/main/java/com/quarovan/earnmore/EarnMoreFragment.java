/*
 * Declares a fragment with no behaviour shown, holding one static package name shared across the
 * app.
 */
package com.quarovan.earnmore;

import android.support.v4.app.Fragment;

public class EarnMoreFragment extends Fragment {
    /**
     * The package name of the last app removed from the device.
     */
    public static String downloadPackageName = "";
}
