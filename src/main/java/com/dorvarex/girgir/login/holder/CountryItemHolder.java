/*
 * Binds one row of the country list. initializeData takes the adapter's item at the given position
 * and shows its englishName and its numberCode, the code prefixed with a plus.
 */
package com.dorvarex.girgir.login.holder;

import android.view.View;
import android.widget.TextView;

import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter;
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder;
import com.dorvarex.girgir.login.R;
import com.dorvarex.girgir.login.util.CountryHelper;

/** A country row of the country list: its name and dialling code. */
public class CountryItemHolder extends BaseViewHolder {
    /**
     * The holder reads its row from this adapter by position instead of receiving the data
     * directly.
     */
    private final BaseRecycleAdapter<CountryHelper.CountryInfo> adapter;
    private final TextView name;
    private final TextView code;

    public CountryItemHolder(View itemView, BaseRecycleAdapter<CountryHelper.CountryInfo> adapter) {
        super(itemView);
        this.adapter = adapter;
        name = itemView.findViewById(R.id.tv_country_name);
        code = itemView.findViewById(R.id.tv_country_code);
    }

    public BaseViewHolder withPosition(int position) {
        return this;
    }

    @Override
    public void initializeData(int position) {
        CountryHelper.CountryInfo info = adapter.getItem(position);
        // A null item leaves whatever text a recycled row already showed.
        if (info != null) {
            name.setText(info.englishName);
            // numberCode 86, for example, shows as "+86".
            code.setText("+" + info.numberCode);
        }
    }
}
