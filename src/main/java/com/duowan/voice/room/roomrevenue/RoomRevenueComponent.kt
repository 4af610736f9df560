/*
 * Fragment that adds the revenue view to the room and connects it to a RoomRevenueDataSource view
 * model. It observes room state: entering LIVING installs the gift overlay views and loads the
 * interconnect pay switch, and mute or business-type changes re-query the payment config. Combo
 * hits without an SVGA animation are drawn on the recipients' avatars, and every combo hit is then
 * passed back to the data source.
 */
package com.duowan.voice.room.roomrevenue

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.createViewModelLazy
import axis.ServiceHub
import log.LogUtil
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.roomrevenue.view.RoomRevenueView
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.dorvarex.girgir.framework.util.GiftAnimationHelper
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import org.json.JSONObject

class RoomRevenueComponent : LiveBaseFragment() {
    private val logTag: String = "RoomRevenueComponent"

    /**
     * Scoped to the activity's ViewModelStore rather than the fragment's, so other fragments of
     * the same activity that request it this way get the same instance, and its state outlives
     * this fragment's view.
     */
    private val dataSourceLazy = createViewModelLazy(RoomRevenueDataSource::class, { requireActivity().viewModelStore }, { requireActivity().defaultViewModelProviderFactory })

    private val dataSource get() = dataSourceLazy.value

    private var revenueView: RoomRevenueView? = null

    override fun initView() {
        // Nothing is built without an activity, and the view is attached only when rootView2 is a
        // ViewGroup; until then the revenueView?. calls in initData are skipped.
        activity?.also { activity ->
            revenueView =
                    RoomRevenueView(activity).apply {
                        setActionListener(object : RoomRevenueView.RevenueClickListener {
                            override fun onGiftIconClick() {
                                LogUtil.info(logTag, "onGiftIconClick")
                                dataSource.showGift(activity)
                            }
                        })
                    }
            (rootView2 as? ViewGroup)?.addView(revenueView)
        }
        LogUtil.info(logTag, "initViews")
    }

    override fun initData() {
        activity?.also {
            // Gift views and the pay switch load only on LIVING, but revenueView receives every
            // status.
            ZeusRoom.linkStatus.observe(viewLifecycleOwner) {
                if (it == LinkStatus.LIVING) {
                    installGiftViews()
                    dataSource.getInterconnectPaySwitch()
                }
                revenueView?.updateByLinkStatus(it)
            }

            dataSource.comboHitLiveData.observe(viewLifecycleOwner) {
                val comboUidAndPropMap = hashMapOf<String, Long>()
                if (it.expend.isNotEmpty()) {
                    val expendJson = JSONObject(it.expend)
                    if (expendJson.has("recUidAndPropIdList")) {
                        comboUidAndPropMap.putAll(
                            JsonUtils.parseUidPropMap(
                                expendJson.optString(
                                    "recUidAndPropIdList"
                                )
                            )
                        )
                    }
                }

                // optString yields null when desc is null, so a missing desc is treated like an
                // empty svga value, and the props image is shown over each target user's avatar,
                // found by uid.
                if (TextUtils.isEmpty(it.desc?.optString("svga"))) {
                    it.targetUsers?.forEach { user ->
                        // 没有 svga 时，在收礼用户头像上显示礼物
                        val giftUrl = it.propsUrl
                        val uid = user.uid
                        GiftAnimationHelper.showGift(activity?.window?.decorView as ViewGroup, uid, giftUrl, true)
                    }
                }
                // Runs whether or not the avatar animation was shown.
                dataSource.postComboHitEvent(it)
            }

            ZeusRoom.muteLiveData.observe(viewLifecycleOwner) {
                dataSource.querySelfApplyPayConfig()
            }
            // A business-type change refreshes both the apply-pay config and the interconnect pay
            // switch, while a mute change refreshes only the former.
            ZeusRoom.bizTypeLiveData.observe(viewLifecycleOwner) {
                dataSource.querySelfApplyPayConfig()
                dataSource.getInterconnectPaySwitch()
            }
        }
    }

    fun installGiftViews() {
        activity?.also { activity ->
            // 监听svga
            val svgaData = IGiftUIService.SVGAData().apply {
                sid = ZeusSession.sid
                source = IGiftUIService.SVGAData.From.LIVE
            }
            // Each install step is chained with safe calls, so if the service is not registered or
            // a step returns null, the later steps are skipped; clicking the combo view reopens
            // the gift panel.
            ServiceHub.getService(IGiftUIService::class.java)
                ?.registerRevenueBroadcast(ZeusSession.sid)
                ?.installStreamLightView(activity, R.id.fl_revenue_streamlight, 0)
                ?.installSVGAView(
                    activity,
                    svgaData,
                    R.id.fl_revenue_svga_gift,
                    R.id.fl_revenue_svga_vip,
                )
                ?.installComboView(
                    activity,
                    dataSource.businessType,
                    R.id.fl_revenue_combo,
                    ZeusSession.sid
                ) {
                    dataSource.showGift(activity)
                }

            // 按麦位间距设置 vip 特效的上边距
            val vip = revenueView?.findViewById<FrameLayout>(R.id.fl_revenue_svga_vip)
            // The vip effect container's top margin is set to the seat list spacing, in pixels.
            ViewLayoutUtils.setTopMarginPx(vip, ZeusHelper.getSeatListSpacing())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
