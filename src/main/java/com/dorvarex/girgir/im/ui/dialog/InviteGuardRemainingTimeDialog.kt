/*
 * Shows a fixed-width popup with a guard's avatar, nickname and formatted remaining time, followed
 * by a three-column grid of guard levels. The caller must supply the data through setDialogData
 * before the view is created, because initView reads the stored fields once from onViewCreated.
 * The nested adapter binds each level's icon, status text and unlock flag into a grid cell. An
 * analytics event is sent when the view is created.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.glide.loadCircleImage
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.util.TimeFormatUtil
import kotlinx.android.synthetic.main.im_guard_invite_remaining_time.*

class InviteGuardRemainingTimeDialog : BaseDialog() {

    private var avatarUrl : String? = null
    private var nickname : String? = null
    // Holds both the remaining milliseconds and the per-level status list; null until
    // setDialogData is called.
    private var targetGuardInfo : Guard.QueryTargetGuardMeInfoResp? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.theme_popupdialog_style
        )
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog window exists: the width is fixed at 300dp converted to
        // pixels, and the height wraps the content.
        dialog?.window?.setLayout(ScreenUtils.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "516013",
            "0010"
        )
    }

    // Stores the values only, without touching any views, so it has to run before onViewCreated
    // for them to appear.
    fun setDialogData(avatarUrl : String?,nickname : String?,targetGuardInfo : Guard.QueryTargetGuardMeInfoResp) {
        this.avatarUrl = avatarUrl
        this.nickname = nickname
        this.targetGuardInfo = targetGuardInfo
    }

    fun initView() {
        iv_close?.setOnClick {
            // Allowing state loss lets the close button dismiss the dialog even after the host's
            // state has been saved, instead of throwing.
            dismissAllowingStateLoss()
        }

        GlideUtilsKt.loadCircleImage(iv_guard_avatar, avatarUrl)
        tv_nickname?.text = nickname
        // leftMills is passed through as a nullable value when no response has been stored.
        tv_remaining_time?.text = TimeFormatUtil.formatDuration(targetGuardInfo?.leftMills)
        // The grid is built only while the fragment has a context; without one, the level list is
        // not shown.
        context?.apply {
            val layoutManager = GridLayoutManager(context, 3)
            val adapter = GuardRemainingTimeAdapter()
            // The level statuses are copied into a list and given to the adapter in their response
            // order.
            adapter.setNewData(targetGuardInfo?.levelStatus?.toList())

            rv_remaining_time?.layoutManager = layoutManager
            rv_remaining_time?.adapter = adapter

            val itemDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // With 3 columns, layout positions 0 to 2 form the first row. Each later
                    // position, for example 4 (second row, middle), also gets a 10dp top gap,
                    // which separates the rows, and every cell gets 6dp of padding on its left and
                    // right.
                    val p = parent.getChildLayoutPosition(view)
                    outRect.left = ScreenUtils.dip2px(6)
                    outRect.right = ScreenUtils.dip2px(6)
                    if (p>=3){
                        outRect.top = ScreenUtils.dip2px(10)
                    }
                }
            }
            rv_remaining_time.addItemDecoration(itemDecoration)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.im_guard_invite_remaining_time, container, false)

    override fun getPageName(): String = "InviteGuardRemainingTimeDialog"

    // Binds one guard-level status per grid cell: the cell's selected state comes from the unlock
    // flag via BooleanUtils.isTrue, the image view loads levelIcon, and the text shows statusDes.
    class GuardRemainingTimeAdapter: BaseQuickAdapter<Guard.GuardLevelStatusInfo, BaseViewHolder>(R.layout.guard_invite_remaining_time_item) {
        override fun convert(helper: BaseViewHolder, item: Guard.GuardLevelStatusInfo?) {
            val itemView = helper.itemView
            val ivGuardType = helper.getView<ImageView>(R.id.iv_guard_type)
            val tvGuardState = helper.getView<TextView>(R.id.tv_guard_state)

            // The unlock value, which may be null, is passed straight to BooleanUtils.isTrue, so
            // how a missing flag is treated depends on that helper.
            itemView.isSelected = item?.unlock.let { unlock -> BooleanUtils.isTrue(unlock) }
            GlideUtilsKt.loadImage(ivGuardType, item?.levelIcon)
            tvGuardState.text = item?.statusDes
        }
    }
}
