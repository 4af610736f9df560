/*
 * Shows a medal's icon, name and description in a dialog set up by a MedalInfoBuilder, and labels
 * the confirm button by whether the current user owns the medal. The builder must be assigned
 * through create or build before the view exists, because bindContent reads it from onViewCreated.
 * dialogType 0 checks the user's medal list once. dialogType 1 follows the observed identification
 * status, so the button can update many times. Taps on the root or the confirm button report an
 * analytics event and dismiss the dialog; when the medal is not owned, confirm first opens
 * targetUrl or shows a toast.
 */
package com.dorvarex.girgir.profile.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.axis.AxisServices

import com.dorvarex.girgir.framework.glide.imageLoader
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.IUriService

import tv.athena.util.NetworkUtils

/**
 * 勋章弹窗，普通默认模式需要请求是否获取到勋章
 */
class MedalInfoDialog : BaseDialog() {

    companion object {

        @JvmField
        val TAG = "MedalInfoDialog"

        /**
         * The builder is kept in a plain field; when it is null, bindContent sets only the two
         * close listeners.
         */
        fun create(builder: MedalInfoBuilder): MedalInfoDialog {
            val dialog = MedalInfoDialog()
            dialog.builder = builder
            return dialog
        }
    }

    override fun getTagName() = TAG

    /**
     * 自定义可配置，涉及接口前尽量使用自定义类型
     */
    var builder: MedalInfoBuilder? = null

    /**
     * 是否获得勋章标志位
     */
    private var owned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, R.style.dialog_no_black)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindContent uses requireView, so it can only run once the view exists.
        bindContent()
    }

    @SuppressLint("SetTextI18n")
    private fun updateButton(owned: Boolean) {
        this.owned = owned
        if (owned) {
            requireView().findViewById<TextView>(R.id.tv_confirm).text = getString(R.string.profile_medal_description_btn_got)
        } else {
            requireView().findViewById<TextView>(R.id.tv_confirm).text =
                getString(R.string.profile_medal_description_btn_un)
            requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                // This owned is the parameter, which is false in this branch.
                reportDialogAction(true, owned)
                // A null builder or the builder's default empty targetUrl both lead to the offline
                // toast.
                if (builder?.targetUrl.isNullOrEmpty()) {
                    ToastUtils.showShortToast(AppContextHolder.resourceHelper.getString(R.string.profile_medal_description_offline_toast))
                } else if (!NetworkUtils.isNetworkAvailable(tv.athena.util.AppContextHolder.appContext)) {
                    ToastUtils.showToastRes(R.string.network_error)
                } else {
                    AxisServices.getService(IUriService::class.java)?.handlerUriDefaults(builder?.targetUrl)
                }
                // Dismisses in all three cases, after the toast or navigation call.
                dismissAllowingStateLoss()
            }
        }
        reportStatus(owned)
    }

    /**
     * True only if some medal of the current user has this type; a missing service, user info or
     * medal list gives false. Example: medal types [2, 3] with medalType 3 gives true.
     */
    private fun checkOwnedMedal(medalType: Int) {
        val userService = (AxisServices.getService(IUserService::class.java))
        val hasOwnedMedal =
            userService?.getCurrentUserInfo()?.medals?.any { it.medalType == medalType }
                ?: false
        updateButton(hasOwnedMedal)
    }

    private fun bindContent() {
        // Tapping outside the card area counts as isGot false in the report.
        requireView().findViewById<FrameLayout>(R.id.fl_root).setOnClickListener {
            reportDialogAction(false, owned)
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            reportDialogAction(true, owned)
            dismissAllowingStateLoss()
        }

        builder?.let {
            it.iconUrl?.let { iconUrl ->
                imageLoader.loadImage(
                    requireView().findViewById<ImageView>(R.id.iv_medal_icon),
                    iconUrl
                )
            }
            // Applied after the URL load call, so when both are given the resource is set second.
            it.medalDrawable?.let { medalDrawable ->
                requireView().findViewById<ImageView>(R.id.iv_medal_icon).setImageResource(medalDrawable)
            }
            it.medalName?.let { medalName ->
                requireView().findViewById<TextView>(R.id.tv_medal_name).text = medalName
            }
            it.medalDes?.let { medalDes ->
                requireView().findViewById<TextView>(R.id.tv_medal_des).text = medalDes
            }

            // Any other dialogType leaves the layout's default button text and sends no status
            // event.
            when(it.dialogType) {
                0 -> {
                    val medalType = it.medalType
                    // A null medalType or type 1 skips the check, so the confirm button only
                    // closes.
                    if (medalType != null && medalType != 1) {
                        checkOwnedMedal(medalType)
                    }
                }
                1 -> {
                    val userService = (AxisServices.getService(IUserService::class.java))
                    // Observes with the dialog as owner; identificationStatus 1 counts as owned,
                    // and any other value does not.
                    userService?.observeCurrentUserInfo(
                        this@MedalInfoDialog
                    ) { userInfo ->
                        if (userInfo.identificationStatus == 1) {
                            updateButton(true)
                        } else {
                            updateButton(false)
                        }
                    }
                }
            }
            // The let block ends in a statement, not in the when's value.
            Unit
        }
    }

    private fun reportStatus(gotMedal: Boolean) {
        // A missing name is sent as an empty string.
        val medalName = builder?.medalName ?: ""
        val status = if (gotMedal) "1" else "0"
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "21301",
                "0005",
            medalName,
            status
        )
    }

    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_medal_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 点击按钮/点击非弹窗部分关闭弹窗
     * @param isGot Boolean 1 / 2
     * @param owned Boolean 1 / 0
     */
    private fun reportDialogAction(isGot: Boolean, owned: Boolean) {
        // owned maps to "1" and not owned to "0"; isGot true maps to "1" and false to "2".
        val ownedType = if (owned) "1" else "0"
        val medalType = if (isGot) "1" else "2"
        AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "21301",
                "0006",
                medalType,
                ownedType
            )
    }

    /**
     * Fluent setters each return this; build hands the builder to create, and the dialog reads the
     * values when its view is created.
     */
    class MedalInfoBuilder {
        var iconUrl: String? = null
            private set
        var medalType: Int? = null
            private set
        var medalName: String? = null
            private set
        var medalDrawable: Int? = null
            private set
        /**
         * The default 0 selects the one-time medal-list check.
         */
        var dialogType: Int = 0
            private set

        var medalDes: String? = null
            private set
        /**
         * Non-null with an empty default, so an unset URL fails the isNullOrEmpty test and shows
         * the offline toast.
         */
        var targetUrl: String = ""
            private set

        fun setMedalDrawable(medalDrawable: Int): MedalInfoBuilder {
            this.medalDrawable = medalDrawable
            return this

        }

        fun setTargetUrl(medalUrl: String): MedalInfoBuilder {
            this.targetUrl = medalUrl
            return this
        }

        fun build(): MedalInfoDialog {
            return create(this)
        }

        fun setDialogType(dialogType: Int): MedalInfoBuilder {
            this.dialogType = dialogType
            return this
        }

        fun setMedalDes(medalDes: String): MedalInfoBuilder {
            this.medalDes = medalDes
            return this
        }

        fun setMedalType(medalType: Int): MedalInfoBuilder {
            this.medalType = medalType
            return this
        }

        fun setMedalName(medalName: String): MedalInfoBuilder {
            this.medalName = medalName
            return this
        }

        fun setIconUrl(medalIcon: String): MedalInfoBuilder {
            this.iconUrl = medalIcon
            return this
        }
    }
}
