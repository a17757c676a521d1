// Stand-in for the list animation library's animation adapter (com.b.a.a.a.a_2): wraps another
// adapter, hands every call on to it, and once a(list) names its list, fades each row in the first
// time it is shown.
package com.b.a.a.a;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

public class a_2 extends BaseAdapter {
    private final BaseAdapter inner;
    protected AbsListView list;
    private int shown = -1;

    public a_2(BaseAdapter adapter) {
        inner = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() { notifyDataSetChanged(); }

            @Override
            public void onInvalidated() { notifyDataSetInvalidated(); }
        });
    }

    public void a(AbsListView list) { this.list = list; }

    protected void in(View row) {
        row.setAlpha(0f);
        row.animate().alpha(1f);
    }

    @Override
    public int getCount() { return inner.getCount(); }

    @Override
    public Object getItem(int position) { return inner.getItem(position); }

    @Override
    public long getItemId(int position) { return inner.getItemId(position); }

    @Override
    public boolean hasStableIds() { return inner.hasStableIds(); }

    @Override
    public int getViewTypeCount() { return inner.getViewTypeCount(); }

    @Override
    public int getItemViewType(int position) { return inner.getItemViewType(position); }

    @Override
    public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }

    @Override
    public boolean isEnabled(int position) { return inner.isEnabled(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = inner.getView(position, convertView, parent);
        if (list != null && position > shown) {
            shown = position;
            in(row);
        }
        return row;
    }
}
