/*
 * Shows one page of ordinary gifts, fed by the activity-scoped GiftBarViewModel. initViewModel
 * reads a boolean argument, then observes loadAllGiftLiveData. Each emission keeps only visible
 * gifts whose type is not 15 and hands them to setGifts. filterGifts applies stricter rules and,
 * when the flag is set, also drops guard gifts. A chosen gift is written back into the shared view
 * model's chooseInfoData.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftItemAdapter
import com.dorvarex.girgir.revenue.giftbar.adapter.BaseItemAdapter
import com.dorvarex.girgir.revenue.giftbar.bean.GiftChooseInfo
import com.dorvarex.girgir.revenue.giftbar.widget.BaseGiftFragment
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import app.log.LogFacade

class GiftNormalFragment : BaseGiftFragment() {

    /**
     * Fetched with the activity as owner, so it is the same instance any other part of that
     * activity gets for GiftBarViewModel.
     */
    private var viewModel: GiftBarViewModel? = null
    /**
     * Read once in initViewModel; when true, filterGifts also rejects type 28 gifts.
     */
    private var filterGuardGift = false

    companion object {
        private const val KEY_FILTER_GUARD_GIFT = "key_filter_guard_gift"
        private const val LOG_TAG = "GiftNormalFragment"
        private const val LOG_TAG2 = "filterGift_normal"
    }

    override fun initViewModel() {
        val viewModelKey = arguments

        // Both a missing arguments bundle and a missing key give false.
        filterGuardGift = viewModelKey?.getBoolean(KEY_FILTER_GUARD_GIFT, false) ?: false
        LogFacade.info(LOG_TAG, "filterGuardGift:$filterGuardGift")
        viewModel = ViewModelProviders.of(requireActivity())
            ?.get(GiftBarViewModel::class.java)
        // The observer is tied to this fragment's lifecycle, and each emission fully replaces the
        // gift list.
        viewModel?.loadAllGiftLiveData?.observe(this, Observer {
            handleLoadedGifts(it)
        })
    }

    /**
     * 数据过滤
     * 1. 去掉不可用的数据
     * 2. 去掉Visible == false的数据
     * 3. 去掉pricingListStr为空或userTypeLimit为-1的数据
     * 4. filterGuardGift时去掉守护礼物(type 28)
     */
    override fun filterGifts(sourse: List<GiftInfo>): List<GiftInfo> {
        // The rejection log reports one reason, checking pricingListStr first, so a gift with an
        // empty pricing string and userTypeLimit -1 is logged only as "pricingListStr empty".
        return sourse.filterTo(arrayListOf()) {
            it.expand?.apply { LogFacade.errorMessage(LOG_TAG, it.expand.toString()) }

            val b =
                it.usable && it.visible && !TextUtils.isEmpty(it.pricingListStr) && it.userTypeLimit != -1

            if (!b) {
                if (TextUtils.isEmpty(it.pricingListStr)) {
                    LogFacade.info(LOG_TAG2, "pricingListStr empty:${it.name} ${it.propsId}")
                } else if (it.userTypeLimit == -1) {
                    LogFacade.info(LOG_TAG2, "userTypeLimit -1:${it.name} ${it.propsId}")
                } else LogFacade.errorMessage(
                    LOG_TAG2,
                    "other err ${it.usable} ${it.visible} ${it.name} ${it.propsId}"
                )

                return@filterTo false
            }

            // Reached only by gifts that passed every general check; for example, a usable,
            // visible, priced type 28 gift is dropped only when filterGuardGift is true.
            if (filterGuardGift) {
                if (it.type == 28) {
                    LogFacade.info(LOG_TAG2, "guard gift, continue ${it.name} ${it.propsId}")
                    return@filterTo false
                }
            }

            LogFacade.info(LOG_TAG2, "add ${it.name} ${it.propsId}")
            true
        }
    }

    override fun createAdapter(
        giftInfos: List<GiftInfo>,
        currentPage: Int
    ): BaseItemAdapter<GiftInfo> {
        return GiftItemAdapter(
            requireContext(),
            giftInfos,
            currentPage,
            0,
            theme
        )
    }

    override fun getGiftCallback(): BaseGiftFragment.GiftCallback? {
        return null
    }

    private fun handleLoadedGifts(result: LoadAllGiftResult?) {
        // A null result or null giftList gives setGifts null; otherwise three gifts with one
        // invisible and one of type 15 leave a single gift.
        setGifts(result?.giftList?.filterTo(ArrayList()) { gift ->
            if (!gift.visible || gift.type == 15) {
                LogFacade.info(
                    LOG_TAG2,
                    "filtered ${gift.propsId} ${gift.name} ${gift.visible} ${gift.type}"
                )
            }
            gift.visible && (gift.type != 15)
        }?.toList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onGiftChosen(info: GiftChooseInfo) {
        // LiveData.setValue, so this must run on the main thread.
        viewModel?.chooseInfoData?.value = info
    }

    override val columnCount: Int
        get() = 0
}
