/*
 * Renders the personal page's revenue section: a combined charge figure, an income figure with a
 * below-threshold hint, and a VIP banner. On construction it inflates the layout, applies
 * flavor-specific margins and wires click handlers to the wallet and VIP pages. Data arrives
 * through the IPersonalRevenueView callbacks: upDataAccount fills the money fields, upDataVip sets
 * the banner text, and updateUserInfo decides whether the income entry is visible. The income hint
 * reads ll_income's visibility at the moment the account arrives, so it depends on whether user
 * info has already been applied.
 */
package com.dorvarex.girgir.personal.revenueview

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.commonresource.util.MoneyUtils
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.clickWithTrigger
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.personal.viewmodel.PersonalViewModel
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import kotlinx.android.synthetic.main.layout_profile_revenue.view.*
import tv.athena.util.NetworkUtils
import tv.athena.util.common.SizeUtils
import axis.ServiceHub.AxisServices
import log.LogUtil
import auth.UserSession
import revenueproto.GetUserAccountResponse
import revenueproto.UserAccountPeriod
import vip.buildVipParams

class PersonalRevenueNormalView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), IPersonalRevenueView {

    init {
        // Attached with attachToRoot true, so the synthetic view references used below resolve
        // inside this frame; applyThemeLayout must run after this line because it touches those
        // views.
        LayoutInflater.from(context).inflate(R.layout.layout_profile_revenue, this, true)
        applyThemeLayout()
        tv_revenue_charge.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        tv_revenue_income.typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        // The charge and income entries differ only in the index passed to toWallActivity: 0 here
        // and 1 for income.
        ll_charge.clickWithTrigger {
            //user charge page.
            AxisServices.getService(IPayUIService::class.java)?.let {
                it.toWallActivity(context, 0)
            }
        }
        ll_income.clickWithTrigger {
            AxisServices.getService(IPayUIService::class.java)?.let {
                it.toWallActivity(context, 1)
            }
        }

        fl_vip.clickWithTrigger {
            val teenager = AxisServices.getService(ITeenagerService::class.java)
            // Teenager mode stops here with a toast, before the event is sent; a missing teenager
            // service counts as not being in teenager mode.
            if (teenager != null && teenager.isTeenagerMode()) {
                tv.athena.util.toast.ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
                return@clickWithTrigger
            }
            // The event is sent before openVipPage, so it fires even when the network or login
            // checks there stop the page from opening.
            AxisServices.getService(IHiido::class.java)?.sendEvent("20201", "0001", "8")
            openVipPage()
        }
    }

    override fun upDataAccount(response: GetUserAccountResponse) {
        //充值
        val chargeStablePeriod: UserAccountPeriod?
        val chargeTemporaryPeriod: UserAccountPeriod?
        //礼物收益
        val giftPeriod: UserAccountPeriod?
        response.accountList.run {
            // Each period is the first entry with that type code (58, 81 or 59); a code absent
            // from the list leaves its period null.
            chargeStablePeriod = firstOrNull { it.type == 58 }
            chargeTemporaryPeriod = firstOrNull { it.type == 81 }
            giftPeriod = firstOrNull { it.type == 59 }
        }
        // The summary is built from the three periods and the response timestamp, and its getters
        // choose which period each field below shows.
        val accountSummary = PersonalViewModel.AccountSummary(chargeStablePeriod, chargeTemporaryPeriod, giftPeriod, response.timestamp)

        //charge
        val totalMoneyCharge = (accountSummary.getChargeAccount()?.run { endTime - startTime }) ?: 0L
        //calculate  gift account total money
        val totalMoneyGift = (accountSummary.getGiftAccount()?.run { endTime - startTime } ?: 0L)

        tv_revenue_charge.text = MoneyUtils.formatMoney(totalMoneyCharge + totalMoneyGift)
        tv_charge.text = ResourceUtil.getString(R.string.me_revenue_charge)

        //income
        tv_revenue_income.text = accountSummary.getIncomeAccount()?.run { MoneyUtils.formatIncome((endTime - startTime) / 1000F) } ?: "0"
        // The hint shows only when an income account exists, its amount is below getThreshold(),
        // and ll_income is visible right now; a null account makes the run block null, which is
        // not true, so the hint is hidden.
        tv_income_tips.visibility = if (accountSummary.getIncomeAccount()?.run {
                    MoneyUtils.isBelowThreshold(
                            endTime - startTime,
                            accountSummary.getThreshold()
                    ) && ll_income.visibility == View.VISIBLE
                } == true) View.VISIBLE else View.GONE

    }

    override fun upDataVip(notice: GirgirVip.UserVipClientNotice) {
        // Empty or null texts leave the previous banner and button text in place rather than
        // clearing them; noticeText is parsed as HTML.
        if (!TextUtils.isEmpty(notice.noticeText)) {
            tv_vip_tips?.text = Html.fromHtml(notice.noticeText)
        }
        if (!TextUtils.isEmpty(notice.buttonText)) {
            btn_vip?.text = notice.buttonText
        }
    }


    /**
     * Checks run in order: no network shows a toast, a logged-out user gets the login screen, and
     * only then is the VIP page opened at senior level from the top non-destroyed activity; if
     * that activity or the VIP service is absent, nothing happens.
     */
    fun openVipPage() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtil.showToastRes(R.string.network_error)
            return
        }
        if (!UserSession.isLoggedIn()) {
            AxisServices.getService(ILoginService::class.java)?.let {
                it.showLogin(getContext())
            }
            return
        }
        AppManager.getNotDestroyedTopFragmentActivity()?.let { activity ->
            AxisServices.getService(IVipUIService::class.java)?.let {
                it.openVipPage(activity, IVipUIService.FromType.TYPE_PERSONAL,
                        buildVipParams(UserVipLevel.SENIOR))
            }
        }
    }

    /**
     * Only the "tcduiai" and "aixiangyu" flavors change the layout; both set 15 dp side margins on
     * the VIP and detail blocks and zero on the VIP frame. "aixiangyu" also gives the detail block
     * a top-rounded white background and a 12 dp top margin. Other flavors keep the XML values.
     */
    fun applyThemeLayout() {
        val flavor = AppManager.getFlavor()
        if (flavor == "tcduiai") {
            ViewLayoutUtils.setMarginStart(fl_vip, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginEnd(fl_vip, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginStart(ll_revenue_detail, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginEnd(ll_revenue_detail, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginStart(view_vip_frame, 0F)
            ViewLayoutUtils.setMarginEnd(view_vip_frame, 0F)
        } else if (flavor == "aixiangyu") {
            ll_revenue_detail?.let {
                it.background = resources.getDrawable(R.drawable.personal_white_top_radius)
            }

            ll_revenue_detail?.let {
                it.layoutParams?.apply {
                    // The cast throws if the detail block's layout params are not margin params.
                    this as ViewGroup.MarginLayoutParams
                    topMargin = SizeUtils.dp2px(12f)
                }
            }
            ViewLayoutUtils.setMarginStart(fl_vip, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginEnd(fl_vip, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginStart(ll_revenue_detail, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginEnd(ll_revenue_detail, ScreenUtils.dpToPx(15F))
            ViewLayoutUtils.setMarginStart(view_vip_frame, 0F)
            ViewLayoutUtils.setMarginEnd(view_vip_frame, 0F)
        }
    }

    override fun updateUserInfo(user: GirgirUser.UserInfo) {
        updateIncomeEntrance(user)
    }

    /**
     * Gender 1 reads the male switch and gender 0 the female switch; the entry shows only when
     * that config value is exactly 1, and any other gender hides it.
     */
    fun updateIncomeEntrance(userInfo: GirgirUser.UserInfo) {
        when (userInfo.gender) {
            1 -> {
                val showMale = AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_MALE) == 1
                LogUtil.info("PersonalFragment", "showIncomeMale: $showMale")
                ll_income.visibility = if (showMale) View.VISIBLE else View.GONE
            }
            0 -> {
                val showFemale = AppConfigV2.getInt(AppConfigKey.SHOW_INCOME_ENTRANCE_FEMALE) == 1
                LogUtil.info("PersonalFragment", "showIncomeFemale: $showFemale")
                ll_income.visibility = if (showFemale) View.VISIBLE else View.GONE
            }
            else -> {
                LogUtil.info("PersonalFragment", "gender error")
                ll_income.visibility = View.GONE
            }
        }
    }
}
