/*
 * Declares a support-library fragment with no behaviour beyond Fragment's own.
 */
package com.quarovan.video;

import android.support.v4.app.Fragment;

public class VideoFragment extends Fragment {
}
