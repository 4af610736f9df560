/*
 * A tab cell with an icon, a badge image over it, an optional caption and a message text, inflated
 * from its own layout in each constructor. setData and setSelected both redraw through
 * refreshView, which swaps the icon, badge and caption colour for the selection state. The badge
 * shows rightTopBadgeDrawable only while selected and is cleared otherwise. showMessageView is
 * separate and changes only the message text's visibility and content.
 */
package com.dorvarex.girgir.framework.widget.tab;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvarex.girgir.framework.R;
import com.dorvarex.girgir.framework.hugo.DebugLog;

import tv.athena.util.FP;

public class TabImageViewWithBadge extends FrameLayout {

    private ImageView mImageView;
    private ImageView mImageBadgeView;
    private TextView mDescTextView;
    private TextView mMessageTextView;
    /**
     * Null until setData gets an item, and again after setData(null); while null, refreshView
     * returns at once and selection changes redraw nothing.
     */
    private TabItem mData;

    public TabImageViewWithBadge(@NonNull Context context) {
        this(context, null);
    }

    public TabImageViewWithBadge(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabImageViewWithBadge(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabImageViewWithBadge(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Passing null blanks the icon but leaves the badge, caption and message text as they were.
     */
    public TabImageViewWithBadge setData(TabItem data){
        if(data == null){
            mImageView.setImageDrawable(null);
            mData = null;
            return this;
        }
        mData = data;
        refreshView(isSelected());
        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshView(selected);
    }

    /**
     * Reads mData without a check, so setData must have been given an item first. NORMAL and NONE
     * both hide the message, TEXT shows msgText, and any other value leaves it unchanged.
     */
    public void showMessageView() {
        switch (mData.messageType) {
            case TabItem.MessageType.NORMAL:
                mMessageTextView.setVisibility(View.GONE);
                break;
            case TabItem.MessageType.NONE:
                mMessageTextView.setVisibility(View.GONE);
                break;
            case TabItem.MessageType.TEXT:
                mMessageTextView.setVisibility(View.VISIBLE);
                mMessageTextView.setText(mData.msgText);
                break;
            default:
                break;
        }
    }

    /**
     * The badge view is looked up along with the other children, all from the attached layout.
     */
    @DebugLog
    public final void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_common_tab_imageview_with_badge, this);
        mImageView = view.findViewById(R.id.iv_icon);
        mDescTextView = view.findViewById(R.id.tv_desc);
        mMessageTextView = view.findViewById(R.id.tv_message);
        mImageBadgeView = view.findViewById(R.id.iv_badge);
    }

    public final void refreshView(boolean selected) {
        if(mData == null){
            return;
        }
        // A size of zero keeps the icon's layout size and margin; a size of 48 sets width and
        // height to 48 pixels plus the bottom margin. The cast needs LinearLayout params on the
        // icon.
        if(mData.drawableSize != 0){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mImageView.getLayoutParams();
            layoutParams.height = layoutParams.width = mData.drawableSize;
            layoutParams.bottomMargin = mData.drawableBottomMargin;
            mImageView.setLayoutParams(layoutParams);
        }
        if(selected){
            mImageView.setImageDrawable(mData.selectedDrawable);
        }else{
            mImageView.setImageDrawable(mData.defaultDrawable);
        }
        // An unselected tab never shows a badge, even when rightTopBadgeDrawable is set.
        if(selected){
            mImageBadgeView.setImageDrawable(mData.rightTopBadgeDrawable);
        }else{
            mImageBadgeView.setImageDrawable(null);
        }
        // When FP.isEmpty holds for the text, the caption is hidden and its size and colour are left as
        // they were.
        if(FP.isEmpty(mData.text)){
            mDescTextView.setVisibility(View.GONE);
        }else{
            mDescTextView.setVisibility(View.VISIBLE);
            mDescTextView.setText(mData.text);
            // textSize is read in scaled pixels, so 14 gives a 14sp caption.
            mDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mData.textSize);
            mDescTextView.setTextColor(selected ? mData.selectedTextColor : mData.defaultTextColor);
        }
    }
}
