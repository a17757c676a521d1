// Stand-in for the list animation library's slide-in adapter: as com.b.a.a.a.a_2, but each new row
// slides in from the left of its list.
package com.animation.list.adapter.simple;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class SlideInAnimationAdapter extends com.b.a.a.a.a_2 {
    public SlideInAnimationAdapter(BaseAdapter adapter) { super(adapter); }

    public void setListView(AbsListView list) { a(list); }

    @Override
    protected void in(View row) {
        row.setTranslationX(-list.getWidth());
        row.animate().translationX(0f);
    }
}
