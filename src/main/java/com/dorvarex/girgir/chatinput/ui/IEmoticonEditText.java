package com.dorvarex.girgir.chatinput.ui;

/**
 * A text field that takes emoticons: how many it holds at most, and who is told when more are
 * entered.
 */
public interface IEmoticonEditText {

    int getEmotionMaxNumber();

    OnEmotionOverflowListener getOnEmotionOverflowListener();

    void setEmotionMaxNumber(int maxNumber, OnEmotionOverflowListener overflowListener);

    /** Told when the field would take more emoticons than its maximum. */
    interface OnEmotionOverflowListener {
    }
}
