/*
 * Draws a vertical A to Z letter strip and reports which letter a finger is over. onMeasure asks
 * for a height of one font line plus a margin per letter. onSizeChanged splits the actual height
 * into equal slots and fixes the text baseline and center x. onDraw paints each letter in its
 * slot, with the touched one white and bold. dispatchTouchEvent maps touch y to a slot and
 * notifies the listener and an optional TextView only when the slot changes; it clears the choice
 * on up or cancel.
 */
package com.dorvarex.girgir.login.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dorvarex.girgir.login.R;

import tv.athena.util.common.SizeUtils;
import tv.athena.util.AppContextHolder;

public class SideBar extends View {

     /**
      * Static and shared by every SideBar. The slot math in onSizeChanged, dispatchTouchEvent and
      * onDraw all divides by its length.
      */
     public static String[] mChars = {"A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
            "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private TextView mTextDialog;

    /**
     * These are resolved at class load through AppContextHolder, so that context must exist before
     * any SideBar is first used.
     */
    private static final int DEFAULT_COLOR = ContextCompat.getColor(AppContextHolder.getContext(), R.color.text_14_7f1d1d1d);
    private static final int DEFAULT_ITEM_MARGIN = SizeUtils.dp2px(5.0F);
    private static final int DEFAULT_TEXT_SIZE = SizeUtils.dp2px(11.0F);
    private Paint mPaint;
    /**
     * -1 means no letter is highlighted.
     */
    private int mChoose = -1;
    private int mSingleHeight;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int mTextX;
    private int mTextBaseLine;
    private int mItemMargin = 0;

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(DEFAULT_COLOR);
        mPaint.setTextSize(DEFAULT_TEXT_SIZE);
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mItemMargin = DEFAULT_ITEM_MARGIN;
    }

    public SideBar(Context context) {
        super(context);
        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 获取字体高度
     */
    public int getFontHeight() {
        // ascent is negative, so this is the full line height. For example, ascent -10.5 and
        // descent 2.9 give 13.
        return (int) (mPaint.getFontMetrics().descent - mPaint.getFontMetrics().ascent);
    }

    /**
     * 获取SideBar 高度
     */
    public int getRequestHeight() {
        // With 26 letters, font height 13 and margin 5, this gives 26 * 18 = 468 px plus vertical
        // padding.
        return mChars.length * (getFontHeight() + mItemMargin) + getPaddingBottom() + getPaddingTop();
    }

    public int getRequestWidth() {
        // "W" serves as a wide capital, so every letter fits inside the width.
        return (int) (getPaddingLeft() + getPaddingRight() + mPaint.measureText("W"));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes from the font and padding alone; the parent's measure specs are not
        // consulted.
        int wideth = getRequestWidth();
        int height = getRequestHeight();
        setMeasuredDimension(wideth, height);
    }

    /**
     * 获取单字符的高度
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a height of 470 gives slots of 18, and the 2 leftover pixels stay
        // unused at the bottom.
        mSingleHeight = h / mChars.length;

        int height = getFontHeight();
        // Centers the glyph box inside a slot. With a slot of 18 and a font of 13, the baseline is
        // 18 - 2 = 16.
        mTextBaseLine = mSingleHeight - (mSingleHeight - height) / 2;
        // The paint is center-aligned, so x is the middle of the area between the paddings.
        mTextX = getPaddingLeft() + (w - getPaddingLeft() - getPaddingRight()) / 2;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = mChoose;
        // For example, y 100 on a height of 468 gives 100 / 468 * 26 = 5.55, which truncates to 5,
        // the letter F. A y just above the top truncates toward zero and also lands on A.
        final int c = (int) (y / getHeight() * mChars.length);

        // ACTION_UP and ACTION_CANCEL clear the choice. Other events go through the else branch.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mChoose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(INVISIBLE);
            }
        } else {
            // Callbacks fire only when the slot changes, so dragging within one letter does not
            // repeat them. An out-of-range slot keeps the previous choice.
            if (oldChoose != c) {
                if (c >= 0 && c < mChars.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(mChars[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(mChars[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }

                    mChoose = c;
                    invalidate();
                }
            }
        }

        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < mChars.length; i++) {
            // One Paint is shared by all letters, so the color and bold flag are reset for each
            // letter.
            if (i == mChoose) {
                mPaint.setColor(Color.WHITE);
                mPaint.setFakeBoldText(true);
            } else {
                mPaint.setColor(DEFAULT_COLOR);
                mPaint.setFakeBoldText(false);
            }
            // Each slot's baseline is offset by whole slots; letter C at index 2 sits at 16 + 18 *
            // 2 = 52.
            float drawHeight = mTextBaseLine + mSingleHeight * i;
            canvas.drawText(mChars[i], mTextX, drawHeight, mPaint);
        }
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        onTouchingLetterChangedListener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }

    /**
     * Shows the current letter while a finger is down, and is hidden again on up or cancel.
     */
    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    /**
     * The value is in px. Before attachment, no layout request is needed because the first measure
     * reads the new value anyway.
     */
    public void setItemMargin(int itemMargin) {
        this.mItemMargin = itemMargin;
        if (isAttachedToWindow()) {
            requestLayout();
        }
    }

    /**
     * The size is in px and changes the shared Paint, so font height, measured size and baseline
     * all follow after the next layout.
     */
    public void setTextSize(int size) {
        mPaint.setTextSize(size);
        if (isAttachedToWindow()) {
            requestLayout();
        }
    }
}
