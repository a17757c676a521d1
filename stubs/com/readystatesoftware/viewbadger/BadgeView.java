// Stand-in for the android-viewbadger library: a small text badge over the top right corner of a
// target view; the target is wrapped in a FrameLayout in its parent, and the badge shows on show(anim).
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {
    public BadgeView(Context context, View target) {
        super(context);
        int p = (int) (4 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(2 * p);
        setBackground(background);
        setTextColor(Color.WHITE);
        setPadding(2 * p, 0, 2 * p, 0);
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        parent.addView(frame, index, params);
    }

    /** Shows the badge with the given animation. */
    public void show(Animation animation) {
        setVisibility(VISIBLE);
        startAnimation(animation);
    }
}
