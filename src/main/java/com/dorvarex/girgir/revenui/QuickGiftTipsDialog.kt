/*
 * Shows a confirmation prompt before a quick gift is sent. The prompt gets the activity-scoped
 * BlinddateViewModel and, through it, the IRevenue api. It observes two values from that api: the
 * quick gift's icon and whether this is the first send, which fill the view. Confirming calls
 * sendQuickGift(false), saves the "never notify" toggle under a per-user key and closes the
 * dialog. Cancel only closes it.
 */
package com.dorvarex.girgir.revenui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.jxinsurance.tcqianshou.R
import com.yy.mobile.framework.revenuesdk.gift.bean.GiftInfo
import kotlinx.android.synthetic.main.dialog_quick_gift_tips.*
import tv.athena.auth.api.AuthManager
import tv.athena.klog.api.Logger
import tv.athena.live.utils.DimensUtils
import tv.athena.util.pref.PreferenceHelper

class QuickGiftTipsDialog : BaseDialog() {

    private var viewModel: BlinddateViewModel? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh instance gets the rounded, title-less style; an instance restored from
        // saved state dismisses itself instead of showing again.
        if (savedInstanceState == null) {
            setStyle(STYLE_NO_TITLE, R.style.RoundRectDialogTheme)
        } else {
            dismissAllowingStateLoss()
        }
    }

    override fun getTagName(): String {
        return "QuickGiftTipsDialog"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_quick_gift_tips, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        // The cast requires the dialog's context to be a FragmentActivity, or it throws. Because
        // the view model is scoped to the activity, the dialog shares revenue state with the
        // screen that opened it.
        viewModel = ViewModelProviders.of(this.context as FragmentActivity)?.get(BlinddateViewModel::class.java)
        viewModel?.getApi(IRevenue::class.java)?.observeQuickGift(this@QuickGiftTipsDialog, object : Observer<GiftInfo?> {
            fun showGiftIcon(giftInfo: GiftInfo?) {
                if (giftInfo != null) {
                    // The icon URL is the prefix and the static icon path joined. A null gift
                    // leaves the image view as it was.
                    val url: String = giftInfo.urlPrefix + giftInfo.staticIcon
                    GlideUtils.loadImage(iv_gift, url, R.drawable.fu_gift_place_holder)
                }
            }

            override fun onChanged(giftInfo: GiftInfo?) {
                showGiftIcon(giftInfo)
            }

        })

        ll_confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                viewModel?.getApi(IRevenue::class.java)?.sendQuickGift(false)

                val preferenceHelper: PreferenceHelper? = PreferenceHelper.instance()
                // The "never notify" choice is stored per user
                preferenceHelper?.putBoolean("PREF_QUICK_GIFT_NOTIFY_${AuthManager.getUserId()}", view_never_notify.isSelected)
                dismiss()
            }

        })
        tv_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
               dismiss()
            }

        })

        // The toggle starts selected each time the dialog opens, so confirming without tapping it
        // stores true.
        view_never_notify.isSelected = true
        // Issues the count query; the text below is chosen from the first-send boolean the api
        // reports through its observer.
        viewModel?.getApi(IRevenue::class.java)?.querySendQuickGiftCount()

        viewModel?.getApi(IRevenue::class.java)?.let { revenue ->
            revenue.observerIsFirstSendQuickGift(this@QuickGiftTipsDialog,object :  Observer<Boolean> {
                fun showContentText(isFirst: Boolean) {
                    // True picks the first-time wording; false picks the repeat wording. The safe
                    // call skips the update if the view is gone.
                    if (isFirst) {
                        // 第一次
                        tv_content?.let { tvContent ->
                            tvContent.text = getString(R.string.quick_gift_tips_content_first)
                        }
                    } else {
                        // 不是第一次
                        tv_content?.let { tvContent ->
                            tvContent.text = getString(R.string.quick_gift_tips_content_again)
                        }
                    }
                }
                override fun onChanged(isFirst: Boolean) {
                    showContentText(isFirst)
                }

            })
        }

        Logger.i("QuickGiftTipsDialog", "isSelected:" + view_never_notify.isSelected)
        ll_never_notify.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Each tap flips the toggle; nothing is saved until confirm.
                view_never_notify.isSelected = !view_never_notify.isSelected
                Logger.i("QuickGiftTipsDialog", "isSelected:" + view_never_notify.isSelected)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onStart() {
        super.onStart()
        // Fixes the width at 312dp with height wrapping the content. The dialog's window is
        // available here.
        dialog?.window?.setLayout(DimensUtils.dp2px(312f), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog?.setCancelable(true)
        // The back key closes the dialog, but touches outside it do not.
        dialog?.setCanceledOnTouchOutside(false)
    }



    companion object{



    }
}
