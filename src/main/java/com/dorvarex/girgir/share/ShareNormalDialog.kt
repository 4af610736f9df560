/*
 * Bottom sheet dialog that lets the user pick a share target and hands the choice to a new
 * ShareImpl along with the dialog's share data. setShareOptions must run before the view is
 * created, because the layout, header colours, inner share tabs and window height all read the
 * stored ShareData. A tapped target is reported to analytics and passed to the optional click
 * listener, then shared, and the dialog dismisses itself. Results flow back through a wrapper to
 * the caller's weakly held callback.
 */
package com.dorvarex.girgir.share

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.axis.AxisServices
import sharecallback.CivilizationHolder
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.viewpager.RtlViewPager
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter.TabInfo
import com.dorvarex.girgir.framework.widget.viewpager.TransformerTabLayout
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import java.lang.ref.WeakReference
import report.ShareHiidoReport
import tv.athena.share.api.ShareProduct

class ShareNormalDialog : BaseDialog() {

    /**
     * Notified with the tapped product before the share starts.
     */
    interface OnShareClickListener {
        fun click(product: ShareProduct?)
    }

    private var shareOption: CivilizationHolder? = null
    private var shareData: ShareData? = null
    private var shareClickListener: OnShareClickListener? = null
    /**
     * Weak, so the dialog does not keep the caller's callback alive.
     */
    private var callbackRef: WeakReference<OnResultCallBack<ShareProduct>?>? = null

    private fun setupDefaults() {
        isCancelable = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Inflated without a parent, so the root size is decided by the window layout set in
        // onStart.
        val view = inflater.inflate(R.layout.layout_dialog_share, null)
        initViews(view)
        dialog?.setCanceledOnTouchOutside(true)
        val params = dialog?.window?.attributes
        // Sets the enter and exit animation through the live window attributes.
        params?.windowAnimations = R.style.DialogAnimation
        return view
    }

    fun getDialogTitle(): String {
        return "ShareNormalDialog"
    }

    /**
     * setupInnerShare runs before setupHeader, and both read shareData, so it must already be set.
     */
    private fun initViews(view: View) {
        setupDefaults()
        setupInnerShare(view)
        // Each bound button reports twice per tap: trackShare sends (n, 1) and the click handler
        // then sends (n, 2). For the WeChat friends button that is (1, 1) followed by (1, 2).
        bindShareButton(view.findViewById(R.id.wechat_share), ShareProduct.WECHAT_FRIENDS, 1, 2)
        bindShareButton(view.findViewById(R.id.wechat_moments_share), ShareProduct.WECHAT_MOMENTS, 2, 2)
        // The build's flavor name is compared with the flavors that offer these buttons.
        if ("tcqianshou" == "findyou") {
            bindShareButton(view.findViewById<View?>(R.id.qq_share), ShareProduct.QQ, 3, 2)
        }
        if ("tcqianshou" == "honeylove") {
            view.findViewById<View?>(R.id.link_share)?.also {
                it.setOnClickListener {
                    performShare(ShareProduct.COPY)
                }
            }
        }

        setupHeader(view)
        // Missing share data counts as not coming from a live room.
        val afterFans = shareData?.isFromLiveRoom ?: false

        // The QQ row is hidden when the dialog opens from a live room or when the flavor check
        // does not match.
        view.findViewById<LinearLayout>(R.id.qq)?.visibility =
            if (afterFans || "tcqianshou" != "findyou") View.GONE else View.VISIBLE
        // Live room shares get a dark top panel and all others a light one.
        view.findViewById<View>(R.id.share_room)?.setBackgroundResource(
            if (afterFans) R.drawable.share_shape_black_top_rad16 else R.drawable.share_shape_white_top_rad16
        )
    }

    private fun bindShareButton(view: View?, product: ShareProduct, i: Int, i1: Int) {
        view?.also {
            it.setOnClickListener {
                performShare(product)
                ShareHiidoReport.shareClickFrom(i, i1)
            }
        }
    }

    /**
     * Passes a null url so ShareImpl falls back to the share data's link, and the wrapper forwards
     * each result to the caller's callback while it is still reachable. The dialog dismisses right
     * after starting, allowing state loss so this still works after the activity has saved its
     * state.
     */
    private fun performShare(product: ShareProduct) {
        trackShare(product)
        shareClickListener?.click(product)
        ShareImpl().startShare(activity, product, null, object : OnResultCallBack<ShareProduct> {
            override fun onFail(errorCode: Int, message: String?) {
                callbackRef?.get()?.onFail(errorCode, message)
            }

            override fun onShare() {
                callbackRef?.get()?.onShare()
            }

            override fun onSuccess(result: ShareProduct) {
                callbackRef?.get()?.onSuccess(result)
            }
        }, shareData)
        dismissAllowingStateLoss()
    }

    /**
     * Products without a case, such as SYSTEM, send no report.
     */
    private fun trackShare(product: ShareProduct) {
        when(product){
            ShareProduct.WECHAT_FRIENDS -> {
                ShareHiidoReport.shareClickFrom(1, 1)
            }
            ShareProduct.WECHAT_MOMENTS -> {
                ShareHiidoReport.shareClickFrom(2, 1)
            }
            ShareProduct.COPY -> {
                ShareHiidoReport.shareClickFrom(5, 1)
            }
            ShareProduct.QQ -> {
                ShareHiidoReport.shareClickFrom(3, 1)
            }
            else -> {
            }
        }
    }

    /**
     * Share type 0 switches the header to the dark style: black background, white title, white
     * close icon and no copy link button.
     */
    private fun setupHeader(view: View) {
        val cancel = view.findViewById<ImageView>(R.id.img_cancel)
        cancel.setOnClickListener { dismissAllowingStateLoss() }
        if (shareData?.type == 0) {
            view.setBackgroundResource(R.drawable.share_shape_black_top_rad16)
            view.findViewById<TextView>(R.id.share_title)?.setTextColor(AppContextHolder.getColor(R.color.white))
            view.findViewById<View>(R.id.copy_link)?.hide()
            cancel.setImageResource(R.drawable.ico_share_close_white)
        }
    }

    /**
     * Type 1 hides the in-app share section. Any other type, including missing share data, shows
     * it, builds its tabs and sends an analytics event.
     */
    private fun setupInnerShare(view: View) {
        if (shareData?.type == 1) {
            view.findViewById<View>(R.id.ll_inner_share).hide()
        } else {
            view.findViewById<View>(R.id.ll_inner_share).show()
            setupTabs(view)

            AxisServices.getService(IHiido::class.java)
                ?.sendEvent("40100", "0001", "")
        }
    }

    /**
     * Both tabs receive the same bundle, which holds the live room flag and the serialized share
     * data.
     */
    private fun setupTabs(view: View) {
        val info = ArrayList<TabInfo>()
        val bundle = Bundle()
        val afterFans = shareData?.isFromLiveRoom ?: false
        bundle.putBoolean(KEY_FROM_LIVE_ROOM, afterFans)
        bundle.putSerializable("key_share_data_bundle", shareData)

        info.add(
            TabInfo(
                title = getString(R.string.share_app_friends),
                titleSelectedColor = ContextCompat.getColor(requireContext(), R.color.white),
                titleUnselectedColor = ContextCompat.getColor(requireContext(), R.color.text_3_999999),
                tag = "AppFriendsFragment",
                cls = AppFriendsFragment::class.java,
                args = bundle
            )
        )

        info.add(
            TabInfo(
                title = getString(R.string.share_app_interactive),
                titleSelectedColor = ContextCompat.getColor(requireContext(), R.color.white),
                titleUnselectedColor = ContextCompat.getColor(requireContext(), R.color.text_3_999999),
                tag = "InteractiveFragment",
                cls = InteractiveFragment::class.java,
                args = bundle
            )
        )

        val adapter = TabPageAdapter(requireContext(), childFragmentManager, info)
        val vp = view.findViewById<RtlViewPager>(R.id.vp_share)
        val tl = view.findViewById<TransformerTabLayout>(R.id.tl_share)
        vp.adapter = adapter
        // A limit of 2 keeps both pages alive when switching between them.
        vp.offscreenPageLimit = 2
        tl.bindViewPagerAndTransformer(vp, info, null)
        // Selecting the second tab and then the first leaves the first tab selected and shown.
        tl.getTabAt(1)?.select()
        tl.getTabAt(0)?.select()
    }


    /**
     * From a live room, the dialog fills the screen height minus 45 dp; at density 3 on a 2400 px
     * screen that is 2400 - 135 = 2265 px. Otherwise it wraps its content, and both cases are
     * pinned to the bottom.
     */
    override fun onStart() {
        super.onStart()
        if (shareData?.isFromLiveRoom == true) {
            val metrics = Resources.getSystem().displayMetrics
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                (metrics.heightPixels - (45 * metrics.density).toInt())
            )
        } else {
            dialog?.window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Stores the options, the data and a weak reference to the callback; call it before show so
     * initViews sees the data.
     */
    fun setShareOptions(options: CivilizationHolder?, data: ShareData?, callback: OnResultCallBack<ShareProduct>?) {
        shareOption = options
        shareData = data
        callbackRef = WeakReference(callback)
    }

    override fun show(activity: FragmentActivity?) {
        super.show(activity)
    }

    companion object {
        /**
         * Bundle key under which each tab receives the live room flag.
         */
        const val KEY_FROM_LIVE_ROOM = "key_is_from_live_room"
    }

    /**
     * Dismisses the dialog and returns true so the back press counts as handled.
     */
    fun onBackPressed(): Boolean {
        dismiss()
        return true
    }
}
