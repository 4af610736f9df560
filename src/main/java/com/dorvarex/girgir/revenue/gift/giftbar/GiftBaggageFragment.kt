/*
 * Shows the bag list from the activity's shared GiftBarViewModel on this page. The chosen gift is
 * written back into the same model, where the bar and the other pages see it.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftItemAdapter
import com.dorvarex.girgir.revenue.giftbar.adapter.BaseItemAdapter
import com.dorvarex.girgir.revenue.giftbar.bean.GiftChooseInfo
import com.dorvarex.girgir.revenue.giftbar.widget.BaseGiftFragment
import com.lorranex.turnover.gift.bean.GiftInfo

/** The gift bar's bag page: the gifts the user owns, with their counts. */
class GiftBaggageFragment : BaseGiftFragment() {
    private var viewModel: GiftBarViewModel? = null

    init {
        // Set to 1, where the guard page uses 2.
        pagePosition = 1
    }

    override fun initViewModel() {
        // The model is scoped to the activity, so every page and the bar share it. The observer
        // uses the view's lifecycle and stops when the page's view is destroyed.
        viewModel = ViewModelProviders.of(requireActivity()).get(GiftBarViewModel::class.java)
        // A null result hands null to setGifts.
        viewModel?.getPackageGiftData()?.observe(viewLifecycleOwner, Observer { setGifts(it?.packageGiftList) })
    }

    /**
     * The fourth argument is 1 here and 0 on the guard page.
     */
    override fun createAdapter(giftInfos: List<GiftInfo>, currentPage: Int): BaseItemAdapter<GiftInfo> =
        GiftItemAdapter(requireContext(), giftInfos, currentPage, 1, theme)

    override fun getGiftCallback(): GiftCallback? = null

    override fun onGiftChosen(info: GiftChooseInfo) {
        // setValue must run on the main thread. If chooseInfoData is null, the choice is dropped.
        viewModel?.chooseInfoData?.value = info
    }

    override val columnCount: Int
        get() = 0
}
