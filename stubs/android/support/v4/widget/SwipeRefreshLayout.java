// Stand-in for the support library's SwipeRefreshLayout: holds one scrolling child; pulling down
// while the child is at its top calls the listener, and a spinner shows while refreshing.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar spinner;
    private OnRefreshListener listener;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spinner = new ProgressBar(context);
        spinner.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
    }

    public void setOnRefreshListener(OnRefreshListener l) { listener = l; }

    public void setRefreshing(boolean refreshing) { spinner.setVisibility(refreshing ? VISIBLE : GONE); }

    /**
     * Uses only the first colour; the support class cycles through all the colours given.
     */
    public void setColorSchemeResources(int... colorIds) {
        spinner.setIndeterminateTintList(ColorStateList.valueOf(getResources().getColor(colorIds[0], null)));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Fires mid-drag once past 64dp; the support class fires only on release.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && spinner.getVisibility() != VISIBLE
                && e.getY() - downY > 64 * getResources().getDisplayMetrics().density && !getChildAt(0).canScrollVertically(-1)) {
            setRefreshing(true);
            downY = Float.MAX_VALUE;
            if (listener != null) listener.onRefresh();
        }
        return super.dispatchTouchEvent(e);
    }
}
