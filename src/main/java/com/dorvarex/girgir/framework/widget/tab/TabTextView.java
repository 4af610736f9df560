package com.dorvarex.girgir.framework.widget.tab;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Tab cell that is only text: the item's text, in its selected or default colour, at its size (sp;
 * 0 keeps the default size).
 */
public class TabTextView extends AppCompatTextView {

    private TabItem mData;

    public TabTextView(@NonNull Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public TabTextView setData(TabItem data) {
        mData = data;
        refreshView(isSelected());
        return this;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        refreshView(selected);
    }

    private void refreshView(boolean selected) {
        if (mData == null) {
            return;
        }
        setText(mData.text != null ? mData.text : mData.tabName);
        if (mData.textSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, mData.textSize);
        }
        setTextColor(selected ? mData.selectedTextColor : mData.defaultTextColor);
    }
}
