/*
 * Bottom sheet that lists lockable gifts for one user and sends the chosen one. setLockGiftParams
 * must run before the view is created, because initView requests gifts by userInfo's uid and
 * observes lockGiftLiveData on the activity-scoped view model. Each emission builds a new adapter
 * of the visible gifts and preselects the first one. Tapping an item changes selectedGift. The
 * send button passes userInfo, selectedGift, count 1, true and false to the listener, then
 * dismisses.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.gift.giftbar.adapter.GiftItemAdapter
import com.dorvarex.girgir.revenue.giftbar.adapter.BaseItemAdapter
import com.lorranex.turnover.gift.bean.GiftInfo
import app.log.LogFacade
import tv.athena.util.common.SizeUtils

class IMLockGiftDialog : BaseBottomSheetDialog() {
    private var userInfo: GirgirUser.UserInfo? = null
    private var selectedGift: GiftInfo? = null


    /**
     * Set only by setLockGiftParams and read when send is clicked; if it is null, clicking send
     * just dismisses.
     */
    private var onSendListener: ((userInfo: GirgirUser.UserInfo?, gift: GiftInfo?, count: Int, isLock: Boolean, isLock2Gift: Boolean) -> Unit?)? = null
    private var sourceType = 0

    val logTag: String = "IMLockGiftDialog"

    /**
     * NONE skips locking; the only read is in initView, on the main thread.
     */
    private val viewModel: GiftBarViewModel by lazy(mode = LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(GiftBarViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.im_dialog_lock_gift, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * userInfo must be non-null here, since initView dereferences it with !! as soon as the view
     * exists.
     */
    public fun setLockGiftParams(userInfo: GirgirUser.UserInfo?, sourceType: Int,
        onSendListener: ((userInfo: GirgirUser.UserInfo?, gift: GiftInfo?, count: Int, isLock: Boolean, isLock2Gift: Boolean) -> Unit?)?) {
        this.userInfo = userInfo
        this.sourceType = sourceType
        this.onSendListener = onSendListener
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }

    private fun initView() {
        LogFacade.debug(logTag, "IMLockGiftDialog init")
        val tvSend = requireView().findViewById<TextView>(R.id.tv_lock_send)
        ClickUtils.setClickListener(tvSend) {
            LogFacade.debug(logTag, "click send")
            // selectedGift is still null if no non-empty list has loaded yet, and then null is
            // sent.
            onSendListener?.invoke(userInfo, selectedGift, 1, true, false)
            dismissAllowingStateLoss()
        }
        // LiveData hands a value it already holds to this new observer once the dialog is started,
        // so a list from an earlier load can show before the new one arrives.
        viewModel.lockGiftLiveData.observe(this, Observer {

            onLockGiftsLoaded(it)

        })
        viewModel.loadLockGifts(userInfo!!.uid)

        requireView().findViewById<RecyclerView>(R.id.rv_lock).run {
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                ) {
                    // Every item gets 18dp on both sides, whatever its position.
                    outRect.left = SizeUtils.dp2px(18f)
                    outRect.right = SizeUtils.dp2px(18f)
                }
            })
        }
    }

    private fun onLockGiftsLoaded(sourse: List<GiftInfo>?) {
        // On null or empty input, the current adapter and selectedGift stay as they were.
        if (sourse.isNullOrEmpty()) {
            LogFacade.errorMessage(logTag, "lockGiftList is empty")
            return
        }
        // If every gift is invisible, the adapter gets an empty list and selectedGift becomes
        // null.
        val list =
            sourse?.filterTo(arrayListOf()) { it.visible }?.toList() ?: return
        GiftItemAdapter(
            requireContext(), list, 0, 0
        ).run {
            requireView().findViewById<RecyclerView>(R.id.rv_lock).adapter = this
            itemClickListener = (object :
                BaseItemAdapter.OnItemClickListener<GiftInfo> {
                override fun onItemClick(
                    view: View,
                    info: GiftInfo?,
                    position: Int,
                    positionInCurrentPage: Int
                ) {
                    LogFacade.debug(
                        logTag,
                        "onItemClick info = ${info?.name},positionInCurrentPage = $positionInCurrentPage"
                    )
                    // After updateRange gets both positions, selectedGift follows the tapped item,
                    // and the whole list rebinds.
                    updateRange(position, positionInCurrentPage)
                    selectedGift = info
                    notifyDataSetChanged()
                }

            })
            // Preselecting the first gift lets send work without a tap; with gifts A, B, C, A is
            // sent.
            selectedGift = list.firstOrNull()
            // Each item is fixed at 90 by 106 dp.
            setLayoutParams(ViewGroup.LayoutParams(ScreenUtils.dpToPx(90F), ScreenUtils.dpToPx(106F)))
            notifyDataSetChanged()
        }
    }
}
