package com.dorvarex.girgir.revenue.giftbar.widget

import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarViewModel
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.giftbar.adapter.BaseItemAdapter
import com.dorvarex.girgir.revenue.giftbar.bean.GiftChooseInfo
import com.lorranex.turnover.gift.bean.GiftInfo

/**
 * A page of the gift bar: a grid of the gifts its subclass keeps (filterGifts), the first one
 * chosen when the list comes; a tap chooses another. The choice goes to onGiftChosen, with this
 * page's place in the bar.
 */
abstract class BaseGiftFragment : Fragment() {

    interface GiftCallback {
        fun onGiftChosen(info: GiftChooseInfo)
    }

    /** Item colours: 0 on the dark bar, 1 on a light panel. */
    var theme: Int = 0

    /** The page's place in the bar's pager. */
    var pagePosition: Int = 0

    private var adapter: BaseItemAdapter<GiftInfo>? = null
    private var gifts: List<GiftInfo> = emptyList()
    private var current: GiftInfo? = null

    abstract val columnCount: Int

    abstract fun initViewModel()

    abstract fun createAdapter(giftInfos: List<GiftInfo>, currentPage: Int): BaseItemAdapter<GiftInfo>

    abstract fun getGiftCallback(): GiftCallback?

    open fun filterGifts(sourse: List<GiftInfo>): List<GiftInfo> = sourse

    open fun onGiftChosen(info: GiftChooseInfo) {
        getGiftCallback()?.onGiftChosen(info)
    }

    fun currentGift(): GiftInfo? = current

    /** Chooses the shown gift [propsId], when this page holds it. */
    fun selectGift(propsId: Int) {
        val index = gifts.indexOfFirst { it.propsId == propsId }
        if (index >= 0) choose(gifts[index], index, false)
    }

    /** [count] of gift [propsId] left this page: the bag is asked again. */
    open fun updateAfterSend(propsId: Int, count: Int) {
        activity?.let { ViewModelProviders.of(it).get(GiftBarViewModel::class.java).loadPackageGifts() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_gift_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_gift_page).layoutManager =
            GridLayoutManager(context, if (columnCount > 0) columnCount else DEFAULT_COLUMNS)
        initViewModel()
    }

    /** Shows the kept gifts; the first is chosen. Null or nothing kept shows the empty text. */
    fun setGifts(list: List<GiftInfo>?) {
        val view = view ?: return
        gifts = filterGifts(list ?: emptyList())
        view.findViewById<TextView>(R.id.tv_gift_page_empty).visibility = if (gifts.isEmpty()) View.VISIBLE else View.GONE
        val newAdapter = createAdapter(gifts, pagePosition)
        newAdapter.itemClickListener = object : BaseItemAdapter.OnItemClickListener<GiftInfo> {
            override fun onItemClick(view: View, info: GiftInfo?, currentPage: Int, positionInCurrentPage: Int) {
                info ?: return
                choose(info, positionInCurrentPage, true)
            }
        }
        adapter = newAdapter
        view.findViewById<RecyclerView>(R.id.rv_gift_page).adapter = newAdapter
        gifts.firstOrNull()?.let { choose(it, 0, false) }
    }

    private fun choose(info: GiftInfo, position: Int, isClick: Boolean) {
        current = info
        adapter?.updateRange(pagePosition, position)
        onGiftChosen(GiftChooseInfo(pagePosition, info, isClick))
    }

    companion object {
        private const val DEFAULT_COLUMNS = 4
    }
}
