// Stand-in for the list animation library's swing-in adapter (com.b.a.a.a.b_2): as a_2, but each new
// row rises in from the bottom of its list.
package com.b.a.a.a;

import android.view.View;
import android.widget.BaseAdapter;

public class b_2 extends a_2 {
    public b_2(BaseAdapter adapter) { super(adapter); }

    @Override
    protected void in(View row) {
        row.setTranslationY(list.getHeight());
        row.animate().translationY(0f);
    }
}
