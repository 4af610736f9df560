/*
 * Lists activity ads in a RecyclerView, sizing each cell to a third of the screen width minus
 * 15dp. setItems replaces the whole list and refreshes every row. Each bind loads the item's
 * imageUrl into a HomeAdView and passes the item to the click listener when the cell is tapped.
 * The companion's setAdHeight gives the RecyclerView the height a cell needs, so the cell width
 * formula here must stay in step with the one in onCreateViewHolder.
 */
package com.dorvarex.girgir.home.page.home

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirLiveplay.GameplayAndActivityDetail
import com.dorvarex.girgir.framework.util.DensityUtil
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.home.page.home.views.HomeAdView
import com.jxinsurance.tcqianshou.R

class HomeBarAdAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setItems copies the given list into this one, so later changes to the caller's list do not
     * reach the adapter. getItems returns this live list, and changing it does not notify the
     * adapter.
     */
    private val items = arrayListOf<GameplayAndActivityDetail>()
    private var itemClickListener: ((GameplayAndActivityDetail) -> Unit)? = null

    fun getItems(): ArrayList<GirgirLiveplay.GameplayAndActivityDetail> {
        return items
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(d: ArrayList<GirgirLiveplay.GameplayAndActivityDetail>) {
        items.clear()
        items.addAll(d)
        notifyDataSetChanged()
    }

    fun setItemClickListener(function: ((GameplayAndActivityDetail) -> Unit)?) {
        this.itemClickListener = function
    }

    fun getItemClickListener(): ((GameplayAndActivityDetail) -> Unit)? {
        return itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with no parent, so the layout params are set on the next line.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_bar_ad_home_item, null, false)
        // Integer division, e.g. screen 1080px and dp(15)=45px gives (1080-45)/3 = 345px per cell.
        view.layoutParams = ViewGroup.LayoutParams((DensityUtil.screenWidth() - DensityUtil.dp(15)) / 3, ViewGroup.LayoutParams.MATCH_PARENT)
        return HomeBarAdViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is HomeBarAdViewHolder -> {
                viewHolder.bindLogo(items[position].imageUrl)
            }
        }
        // The listener is replaced on each bind, and the item is read from items when the tap
        // happens.
        viewHolder.itemView.bindClick {
            itemClickListener?.invoke(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class HomeBarAdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Looked up once per holder on first bind and reused when the holder is recycled.
         */
        private val adView by lazy {
            itemView.findViewById<HomeAdView>(R.id.iv_ad)
        }

        fun bindLogo(logo: String) {
            adView.setSrc(logo)
        }
    }

    companion object {
        private val itemSpacing = DensityUtil.dp(4.5f)
        fun getItemSpacing() = itemSpacing

        fun setAdHeight(view: RecyclerView) {
            // item width minus the spacing on both sides, scaled by the ad's aspect ratio
            val height = ((DensityUtil.screenWidth() - DensityUtil.dp(15)) / 3 - getItemSpacing() * 2) / 1.3506494f
            val params = view.layoutParams
            params.height = height.toInt()
            view.layoutParams = params
        }
    }
}
