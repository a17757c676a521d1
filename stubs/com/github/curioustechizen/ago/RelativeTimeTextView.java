// Stand-in for the RelativeTimeTextView library: a TextView showing a reference time relative to
// now ("5 minutes ago"), refreshed each minute while attached to a window.
package com.github.curioustechizen.ago;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class RelativeTimeTextView extends TextView {
    private long reference = -1;
    private final Runnable update = new Runnable() {
        @Override
        public void run() {
            removeCallbacks(this);
            setText(DateUtils.getRelativeTimeSpanString(reference, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            if (isAttachedToWindow()) postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };

    public RelativeTimeTextView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setReferenceTime(long millis) {
        reference = millis;
        update.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reference != -1) update.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(update);
        super.onDetachedFromWindow();
    }
}
