/*
 * Row view for one payment option: it inflates its layout into itself, fills the icon and label
 * from the item, and shows the check mark only for the option that setChecked is given.
 */
package com.tellevik.upbc.cashier.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellevik.upbc.cashier.R;
import com.tellevik.upbc.cashier.model.PayOption;

/**
 * Built only in code with a Context and an item, so the standard constructor for XML inflation is
 * absent.
 */
@SuppressLint("ViewConstructor")
public class OptionItemView<T extends PayOption> extends RelativeLayout {

    private final T item;
    private final ImageView icon;
    private final TextView label;
    private final ImageView checkIcon;

    public OptionItemView(Context context, T item) {
        super(context);
        this.item = item;

        LayoutInflater.from(context).inflate(R.layout.tellevik_layout_optional, this, true);
        this.icon = findViewById(R.id.tellevik_image_icon);
        this.label = findViewById(R.id.tellevik_text_label);
        this.checkIcon = findViewById(R.id.tellevik_image_selected);

        updateViews();
    }

    public void setChecked(PayOption selected) {
        // Compares with the item's equals, so a null selection leaves the row unchecked.
        boolean checked = item.equals(selected);
        if (checked) {
            checkIcon.setVisibility(VISIBLE);
        } else {
            checkIcon.setVisibility(GONE);
        }
    }

    /**
     * Can be called again to refresh the icon and label from the item's current values.
     */
    public final void updateViews() {
        icon.setImageResource(item.getIconRes());
        label.setText(item.getLabel());
    }
}
