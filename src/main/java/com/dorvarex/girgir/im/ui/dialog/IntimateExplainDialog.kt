/*
 * Shows a centered dialog that explains the intimacy between the current user and a chat partner:
 * both avatars, the formatted intimacy value and text taken from app config. setIntimateData must
 * be called before the view is created, because onViewCreated reads the three fields it sets;
 * these values are kept only in fields, not in arguments. Most of the content is bound only when
 * the current user's info is available. The "miss you" button sends a request through
 * ChatRepository and shows the message it returns as a toast. The help tips toggle when the help
 * icon is tapped, and a preference flag controls their first showing.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.axis.AxisCenter
import com.dorvarex.girgir.commonresource.util.IntimacyFormatter
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtils
import com.dorvarex.girgir.framework.util.FontUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.im.config.IntimateConfig
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.profile.api.IUserService
import com.jxinsurance.tcqianshou.R
import tv.athena.live.utils.DimensUtils

class IntimateExplainDialog : BaseDialog() {
    override fun getTagName() = "UnblockVideoChatDialog"

    /**
     * These defaults of 0 and an empty URL are what the dialog shows if setIntimateData was never
     * called.
     */
    private var intimateValue: Long = 0
    private var targetAvatarUrl: String = ""
    private var targetUid: Long = 0

    /**
     * Lets callers read back the partner uid that was passed to setIntimateData.
     */
    fun getTargetUid(): Long {
        return targetUid
    }

    /**
     * Returns this so that it chains after the constructor before the dialog is shown.
     */
    fun setIntimateData(intimateValue: Long, targetAvatarUrl: String, targetUid: Long): IntimateExplainDialog {
        this.intimateValue = intimateValue
        this.targetAvatarUrl = targetAvatarUrl
        this.targetUid = targetUid
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before the dialog window is built.
        setStyle(STYLE_NO_TITLE, 2131755249)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131427428, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The size is set in onStart, once the dialog window exists: 360dp wide, with the height
        // wrapping the content.
        dialog?.window?.setLayout(DimensUtils.dp2px(360f), ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without the user service or a current user, this whole block is skipped: avatars, value,
        // texts and the miss-you button stay unbound, and only tv_operate works.
        AxisCenter.getService(IUserService::class.java)?.getCurrentUserInfo()?.let {
            GlideUtils.load(view.findViewById<CircleImageView>(R.id.civ_self), it.avatarUrl)
            GlideUtils.load(view.findViewById<CircleImageView>(R.id.civ_target), targetAvatarUrl)

            view.findViewById<TextView>(R.id.tv_intimate_value)?.typeface = FontUtil.getTypeface("DINCond-Black.otf")
            view.findViewById<TextView>(R.id.tv_intimate_temp)?.typeface = FontUtil.getTypeface("DINCond-Black.otf")
            view.findViewById<TextView>(R.id.tv_intimate_value)?.text = IntimacyFormatter.format(intimateValue)

            // If the intimacy config is missing, the content and help texts stay unset, the help
            // icon does nothing and the heart image keeps its layout default.
            AppConfigV2.get(AppConfigKey.INTIMACY, IntimateConfig::class.java)?.let { config ->
                view.findViewById<TextView>(R.id.tv_content)?.text = config.intimacyContent
                view.findViewById<TextView>(R.id.tv_help_tips).text = config.missYouHelpTips

                // A positive value selects the value area and picks the other heart image; 0 or a
                // negative value, for example 0, leaves it unselected.
                view.findViewById<RelativeLayout>(R.id.ll_intimate_value).isSelected = intimateValue > 0
                view.findViewById<ImageView>(R.id.iv_haart_beat).setImageResource(
                    if (intimateValue > 0) 2131165493 else 2131165492
                )
                // Each tap flips the tips between VISIBLE and GONE.
                view.findViewById<ImageView>(R.id.iv_help).setOnClickListener {
                    view.findViewById<TextView>(R.id.tv_help_tips).visibility =
                        if (view.findViewById<TextView>(R.id.tv_help_tips).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                }
            }

            view.findViewById<TextView>(R.id.tv_miss_you).setOnClickListener {
                // The message is shown whether or not the request succeeded. The isAdded check
                // keeps the view from being touched after the dialog has been detached.
                ChatRepository.missYouClick(targetUid) { success, msg ->
                    ToastUtil2.show(msg)
                    if (isAdded) {
                        view.findViewById<TextView>(R.id.tv_help_tips).visibility = View.GONE
                    }
                }
            }

            // The help tips show up by themselves only the first time
            if (!com.dorvarex.girgir.framework.util.PreferenceHelper.getInstance()!!.getBoolean("isMissYouHelpTipsShown", false)) {
                // The flag is written before the tips are shown, so they appear automatically only
                // once, even if the dialog is closed at once.
                com.dorvarex.girgir.framework.util.PreferenceHelper.getInstance()!!.putBoolean("isMissYouHelpTipsShown", true)
                view.findViewById<TextView>(R.id.tv_help_tips).visibility = View.VISIBLE
            }
        }


        // dismissAllowingStateLoss lets this button close the dialog even after the host's state
        // has been saved.
        view.findViewById<TextView>(R.id.tv_operate).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
