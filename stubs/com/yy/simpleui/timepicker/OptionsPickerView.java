// Stand-in for the simpleui option picker (com.yy.simpleui.timepicker), which no registry serves:
// the options show as a plain list dialog; a choice reports its index as options1.
package com.yy.simpleui.timepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

/**
 * The color, submit-text and dialog settings are dropped, and only the cancel text and the
 * preselected index reach the list. The listener gets a null view, with options2 and options3
 * always 0.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private CharSequence cancelText = "取消";
        private int selected;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setCancelText(CharSequence text) { cancelText = text; return this; }

        public Builder setCancelColor(int color) { return this; }

        public Builder setSubmitText(CharSequence text) { return this; }

        public Builder setSubmitColor(int color) { return this; }

        public Builder setSelectOptions(int option) { selected = option; return this; }

        public Builder isDialog(boolean dialog) { return this; }

        @SuppressWarnings("rawtypes")
        public OptionsPickerView build() { return new OptionsPickerView<>(this); }
    }

    private final Builder builder;
    private final List<T> items = new ArrayList<>();

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options) {
        items.clear();
        items.addAll(options);
    }

    public void show() {
        CharSequence[] labels = new CharSequence[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        new AlertDialog.Builder(builder.context)
                .setSingleChoiceItems(labels, builder.selected, (dialog, which) -> {
                    dialog.dismiss();
                    if (builder.listener != null) builder.listener.onOptionsSelect(which, 0, 0, null);
                })
                .setNegativeButton(builder.cancelText, null)
                .show();
    }
}
