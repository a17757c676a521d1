// Stand-in for the support library's DrawerLayout: the app uses only its LayoutParams, set on a view
// it measures by hand.
package android.support.v4.widget;

import android.view.ViewGroup;

public class DrawerLayout {
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        public LayoutParams(int width, int height) { super(width, height); }
    }
}
