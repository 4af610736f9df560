/*
 * Full-screen, top-aligned queue dialog that hosts a video-match notification and can be left only
 * through its callbacks. onViewCreated wires a VideoMatchFetcher into the NotifyViewHolder root.
 * Its close callback discards the match. Its pick callback runs a risk check on the first five
 * picks and then enters video-match pickup. Both callbacks end in safeDismiss. Back key, outside
 * touches and swipes are blocked, and tapping the content shakes it instead. Show and dismiss
 * listeners are called from onStart and onDismiss and released in onDestroy.
 */
package com.dorvarex.girgir.home.quick.dialog

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import axis.ServiceHub
import log.LogUtil
import auth.UserSession
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.quick.repo.IVQuickMatchFemaleRepo
import com.dorvarex.girgir.login.ILoginService
import com.norvino.notify.NotifyViewHolder
import com.norvino.queue.queue.VDialog

class VMPopWindow: VDialog() {
    private val logTag = "StrongPopWindow"

    private var onShowListener: DialogInterface.OnShowListener? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_TransparentStatusBar)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_layout_float_strong_pop_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The theme draws under the status bar, so the content is pushed down by the status bar
        // height.
        requireView().findViewById<NotifyViewHolder>(R.id.nv_content).setPadding(
            0, ScreenUtils.getStatusBarHeightFromContext(AppManager.getAppContext()),0,0
        )

        // The inflated root itself must be a NotifyViewHolder; this cast sits outside addChild's
        // try block.
        addChild(view as NotifyViewHolder)

        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        // 屏蔽返回键
        dialog?.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        requireView().findViewById<NotifyViewHolder>(R.id.nv_content).setEnableSwipe(false)
        requireView().findViewById<NotifyViewHolder>(R.id.nv_content).setOnClickListener { shakeContent(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        onShowListener = null
        onDismissListener = null
    }

    override fun onDetach() {
        super.onDetach()
        cancelAnimation()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    /**
     * Runs on every start, so the layout is re-applied and the show listener can fire more than
     * once for one dialog.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.let {
            it.attributes?.let { lp ->
                lp.gravity = Gravity.TOP
                dialog?.window?.attributes = lp
            }
        }
        onShowListener?.onShow(dialog)
    }

    fun setOnShowListener(listener: DialogInterface.OnShowListener?) {
        onShowListener = listener
    }

    private fun addChild(contentView: NotifyViewHolder) {
        try {
            val contentFetcher = VideoMatchFetcher(arguments, {
                ServiceHub.AxisServices.getService(IVQuickMatchFemaleRepo::class.java)?.discardMatch()
                safeDismiss()
            }) {
                // retryCount belongs to this instance: picks one to five trigger the risk check,
                // and later picks go straight to pickup.
                if (retryCount < 5) {
                    retryCount++
                    ServiceHub.AxisServices.getService(ILoginService::class.java)?.doRiskCheckHf(
                        UserSession.currUid(), "quickmatch", true
                    )
                }
                // Falls back to 0 when arguments are null or hold no inviteId.
                val inviteId= arguments?.getInt("inviteId",0)?:0
                ServiceHub.AxisServices.getService(IHomeService::class.java)?.tryEnterVideoMatchPickup(
                    true,inviteId)
                safeDismiss()
            }
            // A fragment with the same tag may already be attached; it is removed synchronously so
            // offerData starts from an empty slot.
            childFragmentManager.findFragmentByTag(contentFetcher.fragmentTag())?.apply {
                childFragmentManager.beginTransaction().remove(this).commitNow()
            }
            contentView.offerData(childFragmentManager, contentFetcher) { safeDismiss() }
        } catch (e:Throwable) {
            LogUtil.LogFacade.errorMessage(logTag, "addChild failed:$e")
        }

    }
    //tap重试次数
    private var retryCount = 0
    private var animatorSet: AnimatorSet? = null
    /**
     * Set before the remove transaction and never reset, so repeated callbacks dismiss only once;
     * if the transaction throws, later calls still return early.
     */
    private var dismissing = false

    /**
     * Listeners are dropped first, then end() jumps to the final keyframe, translationX 0, leaving
     * the view at rest.
     */
    private fun cancelAnimation() {
        animatorSet?.removeAllListeners()
        animatorSet?.end()
    }

    private fun shakeContent(targetView: View?) {
        if (targetView != null) {
            cancelAnimation()
            playShakeAnimation(targetView)
        }
    }

    private fun playShakeAnimation(targetView: View) {
        // Each 80 ms cycle swings -15, 0, 15, 0 pixels; repeatCount 4 gives five cycles, about 400
        // ms. The set's BounceInterpolator applies to this child animator.
        val animator = ObjectAnimator.ofFloat(targetView, "translationX", -15f, 0f, 15f, 0f)
        animator.duration = 80L
        animator.repeatCount = 4
        animatorSet = AnimatorSet().apply {
            interpolator = BounceInterpolator()
        }
        animatorSet?.playTogether(animator)
        animatorSet?.start()
    }

    private fun safeDismiss(){
        try {
            if(dismissing)return
            dismissing = true
            // Removes this fragment through the activity's manager, and allowing state loss lets
            // this run even after state is saved. requireActivity throws when the fragment is
            // detached, and the catch logs that.
            requireActivity().supportFragmentManager.beginTransaction().remove(this).commitNowAllowingStateLoss()
        } catch (ex: java.lang.Exception) {
            LogUtil.LogFacade.errorWithCause(logTag, "safeDismiss", ex)
        }
    }

}
