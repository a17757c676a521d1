// Stand-in for the android-ripple-background library: a RelativeLayout drawing widening, fading
// circles behind its children while running.
package com.skyfishjy.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RippleBackground extends RelativeLayout {
    /**
     * The ripple count, period and colour are fixed here, while the library reads them from its
     * layout attributes; this stub passes attrs only to RelativeLayout.
     */
    private static final int RIPPLES = 3, PERIOD = 3000;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long start = -1;

    public RippleBackground(Context context) { this(context, null); }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFF33B5E5);
    }

    public void startRippleAnimation() {
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    public void stopRippleAnimation() {
        start = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (start < 0) return;
        long t = SystemClock.uptimeMillis() - start;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RIPPLES; i++) {
            float f = (t + i * PERIOD / RIPPLES) % PERIOD / (float) PERIOD;
            paint.setAlpha((int) (128 * (1 - f)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * f, paint);
        }
        postInvalidateOnAnimation();
    }
}
