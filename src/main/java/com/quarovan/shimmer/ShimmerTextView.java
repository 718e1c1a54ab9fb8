/*
 * Declares a TextView that only passes the XML constructor arguments on and adds no behaviour.
 */
package com.quarovan.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The start-up screen's "Validating..." text.
 */
public class ShimmerTextView extends TextView {

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
