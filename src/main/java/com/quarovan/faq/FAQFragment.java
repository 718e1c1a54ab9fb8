/*
 * Declares an empty support-library fragment with no view or behaviour of its own.
 */
package com.quarovan.faq;

import android.support.v4.app.Fragment;

public class FAQFragment extends Fragment {
}
