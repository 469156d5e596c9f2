// Stand-in: Material Components' circular progress indicator (Material 1.4.0 is served, but its
// resources don't link with Debian's aapt): a plain indeterminate spinner.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressIndicator extends ProgressBar {
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
