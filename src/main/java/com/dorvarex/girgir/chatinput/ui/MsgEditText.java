/*
 * Chat input field that lets callers insert mention text tied to a user id, keeps each mention as
 * one unit and reports changes to it. A mention is inserted at the caret and marked with an
 * invisible span that holds the inserted string and the id. Edits are watched so that deleting the
 * last character of a mention removes the rest of it and notifies the delete listener. Edits
 * inside a mention report whether its text is still present. It also forwards a back-key release
 * seen before the input method, and stores an emoticon limit with its overflow listener for the
 * interface.
 */
package com.dorvarex.girgir.chatinput.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.MetricAffectingSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import tv.athena.klog.api.Logger;

public class MsgEditText extends AppCompatEditText implements IEmoticonEditText {
    private StringBuilder builder;
    private OnSendEnableListener listener;
    private OnAltaSomeOneListener mAltaSomeOneLisener;
    /**
     * Defaults to 40; this class only stores it and returns it, with the overflow listener,
     * through the interface getters.
     */
    private int mEmotionMaxNumber = 40;
    private IEmoticonEditText.OnEmotionOverflowListener mOnEmotionOverflowListener;
    private OnKeyBoardDownPressed mDownListener;

    public MsgEditText(Context context) {
        super(context);
    }

    public MsgEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // A full replacement, as addAtSpan does, leaves the caret after the last character until a
        // caller moves it.
        if (text != null) {
            setSelection(this.getText().length());
        }
    }

    @Override
    public int getEmotionMaxNumber() {
        return this.mEmotionMaxNumber;
    }

    @Override
    public IEmoticonEditText.OnEmotionOverflowListener getOnEmotionOverflowListener() {
        return this.mOnEmotionOverflowListener;
    }

    @Override
    public void setEmotionMaxNumber(int maxNumber, IEmoticonEditText.OnEmotionOverflowListener overflowListener) {
        this.mEmotionMaxNumber = maxNumber;
        this.mOnEmotionOverflowListener = overflowListener;
    }

    public void setOnSendEnableListener(OnSendEnableListener listener) {
        this.listener = listener;
    }

    public void addAtSpan(String name, String atText, long id) {
        // Rebuilt on each call; its string is both the inserted text and the text the span
        // remembers, trailing space included.
        builder = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            builder.append(name).append(atText).append(" ");
        } else {
            builder.append(atText).append(" ");
        }
        // Inserting at the caret pushes the selection past the new text, and the start offset
        // below relies on that.
        getText().insert(getSelectionStart(), builder.toString());
        SpannableString span = new SpannableString(getText());
        // Counts back from the caret by the inserted length, and by one more when name is empty,
        // so the span also covers the character before the insertion. Example: caret 3, name "ab",
        // atText "c" inserts "abc " (4 chars), so the caret becomes 7 and the span is 3..7; with
        // an empty name, "c " moves the caret to 5 and gives 5-2-1 = 2, so the span is 2..5.
        int start = getSelectionEnd() - builder.toString().length() - (TextUtils.isEmpty(name) ? 1 : 0);
        int end = getSelectionEnd();
        applySpan(span, new SpanRange(start, end, builder.toString()), id);
        // Setting the copy back replaces the buffer with the span attached, and the caret is then
        // put back just after the mention instead of at the end.
        setText(span);
        setSelection(end);
    }

    /**
     * Linear scan: true when any mention span in the current text carries this id.
     */
    public Boolean isAdded(long id) {
        AtSpan[] spanSendEnables = getText().getSpans(0,getText().length(),AtSpan.class);
        for(AtSpan span : spanSendEnables) {
            if(span.getUserId() == id) {
                return true;
            }
        }
        return false;
    }


    private void applySpan(Spannable spannable, SpanRange range, long id) {
        AtSpan atSpan = new AtSpan(range.text,id);
        try {
            // Exclusive at both ends, so text typed right before or after a mention is not
            // absorbed into it. If the offsets fall outside the text, the exception is logged and
            // the mention stays plain text.
            spannable.setSpan(atSpan,
                    range.start,
                    range.end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            Logger.log("setSpan", "makeSpan" + e.toString());
        }
    }


    @Override
    protected void onTextChanged(CharSequence charSequence, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(charSequence, start, lengthBefore, lengthAfter);

        // For a single-character deletion, the span is exclusive at both ends, so removing a
        // mention's last character leaves its end equal to start; that is how the affected span is
        // found.
        if (lengthBefore == 1 && lengthAfter == 0) {
            for (AtSpan span : getText().getSpans(0, getText().length(), AtSpan.class)) {
                if (getText().getSpanEnd(span) == start) {
                    // If the text no longer ends with the whole mention string, the rest of the
                    // mention is deleted so it goes as a unit. That delete re-enters this method
                    // with a multi-character change. Only the first matching span is handled.
                    if (!charSequence.toString().endsWith(span.getAtText())) {
                        getText().delete(getText().getSpanStart(span), getText().getSpanEnd(span));

                        if (mAltaSomeOneLisener != null) {
                            mAltaSomeOneLisener.onDelete(span.getUserId());
                        }
                        break;
                    }
                }
            }
        }

        // Runs for any change, after any removal above, over spans that strictly enclose the
        // change start. Each reports whether its stored text is still found anywhere in the field
        // (true means it is gone).
        for (AtSpan span : getText().getSpans(0, getText().length(), AtSpan.class)) {
            if (start > getText().getSpanStart(span) && getText().getSpanEnd(span) > start) {
                if ((lengthAfter > 0 || lengthBefore > 0) && mAltaSomeOneLisener != null) {
                    if (!charSequence.toString().contains(span.atText)) {
                        mAltaSomeOneLisener.onChange(span.getUserId(), true);
                    } else {
                        mAltaSomeOneLisener.onChange(span.getUserId(), false);
                    }
                }
            }
        }
    }

    public void setOnKeyBoardDownPressedListener(OnKeyBoardDownPressed listener) {
        mDownListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only the release of back, seen before the input method consumes it, notifies the
        // listener; the event is still passed on so the default back handling continues.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
            Log.i("main_activity","键盘向下 ");
            if(mDownListener != null){
                mDownListener.onDownPressed();
            }
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnDeleteAltaSomeOneListener(OnAltaSomeOneListener lisener) {
        this.mAltaSomeOneLisener = lisener;
    }

    private class SpanRange {
        int start;
        int end;
        String text;

        SpanRange(int start,
                  int end,
                  String text) {
            this.start = start;
            this.end = end;
            this.text = text;
        }
    }


    /**
     * Both update methods are empty, so the span changes nothing in drawing or measuring and only
     * carries the mention string and the user id.
     */
    private class AtSpan extends MetricAffectingSpan {
        private String atText;
        private long userId;

        public AtSpan(String atText, long userId) {
            this.atText = atText;
            this.userId = userId;
        }

        @Override
        public void updateDrawState(TextPaint ds) {

        }

        @Override
        public void updateMeasureState(TextPaint p) {

        }

        public String getAtText() {
            return atText;
        }

        public long getUserId() {
            return userId;
        }

    }




    public interface OnSendEnableListener {
        void onSendEnable(boolean enable);
    }


    public interface OnKeyBoardDownPressed {
        void onDownPressed();
    }

    public interface OnAltaSomeOneListener {
        void onDelete(long id);

        boolean onChange(long id, boolean isDelete);
    }
}
