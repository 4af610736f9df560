/*
 * Feeds the country list, with letter index rows mixed in, into a RecyclerView. getItemViewType
 * reads each row's isIndex flag, onCreateViewHolder inflates a title or country layout for that
 * type, and onBindViewHolder makes only country rows clickable. getPositionByLetter lets a letter
 * bar jump to the first row starting with a given letter.
 */
package com.dorvarex.girgir.login.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvarex.girgir.framework.widget.adapters.BaseRecycleAdapter;
import com.dorvarex.girgir.framework.widget.adapters.BaseViewHolder;
import com.dorvarex.girgir.login.R;
import com.dorvarex.girgir.login.holder.CountryItemHolder;
import com.dorvarex.girgir.login.holder.TitleHolder;
import com.dorvarex.girgir.login.util.CountryHelper;

import java.util.List;

public class CountrySelectAdpater extends BaseRecycleAdapter<CountryHelper.CountryInfo> {

    public CountrySelectAdpater(Context context, List<CountryHelper.CountryInfo> dataList) {
        super(context, dataList);
    }

    // 1: 字母索引标题, 2: 国家条目
    @Override
    public int getItemViewType(int position) {
        if (dataList != null && dataList.get(position).isIndex) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        holder.bind(position);
        // Holders are recycled, so title rows clear any listener left over from a country row. The
        // click passes the row's CountryInfo to itemClickListener, which is called without a null
        // check and so must be set before a country row can be tapped.
        if (getItemViewType(position) == 2) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, dataList.get(position));
                }
            });
        }else {
            holder.itemView.setOnClickListener(null);
        }

    }

    /**
     * Returns the index of the first row whose englishName, upper-cased, starts with letter, or -1
     * if nothing matches or the list is null. Only the row side is upper-cased, so letter must
     * already be upper case. Index rows hold the letter itself as englishName, so for "B" the B
     * header row is found before any B country.
     */
    public int getPositionByLetter(String letter) {
        if (dataList != null) {

            int size = dataList.size();
            for (int i = 0; i < size; i++) {
                if (TextUtils.equals(dataList.get(i).englishName.toUpperCase().substring(0, 1), letter)) {
                    return i;
                }
            }
        }
        return -1;

    }

    /**
     * Passed to each CountryItemHolder through withPosition when the holder is created, so
     * changing it does not affect holders that already exist.
     */
    public int position;

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 2:
                viewHolder = new CountryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.login_item_selectcountry_data, parent, false), this).withPosition(position);
                break;

            case 1:
                viewHolder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.login_item_selectcounty_title, parent, false), this);
                break;
            // getItemViewType only yields 1 or 2, so this branch just gives any other type a title
            // holder instead of returning null.
            default:
                viewHolder = new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.login_item_selectcounty_title, parent, false), this);

                break;

        }

        return viewHolder;
    }
}
