package com.dorvarex.girgir.framework.widget.tab;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * A row of tabs made by a {@link TabAdapter}: one view per item, the selected one drawn selected.
 * The views are (re)made whenever the adapter's item count differs from the shown tabs. Choosing a
 * tab, by {@link #setSelectTab} or a tap, tells the listener onTabSelect; a tap also tells
 * onTabClick, and a second tap on the same tab within 300 ms onTabDoubleClick.
 */
public class TabContainer extends LinearLayout {

    public interface OnItemListener {
        void onTabClick(int pos);

        void onTabSelect(int pos, boolean selected);

        void onTabDoubleClick(int pos);
    }

    private static final long DOUBLE_CLICK_MS = 300L;

    private TabAdapter adapter;
    private OnItemListener listener;
    private int selectedPosition = -1;
    /** The tab chosen last; unlike the selected position it outlives a new adapter. */
    private int lastSelectTab = -1;
    private int lastClickPosition = -1;
    private long lastClickTime;

    public TabContainer(Context context) {
        this(context, null);
    }

    public TabContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdpater(TabAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        selectedPosition = -1;
        syncTabs();
    }

    public TabAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(OnItemListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getLastSelectTab() {
        return lastSelectTab;
    }

    /** Selects the tab at {@code position} (out of range: nothing happens). */
    public void setSelectTab(int position) {
        syncTabs();
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        selectedPosition = position;
        lastSelectTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (listener != null) {
            listener.onTabSelect(position, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        syncTabs();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void syncTabs() {
        if (adapter == null || adapter.getCount() == getChildCount()) {
            return;
        }
        removeAllViews();
        adapter.mViewCache.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View view = adapter.createView(this, position);
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            }
            adapter.bindView(view, position);
            view.setSelected(position == selectedPosition);
            view.setOnClickListener(v -> onTabTapped(position));
            addView(view);
        }
    }

    private void onTabTapped(int position) {
        long now = SystemClock.uptimeMillis();
        boolean doubleClick = position == lastClickPosition && now - lastClickTime <= DOUBLE_CLICK_MS;
        lastClickPosition = position;
        lastClickTime = now;
        if (doubleClick) {
            if (listener != null) {
                listener.onTabDoubleClick(position);
            }
            return;
        }
        setSelectTab(position);
        if (listener != null) {
            listener.onTabClick(position);
        }
    }
}
