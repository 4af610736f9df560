/*
 * Holds the tab items and turns each position into a view: createView builds a view class chosen
 * by the item's type and caches it by position, and bindView fills a view from the item, then
 * shows its message view when the position is in mMessageIndexList. addItem and setItems keep
 * typeCounts as a per-type tally of the items. showMessage reaches views only through the cache,
 * so a position needs a createView call before its message can be shown.
 */
package com.dorvarex.girgir.framework.widget.tab;

import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TabAdapter {

    public ArrayList<TabItem> items = new ArrayList<>();
    /**
     * Number of items per TabItem type, incremented by addItem and rebuilt by setItems; three
     * image items and one text item give 3 under TYPE_IMAGEVIEW and 1 under TYPE_TEXTVIEW.
     */
    public SparseArray<Integer> typeCounts = new SparseArray<>();

    /**
     * Filled by createView, and only the first view made for a position is kept, so a later view
     * for that position is not reached by showMessage.
     */
    public Map<Integer , View> mViewCache = new HashMap<>();

    public List<Integer> mMessageIndexList = new ArrayList<>();

    /**
     * A null item is ignored, leaving both the list and the counts unchanged.
     */
    public void addItem(TabItem item) {
        if (item == null) {
            return;
        }
        items.add(item);
        Integer count = typeCounts.get(item.type);

        if (count == null) {
            typeCounts.put(item.type, 1);
        } else {
            typeCounts.put(item.type, count + 1);
        }
    }

    /**
     * Does nothing when the position has no cached view or when that view is neither image tab
     * class.
     */
    public final void showMessage(int pos) {
        if(mViewCache.containsKey(pos)) {
            View view = mViewCache.get(pos);
            if(view instanceof TabImageView) {
                ((TabImageView) view).showMessageView();
            } else if(view instanceof TabImageViewWithBadge) {
                ((TabImageViewWithBadge) view).showMessageView();
            }
        }
    }

    public void bindView(@NotNull View itemView, int position) {
        final TabItem item = getItem(position);
        itemView.setBackground(item.bgDrawable);
        switch (item.type) {
            case TabItem.Type.TYPE_IMAGEVIEW:
                if(itemView instanceof TabImageView) {
                    ((TabImageView) itemView).setData(item);
                }
                break;
            case TabItem.Type.TYPE_IMAGE_VIEW_WITH_TOP_BADGE:
                if(itemView instanceof TabImageViewWithBadge) {
                    ((TabImageViewWithBadge) itemView).setData(item);
                }
                break;
            case TabItem.Type.TYPE_TEXTVIEW:
                if(itemView instanceof TabTextView) {
                    ((TabTextView) itemView).setData(item);
                }
                break;
        }

        if(mMessageIndexList.contains(position)) {
            showMessage(position);
        }
    }

    /**
     * Keeps the given list itself and recounts types from it; a null list clears the counts and
     * leaves items null.
     */
    public void setItems(ArrayList<TabItem> items){
        this.items = items;
        typeCounts.clear();
        if(items != null) {
            for (int i = 0, size = items.size(); i < size; i++) {
                TabItem item = this.items.get(i);
                Integer count = typeCounts.get(item.type);
                if (count == null) {
                    typeCounts.put(item.type, 1);
                } else {
                    typeCounts.put(item.type, count + 1);
                }
            }
        }
    }

    /**
     * Negative positions and positions at or past the size give null instead of throwing.
     */
    public TabItem getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public View createView(@NotNull TabContainer parent, int position) {
        final TabItem item = getItem(position);
        View itemView;
        int type = item.type;
        switch (type) {
            case TabItem.Type.TYPE_IMAGEVIEW:
                itemView = new TabImageView(parent.getContext());
                break;
            case TabItem.Type.TYPE_IMAGE_VIEW_WITH_TOP_BADGE:
                itemView = new TabImageViewWithBadge(parent.getContext());
                break;
            case TabItem.Type.TYPE_TEXTVIEW:
                itemView = new TabTextView(parent.getContext());
                break;
            default:
                //不装饰或者创建空的View
                itemView = new View(parent.getContext());
                break;
        }

        if(!mViewCache.containsKey(position)){
            mViewCache.put(position, itemView);
        }

        // When the item has no params, the created view's layout params are left untouched.
        LinearLayout.LayoutParams params = item.params;
        if (params != null) {
            itemView.setLayoutParams(params);
        }
        return itemView;
    }

    public int getCount() {
        return items.size();
    }
}
