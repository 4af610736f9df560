/*
 * Shows a free video voucher tips banner and fills in its texts once, during construction.
 * initView turns the voucher's remaining milliseconds into whole minutes and reads its texts from
 * FREE_VOUCHER_TIPS_CONFIG. It falls back to empty strings when the config or a field is missing.
 * The collapse button animates this whole view away through ViewAnimUtil. The texts are not
 * refreshed unless initView runs again.
 */
package com.dorvarex.girgir.im.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.log.LogFacade
import com.dorvarex.girgir.commonresource.util.FreeVideoVoucherManager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.config.FreeVoucherTipsConfig
import com.dorvarex.girgir.im.util.ViewAnimUtil

class ChatFreeVideoTipsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.im_layout_free_video_tips, this, true)
        initView()

    }


    fun initView() {
        val config = AppConfigV2.getValue(AppConfigKey.FREE_VOUCHER_TIPS_CONFIG, FreeVoucherTipsConfig::class.java)
        val expireTime = FreeVideoVoucherManager.getRemainingMillis()
        // Integer division drops the remainder: 150000 ms gives 2 minutes, and 59999 ms gives 0.
        var shouldShowTime = expireTime/1000/60

        // 6000000 ms is 100 minutes, which shows as "99+"; 99 minutes still shows "99".
        val tv = if (shouldShowTime>99){
            "99+"
        }else
            "$shouldShowTime"


        // The minute unit is appended to either form, e.g. "99+" plus the unit.
        findViewById<TextView?>(R.id.tv_duration)?.text = "${tv}分钟"
        findViewById<TextView?>(R.id.tv_tips)?.text = config?.tips?.toString() ?: ""
        findViewById<TextView?>(R.id.tv_1)?.text = config?.durationPrefix?.toString() ?: ""
        findViewById<TextView?>(R.id.tv_3)?.text = config?.durationSuffix?.toString() ?: ""
        // The collapse handler is attached only if the layout contains this FrameLayout.
        findViewById<FrameLayout?>(R.id.imgCollapse)?.let {
            it.onClick {
                LogFacade.info("ChatFreeVideoTipsView", "imgCollapse")
                ViewAnimUtil.collapse(this@ChatFreeVideoTipsView)
            }
        }
    }
}
