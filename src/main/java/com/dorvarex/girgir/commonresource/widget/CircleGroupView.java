/*
 * Lays out a row of circular image items from picture URLs, each placed with a margin so it
 * overlaps the one before, and can end the row with a "more" item. updateData trims the list to
 * the cap and resets layout state. updateViews then reuses existing children in order, adds new
 * ones, drops surplus ones and appends the more item. The running offset lastLeftMargin is shared
 * by the item methods and is rebuilt from index 0 upward on every update, because each new item's
 * margin is derived from it. In right-to-left layouts the same offset becomes a right margin.
 */
package com.dorvarex.girgir.commonresource.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dorvarex.girgir.framework.util.RtlUtils;

import java.util.ArrayList;
import java.util.List;

import tv.athena.klog.api.Logger;
import tv.athena.util.ContextHolder;
import tv.athena.live.utils.DimensUtils;

public class CircleGroupView extends RelativeLayout {

    private static final String TAG = "CircleGroupView";

    /**
     * Zero or less means no cap: all URLs are shown and no more item is added.
     */
    private int maxShowNum; //最大显示数目
    private int allNum;
    private int moreNum;
    private List<String> mDatas = new ArrayList<>();
    /**
     * End of the last placed item, measured from the start edge in pixels; the next item starts
     * iconSpace before it.
     */
    private int lastLeftMargin = 0;
    private String morePic = "";
    private int iconSize = DimensUtils.dp2px(30f);
    private int borderWidth = DimensUtils.dp2px(1.5f);
    /**
     * Resolved once per instance from the application context, not from the view's own context.
     */
    private int borderColor = ContextCompat.getColor(ContextHolder.appContext, 2131034172);
    /**
     * Overlap between neighbouring icons, not a gap.
     */
    private int iconSpace = DimensUtils.dp2px(8f);
    private boolean iconBlur = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exceptions thrown while measuring are logged and swallowed instead of leaving the layout
        // pass.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (Exception e) {
            e.printStackTrace();
            Logger.logThrowable(TAG,"onMeasure fail",e);
        }
    }

    public CircleGroupView(Context context) {
        super(context);
    }

    public CircleGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxShowNum(int maxShowNum) {
        this.maxShowNum = maxShowNum;
    }

    /**
     * These settings only affect items created or updated after they are set; existing children
     * keep their layout params.
     */
    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setIconSpace(int iconSpace) {
        this.iconSpace = iconSpace;
    }

    public void setIconBlur(boolean iconBlur) {
        this.iconBlur = iconBlur;
    }

    public void updateData(List<String> data) {
        // Null or empty input removes all children and returns without resetting the more count or
        // the other fields.
        if (data == null || data.isEmpty()) {
            int childCount = getChildCount();
            if (childCount > 0) {
                removeViews(0, childCount);
                mDatas.clear();
            }
            return;
        }
        Logger.log(TAG, "updateData:" + data);
        lastLeftMargin = 0;
        mDatas.clear();
        moreNum = 0;
        morePic = "";
        allNum = 0;
        // Example: five URLs with maxShowNum 3 give moreNum 2, show the first three URLs, set
        // morePic to the fourth URL and pass allNum 5 to the more item.
        if (maxShowNum > 0) {
            allNum = data.size();
            moreNum = allNum - maxShowNum; //计算多余数目
            if (moreNum > 0) {//还有多余数目
                morePic = data.get(maxShowNum); //获取第一个渲染图片
                mDatas.addAll(data.subList(0, maxShowNum));
            } else { //没有多余数目
                mDatas.addAll(data);
            }
        } else {
            mDatas.addAll(data);
        }
        updateViews();
    }

    private void updateViews() {
        int childCount = getChildCount();
        // Surplus trailing children are removed first so the indices below line up with the data.
        if (childCount > mDatas.size()) { //当前子view总数大于信息数据，删除多余子view
            removeViews(mDatas.size(), childCount - mDatas.size());
        }
        Logger.log(TAG, "updateView,childCount:" + childCount + ",mDataSize:" + mDatas.size());
        for (int i = 0; i < mDatas.size(); i++) {
            if (i < childCount) { //更新数据
                updateExistingItem(mDatas.get(i), i);
            } else {
                addItem(mDatas.get(i), i);
            }
        }
        // When there are hidden URLs, the more item is added as a new child after the data items.
        if (moreNum > 0) { //还有多余数目
            addMoreItem();
        }
    }

    private void updateExistingItem(String currentPicUrl, int pos) {
        CircleItemView itemView = (CircleItemView) getChildAt(pos);
        itemView.updateView(iconBlur ?
                CircleItemView.ViewType.TYPE_NORMAL_BLUR :
                CircleItemView.ViewType.TYPE_NORMAL_CLEAR, currentPicUrl, 0);
        // Existing children keep their margins; only the running offset advances from them, so any
        // newly added items continue the row.
        RelativeLayout.LayoutParams params = (LayoutParams) itemView.getLayoutParams();
        if (RtlUtils.isRtl()) {
            lastLeftMargin = params.rightMargin + iconSize;
        } else {
            lastLeftMargin = params.leftMargin + iconSize;
        }
        Logger.log(TAG, "updateItem:currentPicUrl:" + currentPicUrl + ",pos:" + pos);
    }

    private void addItem(String currentPicUrl, int pos) {
        CircleItemView itemView = new CircleItemView(getContext());
        itemView.setItemParams(borderWidth, borderColor);
        itemView.updateView(iconBlur ?
                CircleItemView.ViewType.TYPE_NORMAL_BLUR :
                CircleItemView.ViewType.TYPE_NORMAL_CLEAR, currentPicUrl, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // Example with iconSize 30 and iconSpace 8: the first item gets 0 (-8 clamped), the second
        // 22 and the third 44, so each overlaps the previous one by 8.
        int leftMargin = lastLeftMargin - iconSpace;
        if (leftMargin < 0) { //重叠距离最小为0
            leftMargin = 0;
        }
        lastLeftMargin = leftMargin + iconSize;
        if (RtlUtils.isRtl()) {
            params.rightMargin = leftMargin;
        } else {
            params.leftMargin = leftMargin;
        }
        Logger.log(TAG, "addItem:currentPicUrl:" + currentPicUrl + ",pos:" + pos + ",leftMargin:" + leftMargin);
        addView(itemView, params);
    }

    private void addMoreItem() {
        CircleItemView itemView = new CircleItemView(getContext());
        itemView.setItemParams(borderWidth, borderColor);
        itemView.updateView(CircleItemView.ViewType.TYPE_MORE, morePic, allNum);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconSize, iconSize);
        // Uses the same overlap rule as a normal item, so it sits directly after the last shown
        // icon.
        int leftMargin = lastLeftMargin - iconSpace;
        if (leftMargin < 0) { //重叠距离最小为0
            leftMargin = 0;
        }
        lastLeftMargin = leftMargin + iconSize;
        if (RtlUtils.isRtl()) {
            params.rightMargin = leftMargin;
        } else {
            params.leftMargin = leftMargin;
        }
        Logger.log(TAG, "addMoreItem:leftMargin:" + leftMargin);
        addView(itemView, params);
    }

}
