/*
 * Shows the dialog offered on leaving a live room, with options to share the room, leave it,
 * minimize it or claim a new-user gift. Call withGift before the view is created, because
 * onViewCreated reads the gift, callback and shareOnly values it stores. onViewCreated fills the
 * gift area, starts a per-second countdown when the gift is not ready yet, and wires a click
 * handler for each option. Most handlers set shared, so onDismiss sends its fallback statistics
 * event only when the dialog closes without one of those choices. onDestroy disposes the countdown
 * and closes any loading indicator.
 */
package com.dorvarex.girgir.video.living.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.girgir.proto.nano.FindYouMission
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.components.redenvelope.RedEnvelopeManager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.TimeFormatter
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.share.api.ShareDataBean
import com.dorvarex.girgir.video.living.link.ILink
import com.jxinsurance.tcqianshou.R
import shareurl.ShareUrlUtil
import com.yy.liveplatform.proto.nano.LpfLiveinfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger

class BackCheckDialog : BaseDialog() {
    /**
     * Holds the countdown subscription, which is only created when the gift still has whole
     * seconds left; onDestroy disposes it.
     */
    private var disposable: Disposable? = null
    /**
     * Invoked only after a gift claim returns code 0; outside code can set it only through
     * withGift.
     */
    var callback: (() -> Unit)? = null
        private set
    /**
     * Set to true by the gift, share, leave and minimize handlers but not by the backdrop tap, so
     * onDismiss can tell a plain dismissal from a chosen action.
     */
    private var shared: Boolean = false
    /**
     * When true, the share row is hidden and the gift branch is skipped entirely, even if a gift
     * was passed.
     */
    private var shareOnly: Boolean = false
    private var newUserGift: FindYouMission.NewUserGift? = null

    val TAG = "DiversionDialog"

    override fun getTagName(): String = TAG

    /**
     * Returns this so the call can be chained before showing the dialog. The values live only in
     * fields, not in fragment arguments, so a recreated fragment starts with the defaults.
     */
    fun withGift(gift: FindYouMission.NewUserGift?, callback: (() -> Unit)?, shareOnly: Boolean = false): BackCheckDialog {
        this.newUserGift = gift
        this.callback = callback
        this.shareOnly = shareOnly
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle( DialogFragment.STYLE_NO_TITLE, 2131755249)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(2131427411, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this dialog reads the same BlinddateViewModel instance the
        // room screen uses.
        val viewModel = ViewModelProviders.of(requireActivity())[BlinddateViewModel::class.java]

        if (shareOnly) {
            view.findViewById<LinearLayout>(R.id.ll_share).visibility = View.GONE
        } else {
            // awardTime and getNowTime() are both in milliseconds, so their difference divided by
            // 1000 gives seconds. For example, 90,500 ms ahead gives remian = 90, and 800 ms ahead
            // truncates to 0, which enables the button at once.
            var awardTime: Long = 0L
            newUserGift?.let {
                // An empty award list ends the setup here
                if(it.awardInfos?.isEmpty() == true) return@let
                view.findViewById<RelativeLayout>(R.id.rl_new_user_gift).visibility = View.VISIBLE
                // Only the first two awards are shown: index 0 fills the gift slot and index 1
                // fills the medal slot. Any further entries are ignored.
                it.awardInfos.forEachIndexed { index, item ->
                    if (index == 0) {
                        GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.iv_gift), it.awardInfos[index].iconUrl)
                        requireView().findViewById<TextView>(R.id.tv_gift).text = it.awardInfos[index].name
                    } else if (index == 1) {
                        GlideUtils.loadImage(requireView().findViewById<ImageView>(R.id.iv_medal), it.awardInfos[index].iconUrl)
                        requireView().findViewById<TextView>(R.id.tv_medal).text = it.awardInfos[index].name
                    }
                }
                awardTime = it.awardTime

                // Seconds left until the gift can be received
                val remian = (awardTime - Axis.getService(IUserService::class.java)!!.getNowTime()) / 1000
                val sp = SpannableStringBuilder("奖励可在 礼物栏-包裹 / 我的道具 中查看哦~")
                val span = ForegroundColorSpan(Color.parseColor("#666666"))
                // indexOf finds where each highlighted phrase starts. The span ends, index+6 and
                // index+4, match the character lengths of the two phrases, so editing the text
                // requires changing these offsets too.
                var index = sp.indexOf("礼物栏-包裹")
                sp.setSpan(span, index, index+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(StyleSpan(Typeface.BOLD), index, index+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                index = sp.indexOf("我的道具")
                sp.setSpan(ForegroundColorSpan(Color.parseColor("#666666")), index, index+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                sp.setSpan(StyleSpan(Typeface.BOLD), index, index+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                requireView().findViewById<TextView>(R.id.tv_tips).text = sp

                // The button is usable at once when status is non-zero or no whole second remains.
                // Otherwise it stays disabled and half transparent until the countdown completes.
                // The third statistics argument records which of the two states was shown.
                if (it.status != 0 || remian <= 0){
                    Axis.getService(IHiido::class.java)?.sendEvent("20701", "0023", "2", "2")
                    requireView().findViewById<TextView>(R.id.tv_receive_gift).isEnabled = true
                    requireView().findViewById<TextView>(R.id.tv_receive_gift).alpha = 1f
                    requireView().findViewById<TextView>(R.id.tv_receive_gift).text = "领取奖励"
                    requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                } else {
                    Axis.getService(IHiido::class.java)?.sendEvent("20701", "0023", "1", "2")
                    requireView().findViewById<TextView>(R.id.tv_receive_gift).isEnabled = false
                    requireView().findViewById<TextView>(R.id.tv_receive_gift).alpha = 0.5f
                    requireView().findViewById<TextView>(R.id.tv_receive_gift).text = "再等等，奖励马上来了~"

                    // Count down once per second, then enable the receive button
                    disposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .take(remian)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // it counts up from 0, so remian - it gives the seconds still shown to
                            // the user.
                            val time = TimeFormatter.formatSeconds((remian - it).toInt())
                            with(SpannableString("还剩${time}即可解锁萌新礼包哦~")){
                                val index = indexOf(time)
                                setSpan(ForegroundColorSpan(Color.parseColor("#FF5A49")), index, index+time.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                requireView().findViewById<TextView>(R.id.tv_title).text = this
                            }
                        }, {
                            Logger.error(TAG, "enableDisposable$it")
                        }, {
                            requireView().findViewById<TextView>(R.id.tv_receive_gift).isEnabled = true
                            requireView().findViewById<TextView>(R.id.tv_receive_gift).alpha = 1f
                            requireView().findViewById<TextView>(R.id.tv_receive_gift).text = "领取奖励"
                            requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                        })
                }

                // A tap shows a loading indicator, marks shared, and requests the gift. The result
                // is dropped if the fragment is no longer added. Otherwise the indicator is
                // closed, a toast is chosen by code, and the dialog dismisses itself.
                view.findViewById<TextView>(R.id.tv_receive_gift)?.let {
                    it.setOnClickListener {
                        LoadingDialogUtils.showLoading(context)
                        shared = true
                        Axis.getService(IHiido::class.java)?.sendEvent("20701", "0024", "1", "2")
                        RedEnvelopeManager.receiveNewUserGift { code ->
                            if(!isAdded) return@receiveNewUserGift

                            LoadingDialogUtils.dismissLoading(context)

                            // Only code 0 runs callback. Two specific codes get their own
                            // messages, and every other code falls through to a generic message.
                            if (code == 0) {
                                callback?.invoke()
                                ToastUtil2.show(getString(2131690782))
                            }else if (code == 2038) {
                                ToastUtil2.show(getString(2131690781))
                            }else if (code == 2039) {
                                ToastUtil2.show(getString(2131690779))
                            }else {
                                ToastUtil2.show(getString(2131690780))
                            }
                            dismissAllowingStateLoss()
                        }
                    }
                }
            }
        }

        // With no SHARE_DATA config nothing is shared, but the dialog still dismisses. Missing
        // room data falls back to an empty nickname, a default ChannelLiveInfo and seat type 0.
        // The share title comes from multilaunage keyed by defaultcountry, or is empty when that
        // key is absent.
        view.findViewById<LinearLayout>(R.id.ll_share)?.setOnClickListener {
            shared = true
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0021", "1")
            AppConfigV2.getConfig(AppConfigKey.SHARE_DATA, ShareDataBean::class.java)?.let { bean ->
                val userName = viewModel.getApi(ILiveMidPlatform::class.java)?.watchApi?.liveRoomInfo?.owUser?.nickName?:""
                val channelInfo = viewModel.getApi(ILiveMidPlatform::class.java)?.watchApi?.liveRoomInfo?.channelInfo?: LpfLiveinfo.ChannelLiveInfo()
                val seatTypeData = viewModel.getApi(ILink::class.java)?.seatTypeData?.value?:0
                Axis.getService(IBlinddate::class.java)?.let { blinddate ->
                    blinddate.showShareDialog(requireActivity(),
                        ShareUrlUtil().buildShareUrl(bean.sharelinkurl, seatTypeData,viewModel.id, channelInfo.uploadCoverUrl, channelInfo.title),
                        bean.multilaunage[bean.defaultcountry]?:"",
                        channelInfo.uploadCoverUrl,"",0,
                        String.format(getString(R.string.share_description_content), userName),
                        ShareUrlUtil().buildShareParams(seatTypeData, viewModel.id, false)
                    )
                }
            }
            dismissAllowingStateLoss()
        }

        view.findViewById<LinearLayout>(R.id.ll_leave)?.setOnClickListener {
            shared = true
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0021", "2")
            val watchApi = viewModel.getApi(ILiveMidPlatform::class.java)?.watchApi
            // While linked on mic, the user must confirm first, and the exit steps run only from
            // onConfirm. Both paths tear down the broadcast view, then the video area, then exit
            // the room, and only then finish the activity.
            if(viewModel.isLinkedMic()) {
                // Pick the hint by whether other seats are still live
                CommonDialog.Builder().content(if ((watchApi?.micInfos?.filter { it.value.liveStatus != 0 && it.key != 1 }?.size ?: 0) == 0) getString(2131690450) else getString(R.string.live_end_tips2))
                    .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            viewModel.getApi(ILiveMidPlatform::class.java)?.broadcastApi?.destroyBroadcastView()
                            viewModel.getApi(ILiveMidPlatform::class.java)?.videoAreaComponentApi?.destroyView()
                            LiveExitHelper.instance.exitRoom()
                            activity?.finish()
                        }
                    }).build().show(activity)
            } else {
                viewModel.getApi(ILiveMidPlatform::class.java)?.broadcastApi?.destroyBroadcastView()
                viewModel.getApi(ILiveMidPlatform::class.java)?.videoAreaComponentApi?.destroyView()
                LiveExitHelper.instance.exitRoom()
                activity?.finish()
            }

        }

        // minimizeLivingRoom is called before the activity finishes, so the room is minimized
        // rather than exited.
        view.findViewById<LinearLayout>(R.id.ll_minimize)?.setOnClickListener {
            shared = true
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0021", "3")
            viewModel.minimizeLivingRoom()
            activity?.finish()
        }

        // A tap on the root backdrop only dismisses and leaves shared false, so onDismiss still
        // sends its fallback event.
        view.findViewById<RelativeLayout>(R.id.rl_root)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Sent only when no option handler ran before the dialog closed.
        if(!shared) {
            Axis.getService(IHiido::class.java)?.sendEvent("20701", "0024", "2", "2")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer updates views after the fragment is gone. The
        // loading indicator is also closed in case a gift request was still pending.
        disposable?.dispose()
        LoadingDialogUtils.dismissLoading(context)
    }
}
