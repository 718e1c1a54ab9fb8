/*
 * Declares a support-library fragment with no behaviour beyond Fragment's own.
 */
package com.quarovan.status;

import android.support.v4.app.Fragment;

public class TeamStatusFragment extends Fragment {
}
