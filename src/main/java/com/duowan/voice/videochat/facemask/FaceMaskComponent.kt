/*
 * Runs the face-mask layer of a video chat and tears it down once billing leaves mask mode.
 * initViews adds a FaceMaskView to the fragment's root view, and initData then binds link status,
 * cost type and sticker LiveData to handlers that drive the data source's sticker and flag state.
 * Reaching LIVING decides whether the sticker shows, and END cancels the pending sticker job and
 * clears the views. Any cost type other than 2 switches the mask off, drops the data source and
 * removes this fragment.
 */
package com.duowan.voice.videochat.facemask

import android.text.TextUtils
import android.view.ViewGroup
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.chat.base.AVChatBaseFragment
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import revenue.CostType
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.util.valueOrDefault
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class FaceMaskComponent : AVChatBaseFragment<FaceMaskViewModel>() {
    companion object {
    }

    private var faceMaskView: FaceMaskView? = null
    private var  stickerJob: Job? = null

    /**
     * The ViewModel is scoped to this fragment's own store, so it lives only as long as the
     * fragment does.
     */
    private val viewModelLazy = createViewModelLazy(FaceMaskViewModel::class, {viewModelStore})

    override val viewModel: FaceMaskViewModel get() = viewModelLazy.value

    /**
     * Read once on first access and then cached; a missing service or user info leaves it null,
     * which skips the masked-gift fetch.
     */
    private val genderLazy = lazy(LazyThreadSafetyMode.NONE) {
        ServiceHub.AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
    }

    private val myGender get() = genderLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers that use the activity as owner outlive this view. These two are
        // removed explicitly.
        activity?.let { ctx ->
            LogUtil.info(logTag, "destroyView $ctx")
            viewModel.dataSource?.faceMaskStickerData?.removeObservers(ctx)
            viewModel.dataSource?.stickerLiveData?.removeObservers(ctx)
        }
        faceMaskView = null
    }

    override fun initViews() {
        activity?.let {
            faceMaskView = FaceMaskView(it)
            view.run { view as? ViewGroup }.also {
                it?.addView(faceMaskView)
            }
        }
        LogUtil.info(logTag, "initViews")
    }

    override fun initData() {
        // isTrue maps a null data source or result to false.
        val isInMaskTime = viewModel.dataSource?.isInMaskTime().isTrue()
        LogUtil.info(logTag, "initData isInMaskTime $isInMaskTime")
        activity?.let { ctx ->
            if (myGender == 1 && isInMaskTime) {
                // The gift request runs only when gender is 1 and mask time is active; the result
                // goes out through postValue because this runs on the IO dispatcher.
                ctx.lifecycleScope.launch(Dispatchers.IO) {
                    val resp = viewModel.dataSource?.getMaskedGiftInfo()
                    viewModel.getDs(IRevenueDS::class.java)?.faceMaskGiftData?.postValue(resp?.unlockGift)
                }
            }
            viewModel.dataSource?.linkDs?.let {
                // The tip observer is registered only if the status is already PRE when initData
                // runs; a later switch to PRE does not register it.
                if (it.linkStatusLiveData.value == LinkStatus.PRE) {
                    it.faceMaskPreStartTips.observe(viewLifecycleOwner) {
                        showFaceMaskTip(it)
                    }
                }
                it.linkStatusLiveData.observe(viewLifecycleOwner) { onLinkStatusChanged(it) }
            }
            // This observer uses the activity as owner, which is why onDestroyView removes it by
            // hand.
            viewModel.dataSource?.faceMaskStickerData?.observe(ctx) { onFaceMaskTipsChanged(it) }
            // Both observers watch the same LiveData, and endFaceMask is registered first, so for
            // each value it runs before initFaceMask.
            viewModel.getDs(IRevenueDS::class.java)?.costType?.observe(viewLifecycleOwner) { endFaceMask(it) }
            viewModel.getDs(IRevenueDS::class.java)?.costType?.observe(viewLifecycleOwner) { initFaceMask(it) }
            viewModel.dataSource?.initObservers()
        }
    }

    private fun disposeFaceMaskSticker() {
        // The guard allows one delayed job per fragment instance, because stickerJob is never
        // reset to null.
        if (stickerJob == null) {
            activity?.let { ctx ->
                stickerJob = ctx.lifecycleScope.launch(Dispatchers.IO) {
                    // After one second the sticker condition is checked again on the main thread
                    // before the sticker is shown.
                    delay(1.toDuration(DurationUnit.SECONDS))
                    LogUtil.info(logTag, "intervalRange complete")
                    withContext(Dispatchers.Main) {
                        if (viewModel.dataSource?.shouldShowFaceMaskSticker().isTrue()) {
                            viewModel.dataSource?.showFaceMaskSticker()
                        }
                    }
                }
            }
        }
    }

    // type 为 2 时是蒙面计费
    private fun initFaceMask(curCostType: CostType) {
        LogUtil.info(logTag, "initFaceMask curCostType$curCostType isCall${viewModel.dataSource?.isCall}")
        // Outside call mode, type 2 shows the sticker at once and schedules that one-second
        // recheck. In call mode a non-2 type only clears the enabled flag and the tips.
        if (viewModel.dataSource?.isCall.isTrue().not()) {
            if (curCostType.type == 2) {
                viewModel.dataSource?.showFaceMaskSticker()
                disposeFaceMaskSticker()
            } else if (curCostType.type != 2) {
                viewModel.dataSource?.hideFaceMaskSticker()
            }
        } else {
            if (curCostType.type != 2) {
                viewModel.dataSource?.faceMaskEnabled = false
                viewModel.dataSource?.faceMaskTipsData?.value = false
            }
        }
    }

    private fun showFaceMaskTip(it: String?) {
        // Null or empty text falls back to the string resource, so the !! is reached only for
        // non-empty text.
        val text = if (TextUtils.isEmpty(it)) AppContextHolder.getString(R.string.face_mask_ready_go) else it!!
        faceMaskView?.showFaceMaskGuideAnimation(text, viewModel.dataSource?.isCall.isTrue(), viewModel.dataSource?.playType.valueOrDefault())
    }

    private fun onLinkStatusChanged(it: LinkStatus?) {
        when (it) {
            LinkStatus.LIVING -> {
                if (viewModel.dataSource?.isCall.isTrue()) {
                    viewModel.dataSource?.faceMaskTipsData?.value = true
                } else {
                    viewModel.dataSource?.isShowGuide = true
                }
                // Setting this to false makes onFaceMaskTipsChanged hide the tips text when the
                // link becomes LIVING.
                viewModel.dataSource?.faceMaskStickerData?.value = false
                LogUtil.info(logTag, "shouldShowFaceMaskSticker ${viewModel.dataSource?.shouldShowFaceMaskSticker()}")
                if (viewModel.dataSource?.shouldShowFaceMaskSticker().orFalse()) {
                    viewModel.dataSource?.showFaceMaskSticker()
                } else {
                    viewModel.dataSource?.hideFaceMaskSticker()
                }
            }
            LinkStatus.END -> {
                LogUtil.info(logTag, "LinkStatus END")
                // Cancelling stops a pending sticker recheck, and removing every child of the root
                // view also drops faceMaskView.
                stickerJob?.cancel()
                activity?.let {
                    view.run { view as? ViewGroup }?.let {
                        it.removeAllViews()
                    }
                }
            }
            else -> { }
        }
    }

    private fun endFaceMask(it: CostType) {
        LogUtil.info(logTag, "getCostType $it")
        // For example, type 2 keeps the mask running, while type 1 clears the flags and data and
        // then removes this fragment.
        if (it.type != 2) {
            LogUtil.info(logTag,"结束蒙面状态 ${it.type}")
            viewModel.dataSource?.faceMaskEnabled = false
            viewModel.dataSource?.faceMaskGuideData?.value = false
            viewModel.dataSource?.let { viewModel.removeDataSource(it) }
            viewModel.dataSource?.clearData()
            removeFragment()
        }
    }

    private fun onFaceMaskTipsChanged(enable: Boolean) {
        faceMaskView?.showFaceMaskTipsTv(enable)
    }

    private fun removeFragment() {
        // The removal commits synchronously and still goes through if the fragment manager has
        // already saved its state.
        parentFragmentManager.beginTransaction()
            .remove(this@FaceMaskComponent)
            .commitNowAllowingStateLoss()
    }
}
