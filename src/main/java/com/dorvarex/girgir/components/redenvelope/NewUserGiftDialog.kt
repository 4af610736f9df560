/*
 * Shows a dialog offering a new user's reward, filling up to two award slots from the bound gift
 * and either counting down to the unlock time or showing where the rewards can be found.
 * `bindGift` must run before the view is created, because `onViewCreated` reads the stored gift to
 * build the whole layout. Pressing the operate button requests the reward through
 * `RedEnvelopeModel`, maps the result code to a toast and then dismisses. `onDismiss` reports an
 * analytics event unless a receive was attempted, then runs the dismiss callback. `onDestroy`
 * stops the countdown and hides any loading indicator.
 */
package com.dorvarex.girgir.components.redenvelope

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.girgir.proto.nano.FindYouMission
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.TimeFormatter
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.jxinsurance.tcqianshou.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class NewUserGiftDialog : BaseDialog() {

    private var gift: FindYouMission.NewUserGift? = null

    private var disposable: Disposable? = null

    /**
     * Invoked only when the receive request returns code 0; it can be read from outside but only
     * set through `bindGift`.
     */
    var receiveCallback: (() -> Unit)? = null
        private set

    private var dismissCallback: (() -> Unit)? = null

    /**
     * Set the moment the button is pressed, before the request's result is known, so `onDismiss`
     * skips the not-received event even if the request then fails.
     */
    private var received = false

    val TAG = "NewUserGiftDialog"

    /**
     * Returns the same instance so binding can be chained with showing the dialog.
     */
    fun bindGift(gift: FindYouMission.NewUserGift?, recieveCallback: (() -> Unit), dismissCallback: (() -> Unit)): NewUserGiftDialog {
        this.gift = gift
        this.receiveCallback = recieveCallback
        this.dismissCallback = dismissCallback
        return this
    }


    override fun getTagName(): String {
        return TAG
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NO_TITLE, R.style.transparentDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_new_user_gift, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gift?.run {
            if (this.awardInfos != null && this.awardInfos.isEmpty()) return@run

            // Only indices 0 and 1 have slots (gift, then medal); any further awards are ignored.
            for (i in awardInfos!!.indices) {
                when (i) {
                    0 -> {
                        val ivGift = requireView().findViewById<ImageView>(R.id.iv_gift)
                        GlideUtils.loadImage(ivGift, awardInfos[i].iconUrl)
                        val tvGift = requireView().findViewById<TextView>(R.id.tv_gift)
                        tvGift.text = awardInfos[i].name
                    }
                    1 -> {
                        val ivMedal = requireView().findViewById<ImageView>(R.id.iv_medal)
                        GlideUtils.loadImage(ivMedal, awardInfos[i].iconUrl)
                        val tvMedal = requireView().findViewById<TextView>(R.id.tv_medal)
                        tvMedal.text = awardInfos[i].name
                    }
                }
            }
            // seconds left until the gift can be received
            var remainTime = ((awardTime - Axis.getService(IUserService::class.java)!!.getNowTime()) / 1000)
            // The countdown branch applies only while `status` is 0 and at least one whole second
            // remains; every other case falls to the ready-to-receive layout.
            if (status == 0 && remainTime > 0) {
                Axis.getService(IHiido::class.java)?.sendEvent("20701", "0023", "1", "1")
                val tvRemainTime = requireView().findViewById<TextView>(R.id.tv_remain_time)
                tvRemainTime.visibility = View.VISIBLE

                val ivBtnReceive = requireView().findViewById<TextView>(R.id.tv_operate)
                // Keeps the button disabled and dimmed until the countdown's completion handler
                // re-enables it.
                ivBtnReceive.isEnabled = false
                ivBtnReceive.alpha = 0.5f

                val spanStr = SpannableString(getString(R.string.stay_access,
                        stayTime))
                // The highlight covers the first place where `stayTime`'s digits appear in the
                // formatted text.
                val index = spanStr.toString().indexOf(stayTime.toString())
                spanStr.setSpan(ForegroundColorSpan(Color.parseColor("#FF5A49")), index, index + stayTime.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanStr.setSpan(StyleSpan(Typeface.BOLD), index, index + stayTime.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val tvTips = requireView().findViewById<TextView>(R.id.tv_tips)
                tvTips.text = spanStr

                // `interval(0, 1)` emits 0, 1, 2… starting at once, and `take(remainTime)` stops
                // after that many ticks; with 65 the label counts from 65 down to 1 and completion
                // runs right after the tick at 64 s.
                disposable = Observable.interval(0, 1, TimeUnit.SECONDS).take(remainTime).observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // `remainTime - it` is the number of seconds still left on this tick,
                            // formatted between a fixed prefix and suffix.
                            tvRemainTime.text = "剩余" + TimeFormatter.formatDuration((remainTime - it).toInt()) + "解锁"
                        }, {
                            Logger.error(TAG, "enableDisposable$it")
                        }, {
                            // Completion re-enables and undims the button and hides the countdown
                            // label.
                            ivBtnReceive.isEnabled = true
                            ivBtnReceive.alpha = 1f
                            tvRemainTime.visibility = View.GONE
                        })
            } else {
                Axis.getService(IHiido::class.java)?.sendEvent("20701", "0023", "2", "1")

                val ivBtnReceive = requireView().findViewById<TextView>(R.id.tv_operate)
                ivBtnReceive.isEnabled = true
                ivBtnReceive.alpha = 1f

                val spanStr = SpannableStringBuilder("礼物可在 礼物栏-包裹 中查看，勋章可在 我的道具 中查看哦~")
                // The offsets 6 and 4 below are the character lengths of the two highlighted
                // phrases, so each span covers exactly its phrase.
                spanStr.setSpan(
                        ForegroundColorSpan(Color.parseColor("#666666")),
                        spanStr.indexOf("礼物栏-包裹"),
                        spanStr.indexOf("礼物栏-包裹") + 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                spanStr.setSpan(
                        StyleSpan(Typeface.BOLD),
                        spanStr.indexOf("礼物栏-包裹"),
                        spanStr.indexOf("礼物栏-包裹") + 6,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                spanStr.setSpan(
                        ForegroundColorSpan(Color.parseColor("#666666")),
                        spanStr.indexOf("我的道具"),
                        spanStr.indexOf("我的道具") + 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spanStr.setSpan(
                        StyleSpan(Typeface.BOLD),
                        spanStr.indexOf("我的道具"),
                        spanStr.indexOf("我的道具") + 4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                val tvTips = requireView().findViewById<TextView>(R.id.tv_tips)
                tvTips.text = spanStr
            }

            val ivBtnReceive = requireView().findViewById<TextView>(R.id.tv_operate)
            ivBtnReceive?.setOnClickListener {
                // A loading indicator stays up until the request's callback runs or the dialog is
                // destroyed.
                LoadingDialogUtils.showLoading(context)
                received = true
                Axis.getService(IHiido::class.java)?.sendEvent("20701", "0024", "1", "1")
                RedEnvelopeModel.receiveNewUserGift {
                    // The result can arrive after the dialog has left its host; returning early
                    // avoids `getString` and dismissal on a detached fragment.
                    if (!isAdded) {
                        return@receiveNewUserGift
                    }
                    LoadingDialogUtils.hideLoading(context)
                    if (it == 0) {
                        receiveCallback?.invoke()
                        ToastUtil2.show(getString(R.string.receive_success))
                    } else if (it == 2038) {
                        ToastUtil2.show(getString(R.string.over_stay_access_time))
                    } else if (it == 2039) {
                        ToastUtil2.show(getString(R.string.access_time_not_up))
                    } else {
                        ToastUtil2.show(getString(R.string.receive_error_with_code))
                    }
                    // The dialog closes after every result, success or not.
                    dismissAllowingStateLoss()
                }

            }
        }

        // Closing without receiving leaves `received` false, so `onDismiss` sends the not-received
        // event.
        requireView().findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!received) {
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0024", "2", "1")
        }
        // Runs on every dismissal, including after a successful receive, so the caller may get
        // both callbacks.
        dismissCallback?.invoke()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops the countdown so its handlers no longer update this dialog's views after
        // it is destroyed.
        disposable?.dispose()
        LoadingDialogUtils.hideLoading(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
