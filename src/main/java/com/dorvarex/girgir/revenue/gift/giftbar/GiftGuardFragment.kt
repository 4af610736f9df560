/*
 * Observes the channel's full gift list in the shared GiftBarViewModel, and the filter keeps only
 * visible type-28 gifts. The user's choice goes into the model's chosen-gift data.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftItemAdapter
import com.dorvarex.girgir.revenue.giftbar.adapter.BaseItemAdapter
import com.dorvarex.girgir.revenue.giftbar.bean.GiftChooseInfo
import com.dorvarex.girgir.revenue.giftbar.widget.BaseGiftFragment
import com.lorranex.turnover.gift.bean.GiftInfo

/** The gift bar's guard page: the channel's guard gifts (type 28). */
class GiftGuardFragment : BaseGiftFragment() {
    private var viewModel: GiftBarViewModel? = null

    init {
        pagePosition = 2
    }

    override fun initViewModel() {
        viewModel = ViewModelProviders.of(requireActivity()).get(GiftBarViewModel::class.java)
        // The full list arrives here, and the base fragment is expected to narrow it through
        // filterGifts.
        viewModel?.loadAllGiftLiveData?.observe(viewLifecycleOwner, Observer { setGifts(it?.giftList) })
    }

    /**
     * Both conditions must hold. For a visible type-28 gift, a hidden type-28 gift and a visible
     * type-1 gift, only the first is kept.
     */
    override fun filterGifts(sourse: List<GiftInfo>): List<GiftInfo> = sourse.filter { it.visible && it.type == 28 }

    override fun createAdapter(giftInfos: List<GiftInfo>, currentPage: Int): BaseItemAdapter<GiftInfo> =
        GiftItemAdapter(requireContext(), giftInfos, currentPage, 0, theme)

    override fun getGiftCallback(): GiftCallback? = null

    override fun onGiftChosen(info: GiftChooseInfo) {
        // Runs on the main thread, because setValue is used. If chooseInfoData is null, nothing is
        // stored.
        viewModel?.chooseInfoData?.value = info
    }

    override val columnCount: Int
        get() = 0
}
