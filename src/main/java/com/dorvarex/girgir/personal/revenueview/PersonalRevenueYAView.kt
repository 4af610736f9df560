/*
 * Builds the personal-center panel that shows the wallet balance, the accumulated income and a VIP
 * entry, and sends taps to the wallet or VIP screens. The init block inflates the layout, sets the
 * number fonts and wires the click handlers. After that, the host pushes data in through the
 * IPersonalRevenueView methods. Whether the income tip is shown depends on the visibility of the
 * income entrance. updateUserInfo sets that visibility, so it should run before upDataAccount if
 * the tip is to match the current entrance state.
 */
package com.dorvarex.girgir.personal.revenueview

import account.GetUserAccountResponse
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import auth.UserSession
import axis.ServiceManager
import vip.buildVipParams
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.commonresource.util.MoneyUtils
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.clickWithTrigger
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.viewmodel.PersonalViewModel
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService.FromType
import com.dorvarex.girgir.teenager.api.ITeenagerService
import log.LogUtil
import tv.athena.util.NetworkUtils
import tv.athena.util.toast.ToastUtil

/**
 *	<pre>
 *	Desc : 个人中心充值、魅力值、vip模块view
 *	</pre>
 */
class PersonalRevenueYAView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null)
    : FrameLayout(context, attr),IPersonalRevenueView{

    init {
        // The layout is attached to this view, so every later findViewById call finds its children
        // directly.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_revenue_ya, this, true)

        findViewById<TextView>(R.id.tv_revenue_charge).typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.tv_revenue_income).typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")

        findViewById<RelativeLayout>(R.id.ll_charge).clickWithTrigger {
            // The charge tile opens the wallet with index 0, and the income tile below opens it
            // with index 1.
            ServiceManager.getService(IPayUIService::class.java)?.toWallActivity(context, 0)
        }

        findViewById<RelativeLayout>(R.id.ll_income).clickWithTrigger {
            ServiceManager.getService(IPayUIService::class.java)?.toWallActivity(context, 1)
        }

        findViewById<ConstraintLayout>(R.id.fl_vip).clickWithTrigger{
            //未成年用户禁止弹vip弹窗
            val teenagerService = ServiceManager.getService(ITeenagerService::class.java)
            // If the teenager service is missing, the check passes and the VIP page can still
            // open.
            if (teenagerService!=null && teenagerService.isTeenagerMode()){
                ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                return@clickWithTrigger
            }

            ServiceManager.getService(IHiido::class.java)?.sendEvent("20201", "0001","8")
            openVipPage()
        }
    }

    /**
     * Takes the first account of each type from the list. An account that is absent stays null and
     * later counts as zero.
     */
    override fun upDataAccount(response: GetUserAccountResponse) {
        val chargeAccount =
            response.accountList.find { it.type == 58 }
        val revenueAccount =
            response.accountList.find { it.type == 81 }
        val incomeAccount =
            response.accountList.find { it.type == 59 }
        val accountSummary =
            PersonalViewModel.AccountSummary(chargeAccount, revenueAccount, incomeAccount, response.timestamp)


        // Adds endTime minus startTime of the charge account to that of the revenue account. For
        // example, differences of 300 and 50 give 350, which is then formatted as coins. Either
        // account missing adds 0.
        val chargeRevenue: Long =
            (accountSummary.getChargeAccount()?.let {
                it.endTime - it.startTime
            } ?: 0L) + (accountSummary.getRevenueAccount()?.let {
                it.endTime - it.startTime
            } ?: 0L)

        findViewById<TextView>(R.id.tv_revenue_charge).text = MoneyUtils.formatCoin(chargeRevenue)
        findViewById<TextView>(R.id.tv_charge).text=ResourceUtil.getString(R.string.me_revenue_charge)


        //累计收益
        findViewById<TextView>(R.id.tv_revenue_income).text = accountSummary.getIncomeAccount()?.let {
            // Divides the income difference by 1000f before formatting it, so 2500 becomes 2.5.
            // With no income account the text is "0".
            MoneyUtils.formatSeconds((it.endTime - it.startTime) / 1000f)
        } ?: "0"

        // 魅力值收益已超出魅力值购买
        findViewById<TextView>(R.id.tv_income_tips).visibility = if (accountSummary.getIncomeAccount()?.let {
                    // The tip is shown only when isExceeded returns true and the income entrance
                    // is visible. A null income account yields null, which is not true, so the tip
                    // is hidden.
                    MoneyUtils.isExceeded(
                        it.endTime.minus(it.startTime),
                        accountSummary.getTime()
                    )
                } == true
            && findViewById<RelativeLayout>(R.id.ll_income).visibility == View.VISIBLE) View.VISIBLE else View.GONE
    }

    override fun upDataVip(notice: GirgirVip.UserVipClientNotice) {
        // Empty or null notice text leaves the previously shown text unchanged, and the same
        // applies to the button text.
        if (!TextUtils.isEmpty(notice.noticeText)) {
            findViewById<TextView>(R.id.tv_vip_tips)?.text= Html.fromHtml(notice.noticeText)
        }
        if (!TextUtils.isEmpty(notice.buttonText)) {
            findViewById<TextView>(R.id.btn_vip)?.text= notice.buttonText
        }
    }

    fun openVipPage() {
        // Runs three checks in order: network, then login, then the top activity. The first one
        // that fails stops the flow. If no undestroyed activity is found, nothing happens and no
        // message appears.
        val context = context
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (!UserSession.isLogin()) {
            ServiceManager.getService(ILoginService::class.java)
                ?.login(context)
            return
        }
        AppManager.getNotDestroyedTopFragmentActivity()?.let {
            ServiceManager.getService(IVipUIService::class.java)?.showVipPage(
                it,
                FromType.TYPE_PERSONAL, buildVipParams(UserVipLevel.SENIOR)
            )
        }
    }

    /**
     * 更新收益入口UI
     */
    fun updateIncomeEntrance(gender: GirgirUser.UserInfo) {
        // Gender 1 and gender 0 each read their own config key, and the entrance is shown only
        // when that value equals 1. Any other gender value hides the entrance.
        when (gender.gender) {
            1 -> {
                val showIncomeMale = (AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_MALE) == 1)
                LogUtil.info("PersonalFragment", "showIncomeMale: $showIncomeMale")
                findViewById<RelativeLayout>(R.id.ll_income).visibility = if (showIncomeMale) View.VISIBLE else View.GONE
            }
            0 -> {
                val showIncomeFemale = (AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_FEMALE) == 1)
                LogUtil.info("PersonalFragment", "showIncomeFemale: $showIncomeFemale")
                findViewById<RelativeLayout>(R.id.ll_income).visibility = if (showIncomeFemale) View.VISIBLE else View.GONE
            }
            else -> {
                LogUtil.info("PersonalFragment", "gender error")
                findViewById<RelativeLayout>(R.id.ll_income).visibility = View.GONE
            }
        }
    }

    override fun updateUserInfo(user: GirgirUser.UserInfo) {
        // Uses the user info only to decide whether the income entrance is visible.
        updateIncomeEntrance(user)
    }
}
