/*
 * Binds a heading row of the country list by writing the englishName of the adapter's item at that
 * position into the letter view.
 */
package com.dorvarex.girgir.login.holder;

import android.view.View;
import android.widget.TextView;

import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter;
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder;
import com.dorvarex.girgir.login.R;
import com.dorvarex.girgir.login.util.CountryHelper;

/** The letter heading a group of the country list. */
public class TitleHolder extends BaseViewHolder {
    /**
     * The adapter of the list; at heading positions its item's englishName holds the heading text.
     */
    private final BaseRecycleAdapter<CountryHelper.CountryInfo> adapter;
    private final TextView letter;

    public TitleHolder(View itemView, BaseRecycleAdapter<CountryHelper.CountryInfo> adapter) {
        super(itemView);
        this.adapter = adapter;
        letter = itemView.findViewById(R.id.tv_title_letter);
    }

    @Override
    public void initializeData(int position) {
        CountryHelper.CountryInfo info = adapter.getItem(position);
        // A null item leaves whatever text a recycled row already showed.
        if (info != null) {
            letter.setText(info.englishName);
        }
    }
}
