// Stand-in for the simpleui time picker (com.yy.simpleui.timepicker), which no registry serves:
// the date shows in the platform's date picker dialog, within the range given; a chosen date is
// reported to the listener.
package com.yy.simpleui.timepicker;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import java.util.Calendar;
import java.util.Date;

/**
 * Only the start date and the range reach the dialog, and every other Builder setting is ignored,
 * so no time fields appear. A pick reports midnight of the chosen day in the default time zone and
 * becomes the start date of the next show.
 */
public class TimePickerView {

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private Calendar date = Calendar.getInstance();
    private Calendar start;
    private Calendar end;

    private TimePickerView(Builder b) {
        context = b.context;
        listener = b.listener;
        if (b.date != null) date = b.date;
        start = b.start;
        end = b.end;
    }

    public void setDate(Calendar date) {
        if (date != null) this.date = date;
    }

    public void show() {
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, day);
            date = picked;
            if (listener != null) listener.onTimeSelect(picked.getTime(), view);
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        if (start != null) dialog.getDatePicker().setMinDate(start.getTimeInMillis());
        if (end != null) dialog.getDatePicker().setMaxDate(end.getTimeInMillis());
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Calendar date;
        private Calendar start;
        private Calendar end;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(boolean[] type) { return this; }
        public Builder setCancelText(String text) { return this; }
        public Builder setSubmitText(String text) { return this; }
        public Builder setContentSize(int size) { return this; }
        public Builder setTitleSize(int size) { return this; }
        public Builder setSubCalSize(int size) { return this; }
        public Builder setTitleText(String text) { return this; }
        public Builder setOutSideCancelable(boolean cancelable) { return this; }
        public Builder isCyclic(boolean cyclic) { return this; }
        public Builder setTitleColor(int color) { return this; }
        public Builder setSubmitColor(int color) { return this; }
        public Builder setCancelColor(int color) { return this; }
        public Builder setTitleBgColor(int color) { return this; }
        public Builder setBgColor(int color) { return this; }
        public Builder setDate(Calendar date) { this.date = date; return this; }
        public Builder setRangDate(Calendar start, Calendar end) { this.start = start; this.end = end; return this; }
        public Builder setLabel(String y, String m, String d, String h, String min, String s) { return this; }
        public Builder isCenterLabel(boolean center) { return this; }
        public Builder isDialog(boolean dialog) { return this; }
        public Builder setIsOversea(boolean oversea) { return this; }

        public TimePickerView build() { return new TimePickerView(this); }
    }
}
