/*
 * Runs the registration step in which a newly logged-in user confirms nickname, gender, birthday,
 * avatar and an optional invite code before the account is submitted. onCreate first reads intent
 * extras into a ConfirmInfoViewModel. It then builds the views, registers LiveData observers and
 * attaches listeners, in that order, so the widgets start from view model state. The avatar
 * reaches the view model's headUrlLiveData from the intent, a shuffled list of cached random
 * avatars or a default image, and that value gates the submit button. Submission calls
 * submitRegister, and registerResultLiveData decides whether to go on to real-identity
 * verification, finish, or re-enable the button with an error.
 */
package com.dorvarex.girgir.login.activity

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.commonresource.bean.InviteFriendsConfig
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.PermissionDialogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.kt.ValuePair
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.util.dp
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.framework.widget.dialog.PhotoSelectFaceGuideDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.dialog.ConfirmGenderDialog
import com.dorvarex.girgir.login.realidentify.RealIdentifyActivity
import com.dorvarex.girgir.login.realidentify.RealIdentifyManager
import com.dorvarex.girgir.login.util.ColorUtil
import com.dorvarex.girgir.login.viewmodel.ConfirmInfoViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.schemalaunch.IChannelService
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.ImageCameraBuilder
import com.yy.imagepicker.image.builder.ImagePickerBuilder
import com.yy.imagepicker.image.builder.Mode
import com.yy.imagepicker.image.callback.CameraCallback
import com.yy.imagepicker.image.callback.PickerCallback
import com.yy.simpleui.timepicker.TimePickerView

import app.axis.AxisServices
import app.crash.TryCatchUtils
import log.LogUtil

import java.io.File
import java.util.Calendar
import java.util.Collections
import java.util.Random

import tv.athena.util.AppContextHolder
import tv.athena.util.FP
import tv.athena.util.NetworkUtils
import tv.athena.util.file.FileHelper
import tv.athena.util.infix.onViewClick

/**
 * 用户资料填写
 */
class ConfirmInfoActivity : BaseActivity() {

    /**
     * Holds the form state (uid, gender, nickname, avatar cursors and flags) and the LiveData the
     * observers react to; it is assigned first in onCreate, so every other method assumes it is
     * initialised.
     */
    private lateinit var mViewModel: ConfirmInfoViewModel

    //为了埋点用
    private var mInitialNickname = ""

    /**
     * Copied from the A/B test service in onCreate and false when the service is missing. When
     * false, the birthday field starts empty with a hint, so submit forces the user through the
     * picker. It is also handed to the view model in initTimePicker.
     */
    private var birthdayShowDefault = true

    /**
     * Built in initTimePicker; if building throws before the assignment it stays null, and
     * showBirthdayPicker then shows nothing.
     */
    private var mTimePickerView: TimePickerView? = null

    /**
     * Set only on the success path of a register result, while the identity switch check runs;
     * cleared in onDestroy.
     */
    private var realIdentifyVerify: IRealIdentifySwitchVerify? = null

    /**
     * readIntentArgs must run before initView, because initView reads the gender, nickname and
     * avatar flags it sets. The login service is told the screen exists here and is told it is
     * gone again in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_activity_confirm_userinfo)
        mViewModel = ViewModelProviders.of(this).get(ConfirmInfoViewModel::class.java)

        val abTestService = AxisServices.getService(IABTestService::class.java)
        birthdayShowDefault = abTestService?.isBirthdayShowDefault().orFalse()

        readIntentArgs(intent)

        initView()
        registerObserver()
        setListener()
        AxisServices.getService(ILoginService::class.java)?.setConfirmActivityExistStatus(true)
    }

    /**
     * The first back press reports an event and shows the leave dialog. leaveDialogShowing is set
     * once the dialog is shown and nothing in this class clears it, so any later back press logs
     * out and finishes directly.
     */
    override fun onBackPressed() {
        if (leaveDialogShowing) {
            exitAndLogout()
        } else {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20204", "0004", "")
            showExitDialog()
        }
    }

    /**
     * Wires the submit button, gender toggles, avatar and camera taps, the birthday field, the
     * nickname editor and the random-name button; it runs after initView, so the nickname's length
     * filter is installed only after the initial text is placed.
     */
    private fun setListener() {
        findViewById<Button>(R.id.tv_jump_home)?.onClick {
            LogUtil.info("ConfirmInfoActivity", "initView() tv_jump_home")
            // Checks run in a fixed order: network, avatar, nickname, birthday. The first failing
            // check ends the tap, so a missing avatar is reported before a missing birthday.
            if (!NetworkUtils.isNetworkAvailable(AppContextHolder.appContext)) {
                ToastUtils.showToastRes(R.string.network_error)
                return@onClick
            }
            // Returns true only when the view model reports the avatar as loaded; otherwise it
            // shakes the top tip and the submit stops here.
            if (!playTopTipAnimation()) {
                LogUtil.info("ConfirmInfoActivity", "need to upload avatar first")
                return@onClick
            }
            // Silent return; an empty nickname also keeps the button disabled through
            // refreshJumpButtonStatus, so this is only a guard.
            if (mViewModel.nickname.isEmpty()) {
                return@onClick
            }
            // Only the displayed birthday text is checked. With birthdayShowDefault false the
            // field starts blank, so the first submit opens the picker instead of sending a
            // default date.
            if (!hasBirthdayText()) {
                ToastUtils.showToastRes(R.string.text_plz_chose_birthday)
                showBirthdayPicker()
                return@onClick
            }

            // Read at submit time rather than per keystroke; a hidden invite field still yields
            // whatever text it holds, empty when it was never filled.
            val inviteCode: String = findViewById<EditText>(R.id.et_invite_code)?.text?.toString() ?: ""
            mViewModel.inviteCode = inviteCode

            // Reports the nickname captured when the screen opened next to the current nickname,
            // the displayed birthday text and the gender, so the event shows what the user
            // changed.
            with(AxisServices.getService(IHiido::class.java)) {
                this?.sendEvent(
                    "20204", "0003",
                    "5", "1999-1-1",
                    mInitialNickname,
                    "",
                    findViewById<TextView>(R.id.et_birthday).text.toString(),
                    mViewModel.nickname,
                    "",
                    mViewModel.gender.toString()
                )
            }

            // Disabled before submitting so repeated taps cannot send twice; the
            // registerResultLiveData observer re-enables it for every result code except 0.
            findViewById<Button>(R.id.tv_jump_home).isEnabled = false
            mViewModel.submitRegister()
        }

        findViewById<TextView>(R.id.tv_male).setOnClickListener { setGender(true) }
        findViewById<TextView>(R.id.tv_female).setOnClickListener {
            // Only a switch away from gender 1 needs confirmation; the gender changes only when
            // the dialog's confirm listener fires, and picking female while already female applies
            // directly.
            if (mViewModel.gender == 1) {
                // 由男切换为女需要先确认
                ConfirmGenderDialog().setOnConfirmListener { setGender(false) }.show(this)
            } else {
                setGender(false)
            }
        }
        findViewById<CircleImageView>(R.id.iv_photo).setOnClickListener {
            getPhotoDialog().show()
            AxisServices.getService(IHiido::class.java)?.sendEvent("20204", "0003", "1")
        }
        // Consumes every touch and dims the avatar while it is pressed; the click is fired from
        // ACTION_UP through performClick, which is what reaches the click listener above.
        findViewById<CircleImageView>(R.id.iv_photo).setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                findViewById<CircleImageView>(R.id.iv_photo).alpha = 0.5f
            } else if (event?.action == MotionEvent.ACTION_UP) {
                v?.performClick()
                findViewById<CircleImageView>(R.id.iv_photo).alpha = 1.0f
            }
            true
        }
        findViewById<ImageView>(R.id.iv_camera).setOnClickListener {
            getPhotoDialog().show()
            AxisServices.getService(IHiido::class.java)?.sendEvent("20204", "0003", "1")
        }
        findViewById<TextView>(R.id.et_birthday).setOnClick {
            showBirthdayPicker()
        }
        // The limit of 10 matches the truncation in readIntentArgs, initView and the random-name
        // button, and the threshold in updateNicknameLength.
        findViewById<EditText>(R.id.et_nickname).filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
        findViewById<EditText>(R.id.et_nickname).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every change, including programmatic setText calls, writes the visible text back
                // into the view model, so after a change the stored nickname equals the field
                // content.
                mViewModel.nickname = s.toString()
                refreshJumpButtonStatus()
                updateNicknameLength()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        findViewById<EditText>(R.id.et_nickname).setOnClickListener {
            AxisServices.getService(IHiido::class.java)?.sendEvent("20204", "0003", "3")
        }
        // Runs once so the counter shows the length of the nickname initView already placed in the
        // field.
        updateNicknameLength()
        findViewById<TextView>(R.id.tv_random).setOnClickListener {
            // The generated name may exceed 10 characters; it is cut before display, and the text
            // watcher then overwrites mViewModel.nickname with the cut version.
            mViewModel.nickname = generateRandomNickname()
            findViewById<EditText>(R.id.et_nickname).text = if (mViewModel.nickname.length > 10)
                SpannableStringBuilder(mViewModel.nickname.substring(0, 10))
            else
                SpannableStringBuilder(mViewModel.nickname)
            updateNicknameLength()
            // Moves the cursor to the end of the new text so further typing appends.
            findViewById<EditText>(R.id.et_nickname).setSelection(findViewById<EditText>(R.id.et_nickname).length())
            AxisServices.getService(IHiido::class.java)?.sendEvent("20001", "0019", "2")
        }
    }

    /**
     * Advances the current gender's cursor through its shuffled list and publishes the chosen URL:
     * gender 1 uses the male list, every other value the female one. The next index is saved
     * before the empty check, so an empty list resets the cursor to 0 and returns without touching
     * isAvatarSelected or the displayed avatar.
     */
    private fun initRandomAvatarView2() {
        val pair = if (mViewModel.gender == 1) {
            pickAvatarUrl(mViewModel.maleAvatarUrls, mViewModel.indexMale).also {
                mViewModel.indexMale = it.first
            }
        } else {
            pickAvatarUrl(mViewModel.femaleAvatarUrls, mViewModel.indexFemale).also {
                mViewModel.indexFemale = it.first
            }
        }

        LogUtil.info("ConfirmInfoActivity",
            "initRandomAvatarView() avatar url: ${pair.second}, " +
                    "indexMale: ${mViewModel.indexMale}, indexFemale: ${mViewModel.indexFemale}, " +
                    "male total size: ${mViewModel.maleAvatarUrls.size}, female total size: ${mViewModel.femaleAvatarUrls.size}")

        if (pair.second.isEmpty()) return

        mViewModel.isAvatarSelected = true
        // isUserOpt false routes the URL to the observer's direct loadHeadImage path, which also
        // re-evaluates the submit button.
        mViewModel.headUrlLiveData.value = ConfirmInfoViewModel.HeadUrlData(false, pair.second)
    }

    /**
     * Per-gender nickname lists read from the RANDOM_NICKNAME config in generateRandomNickname.
     */
    @DontProguardClass
    internal data class RandomNickname(
        var maleNicknameList: List<String>,
        var femaleNicknameList: List<String>
    )

    /**
     * Sets up the invite code field: a watcher that reveals the config-driven tips, then
     * visibility from the invite config, then an optional prefill.
     */
    private fun initInviteCode() {
        findViewById<EditText>(R.id.et_invite_code)?.apply {
            // The watcher is added before fillInviteCode runs, so a prefilled code also triggers
            // it and reveals the tips.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (null == s) return
                    val length: Int = s.length
                    if (length <= 0) return
                    // Tips are filled only on the first non-empty text while they are hidden;
                    // later edits, including clearing the field, leave them as they are.
                    if (this@ConfirmInfoActivity.findViewById<TextView>(R.id.tv_invite_code_tips)?.visibility == View.VISIBLE) return
                    this@ConfirmInfoActivity.findViewById<TextView>(R.id.tv_invite_code_tips)?.visibility = View.VISIBLE
                    this@ConfirmInfoActivity.findViewById<TextView>(R.id.tv_invite_code_tips)?.text = AppConfigV2.getString2(AppConfigKey.INVITE_CODE_TIPS)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        /**
         * A missing config hides the field; otherwise the field shows only when
         * showInviteCodeEditText is true, and any other value hides it.
         */
        val androidAppConfig = AppConfigV2.getValue(AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY, InviteFriendsConfig::class.java)
        if(androidAppConfig == null){
            findViewById<EditText>(R.id.et_invite_code)?.visibility = View.GONE
            return
        }

        when (androidAppConfig.showInviteCodeEditText) {
            true -> {
                findViewById<EditText>(R.id.et_invite_code)?.visibility = View.VISIBLE
                fillInviteCode()
            }
            else -> {
                findViewById<EditText>(R.id.et_invite_code)?.visibility = View.GONE
            }
        }
    }

    /**
     * Leaves the field untouched when the channel service is absent or returns an empty code.
     */
    private fun fillInviteCode() {
        var invitationCode = ""
        AxisServices.getService(IChannelService::class.java)?.getInviteCode()?.let {
            invitationCode = it
        }

        if (invitationCode.isNotEmpty()) {
            (findViewById<EditText>(R.id.et_invite_code))?.setText(invitationCode)
        }
    }

    /**
     * Error listener for initTimePicker; it only logs the message, so a failed build leaves the
     * picker unset.
     */
    object InitTimePickerErrorHandler: TryCatchUtils.OnTryCatchListener {
        override fun onCatchExceptionListener(e: Throwable) {
            LogUtil.errorMessage("ConfirmInfoActivity", "initTimePicker() failed: ${e.message}")
        }

    }

    /**
     * Gender 0 styles female as active and 1 styles male; any other value leaves both buttons in
     * their layout state. The nickname is truncated here because the length filter is installed
     * later in setListener. initRandomAvatarView must fill the avatar lists before
     * loadDefaultAvatar may draw from them.
     */
    private fun initView() {
        if (mViewModel.gender == 0) {
            findViewById<TextView>(R.id.tv_female).isActivated = true
            findViewById<TextView>(R.id.tv_male).setTextColor(ColorUtil.getColor(R.color.text_19_333333))
            findViewById<TextView>(R.id.tv_female).setTextColor(Color.WHITE)
        } else if (mViewModel.gender == 1) {
            findViewById<TextView>(R.id.tv_male).isActivated = true
            findViewById<TextView>(R.id.tv_male).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_female).setTextColor(ColorUtil.getColor(R.color.text_19_333333))
        }

        findViewById<EditText>(R.id.et_nickname).text = if (mViewModel.nickname.length > 10)
            SpannableStringBuilder(mViewModel.nickname.substring(0, 10))
        else
            SpannableStringBuilder(mViewModel.nickname)

        initBirthdayView()
        initTimePicker()

        refreshJumpButtonStatus()
        initInviteCode()
        //填充性別頭像
        initRandomAvatarView()
        // Skipped when an avatar is already loaded, so an avatar taken from the intent is not
        // replaced by the default.
        if (!mViewModel.isAvatarLoaded) {
            loadDefaultAvatar()
        }
    }

    private fun registerObserver() {
        // Null values are ignored. Calendar months count from 0, so a January date gives MONTH 0,
        // which is shown as 1.
        mViewModel.birthdayLiveData.observe(this) {
            it?.let {
                val calendar = Calendar.getInstance()
                calendar.time = it
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH) + 1
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                findViewById<TextView>(R.id.et_birthday).text = String.format("%d年 - %d月 - %d日", year, month, day)
            }
        }

        mViewModel.headUrlLiveData.observe(this) {
            it?.let {
                // Values not chosen by the user (from the intent or a random avatar) are drawn
                // straight into the view.
                if (!it.isUserOpt) {
                    GlideUtilsKt.loadHeadImage(findViewById<CircleImageView>(R.id.iv_photo), it.headUrl, dp(100))
                    refreshJumpButtonStatus()
                    return@observe
                }
                // User-chosen images are loaded as a 100dp bitmap behind a loading dialog; success
                // and failure hide the dialog, while onLoadCleared only clears the image.
                LoadingDialogUtil.showLoading(this)
                GlideUtilsKt.loadBitmap(this@ConfirmInfoActivity, it.headUrl, dp(100), dp(100), object : GlideUtilsKt.IImageCallBack<Bitmap?> {
                    override fun onLoadSucceeded(result: Bitmap?) {
                        findViewById<CircleImageView>(R.id.iv_photo)?.setImageBitmap(result)
                        LoadingDialogUtil.hideLoading(this@ConfirmInfoActivity)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        findViewById<CircleImageView>(R.id.iv_photo)?.setImageDrawable(null)
                    }

                    override fun onLoadFailed() {
                        LoadingDialogUtil.hideLoading(this@ConfirmInfoActivity)
                    }
                })
                // Runs right after the load starts, not in its callback, since it checks the URL
                // held in the live data rather than the bitmap.
                refreshJumpButtonStatus()
            }
        }

        // first is the result code and second a message; the code decides whether registration
        // moves on or the user can retry.
        mViewModel.registerResultLiveData.observe(this) {
            it?.let {
                when(it.first) {
                    // Code 0 leads on to the real-identity switch check. The callback opens
                    // RealIdentifyActivity when identification is needed and otherwise returns
                    // RESULT_OK to the caller and finishes. The submit button stays disabled on
                    // this path.
                    0 -> {
                        AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.REGISTER_FAILED, "1000")
                        // The manager is reset before a new verifier is created and started with
                        // 0.
                        RealIdentifyManager.reset()
                        realIdentifyVerify = AxisServices.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
                        realIdentifyVerify?.setVerifyCompleteCallback(object : IRealIdentifySwitchVerify.VerifyCompleteCallback {
                            override fun onComplete(needIdentify: Boolean) {
                                if (needIdentify) {
                                    val intent = Intent(this@ConfirmInfoActivity, RealIdentifyActivity::class.java)
                                    intent.putExtra(RealIdentifyActivity.EXTRA_FROM, 0)
                                    startActivity(intent)
                                } else {
                                    this@ConfirmInfoActivity.setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        })
                        realIdentifyVerify?.startVerify(0)
                    }
                    // Code 2 is the nickname-violation case: a fixed toast is shown and submit is
                    // re-enabled so the user can edit and retry.
                    2 -> {
                        findViewById<Button>(R.id.tv_jump_home).isEnabled = true
                        LogUtil.info("ConfirmInfoActivity", "mRegisterResult onDataNotAvailable 昵称违规")
                        ToastUtils.showToastRes(R.string.login_nickname_illegal)
                        AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.REGISTER_FAILED, "1002")
                    }
                    else -> {
                        findViewById<Button>(R.id.tv_jump_home).isEnabled = true
                        ToastUtils.showShortToast(it.second)
                        LogUtil.info("ConfirmInfoActivity", "mRegisterResult onDataNotAvailable ${it.first} ${it.second}")
                        AxisServices.getService(IReportCode::class.java)?.report(ReportCodeURI.REGISTER_FAILED, it.first.toString())
                    }
                }
            }
        }

        // Null values are ignored; true shows and false hides the shared loading dialog for this
        // activity.
        mViewModel.loadingLiveData.observe(this) {
            if (null == it) return@observe
            if (it) {
                LoadingDialogUtil.showLoading(this)
            } else {
                LoadingDialogUtil.hideLoading(this)
            }
        }
    }

    //随机头像
    private fun initRandomAvatarView() {
        // Copies the cached random avatar URLs into fresh mutable lists, empty when the service or
        // cache is absent, and shuffles each so the order differs per screen. The view model's
        // index cursors then walk these lists.
        val avatarInfo: GirgirUser.RandomAvatarInfo? = AxisServices.getService(IUserService::class.java)?.getCachedRandomAvatarInfo()

        mViewModel.maleAvatarUrls = avatarInfo?.maleAvatarUrls?.toMutableList() ?: mutableListOf()
        Collections.shuffle(mViewModel.maleAvatarUrls)

        mViewModel.femaleAvatarUrls = avatarInfo?.femaleAvatarUrls?.toMutableList() ?: mutableListOf()
        Collections.shuffle(mViewModel.femaleAvatarUrls)

        val tvRandom = findViewById<TextView?>(R.id.tv_random_avatar)
        // Each tap picks the next avatar for the current gender and marks it selected, cancelling
        // any pending loading flag.
        tvRandom?.onViewClick {
            initRandomAvatarView2()
            mViewModel.isAvatarSelected = true
            mViewModel.isAvatarLoading = false
            AxisServices.getService(IHiido::class.java)?.sendEvent("20001", "0019", "1")
        }
    }

    /**
     * With birthdayShowDefault the field shows the view model's default birthday text, which
     * already satisfies hasBirthdayText; otherwise it is emptied and shows a hint.
     */
    private fun initBirthdayView() {
        findViewById<TextView>(R.id.et_birthday).typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        findViewById<TextView>(R.id.et_birthday).setTextColor(Color.parseColor("#333333"))
        if (birthdayShowDefault) {
            findViewById<TextView>(R.id.et_birthday).text = mViewModel.getBirthdayText()
        } else {
            findViewById<TextView>(R.id.et_birthday).text = ""
            findViewById<TextView>(R.id.et_birthday).hint = ResourceHelper.getStringRes(R.string.chose_birthday_text)
        }
    }

    /**
     * Undoes the registrations from onCreate and drops the verifier reference.
     */
    override fun onDestroy() {
        super.onDestroy()
        PermissionDialogUtil.unregisterPermissionCallback()
        AxisServices.getService(ILoginService::class.java)?.setConfirmActivityExistStatus(false)
        realIdentifyVerify = null
    }

    /**
     * Missing extras default to uid and uno 0, gender 1, loginType 0 and empty strings. Gender is
     * read before the nickname so a generated nickname comes from the right gender list.
     */
    private fun readIntentArgs(intent: Intent) {
        mViewModel.uid = intent.getLongExtra("uid", 0)
        mViewModel.uno = intent.getLongExtra("uno", 0)
        mViewModel.gender = intent.getIntExtra("gender", 1)
        mViewModel.phoneNumber = intent.getStringExtra("phoneNumber") ?: ""
        mViewModel.nickname = intent.getStringExtra("nickname") ?: ""
        mViewModel.loginType = intent.getIntExtra("loginType", 0)
        val headUrl = intent.getStringExtra("headUrl") ?: ""

        if (mViewModel.nickname.isEmpty()) {
            mViewModel.nickname = generateRandomNickname()
        }

        if (mViewModel.nickname.length > 10) {
            mViewModel.nickname = mViewModel.nickname.substring(0, 10)
        }
        // Captured after generation and truncation, so the submit event can compare the final name
        // with this starting one.
        mInitialNickname = mViewModel.nickname

        // The URL is published to headUrlLiveData before the observers are registered; LiveData
        // delivers the latest value once an observer is added and the activity is active, so the
        // avatar still shows. The same URL is also downloaded to a local file.
        if (headUrl.isNotEmpty()) {
            mViewModel.isAvatarSelected = true
            mViewModel.headUrlLiveData.value = ConfirmInfoViewModel.HeadUrlData(false, headUrl)
            loadAvatarFromUrl(headUrl)
        }

        // Each known loginType maps to its own report value; unknown types share the else value.
        val loginTypeStr = when (mViewModel.loginType) {
            0 -> "3"
            1 -> "1"
            2 -> "2"
            4 -> "6"
            else -> "5"
        }
        AxisServices.getService(IHiido::class.java)?.sendEvent("20204", "0002", loginTypeStr)
        AxisServices.getService(IHiido::class.java)?.reportDeviceOnly("REGISTER_SHOW_DEVICE_ONLY")
    }

    /**
     * Resets the wheels to the view model's current birthday before each show; with a null picker
     * only the event is sent.
     */
    private fun showBirthdayPicker() {
        mTimePickerView?.setDate(mViewModel.getBirthday())
        mTimePickerView?.show()
        AxisServices.getService(IHiido::class.java)?.sendEvent("20204","0003","4")
    }

    /**
     * genderChanged compares the request with the current gender before it is overwritten. Unless
     * the avatar is locked, a real switch clears isAvatarSelected and a repeat tap sets it. gender
     * is assigned before refreshAvatar because the avatar helpers choose lists by it.
     */
    private fun setGender(man: Boolean) {
        val genderChanged = (if (man) 1 else 0) != mViewModel.gender
        if (!mViewModel.isAvatarLocked) {
            LogUtil.info("ConfirmInfoActivity", "set head url from third part, dont change while switch gender.")
            mViewModel.isAvatarSelected = !genderChanged
        }
        if (man) {
            findViewById<TextView>(R.id.tv_male).isActivated = true
            findViewById<TextView>(R.id.tv_female).isActivated = false
            mViewModel.gender = 1
            findViewById<TextView>(R.id.tv_male).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_female).setTextColor(ColorUtil.getColor(R.color.text_19_333333))

            refreshAvatar()
            AxisServices.getService(IHiido::class.java)?.sendEvent("20204","0003","2")
        } else {
            findViewById<TextView>(R.id.tv_male).isActivated = false
            findViewById<TextView>(R.id.tv_female).isActivated = true
            mViewModel.gender = 0
            findViewById<TextView>(R.id.tv_male).setTextColor(ColorUtil.getColor(R.color.text_19_333333))
            findViewById<TextView>(R.id.tv_female).setTextColor(Color.WHITE)

            refreshAvatar()
            AxisServices.getService(IHiido::class.java)?.sendEvent("20204","0003","2")
        }
    }

    /**
     * Does nothing once an avatar counts as loaded; otherwise it draws from the new gender's
     * random list, or from loadDefaultAvatar when no random avatar is available.
     */
    private fun refreshAvatar() {
        if (mViewModel.isAvatarLoaded) return

        if (!mViewModel.isRandomAvatarAvailable()) {
            loadDefaultAvatar()
        } else {
            initRandomAvatarView2()
        }
    }

    // 返回下一次使用的下标和本次选中的头像地址，越界时从头开始
    private fun pickAvatarUrl(avatarList: List<String>?, index: Int): ValuePair<Int, String> {
        // Example with three URLs: index 1 returns (2, list[1]); index 3 is past the end, so it
        // returns list[0] with next index 1. A null or empty list yields cursor 0 and an empty
        // URL, which callers treat as no avatar.
        if (avatarList.isNullOrEmpty()) return ValuePair(0, "")

        if (index >= avatarList.size) {
            return ValuePair(1, avatarList[0])
        }
        return ValuePair(index + 1, avatarList[index])
    }

    /**
     * 先把头像下载到本地再显示
     */
    private fun loadAvatarFromUrl(headUrl: String) {
        // isAvatarLoading is raised before the download and lowered only on failure or clear. On
        // success the local file is drawn and its absolute path replaces mViewModel.headUrl, while
        // headUrlLiveData keeps the remote URL.
        mViewModel.isAvatarLoading = true
        GlideUtilsKt.downloadFile(this, headUrl, object: GlideUtilsKt.IImageCallBack<File> {
            override fun onLoadSucceeded(file: File) {
                val photo: CircleImageView? = findViewById(R.id.iv_photo)
                val size = dp(100)
                GlideUtilsKt.loadHeadImage(photo, file.absolutePath, size)
                mViewModel.headUrl = file.absolutePath
            }

            override fun onLoadFailed() {
                loadDefaultAvatar()
                mViewModel.isAvatarLoading = false
            }

            override fun onLoadCleared(placeholder: Drawable?) {
                loadDefaultAvatar()
                mViewModel.isAvatarLoading = false
            }
        })
    }

    // 女性且未启用随机头像时使用默认头像地址，其余情况使用随机头像
    private fun loadDefaultAvatar() {
        // When gender is not 0 and the random list is empty, initRandomAvatarView2 returns early
        // and the current image stays.
        if (mViewModel.gender == 0) {
            if (mViewModel.isRandomAvatarAvailable()) {
                initRandomAvatarView2()
            } else {
                val photo = findViewById<CircleImageView?>(R.id.iv_photo)
                val size = dp(100)
                GlideUtilsKt.loadHeadImage(
                    photo,
                    "http://avatar-assets.example/login_confirm_head.webp",
                    size
                )
                // A default image does not count as a selected avatar.
                mViewModel.isAvatarSelected = false
            }
        } else {
            initRandomAvatarView2()
        }
    }

    /**
     * Logs out through the login service before finishing; onBackPressed calls it once the leave
     * dialog has been shown.
     */
    fun exitAndLogout() {
        AxisServices.getService(ILoginService::class.java)?.logout(this)
        finish()
    }

    /**
     * 离开确认页
     */
    private fun showExitDialog() {

        // Here the cancel button is the one that logs out, reports and finishes. The confirm
        // button uses ReturnConfirmListener, and tapping outside the dialog does not dismiss it.
        CommonDialog.Builder()
            .title(getString(R.string.login_userinfo_return_text))
            .cancel(getString(R.string.login_userinfo_return_btn_cancel))
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    AxisServices.getService(ILoginService::class.java)?.logout(this@ConfirmInfoActivity)
                    AxisServices.getService(IHiido::class.java)?.sendEvent("20204","0005","1","1")
                    this@ConfirmInfoActivity.finish()
                }
            })
            .confirmText(getString(R.string.login_userinfo_return_btn_yes))
            .confirmListener(ReturnConfirmListener())
            .cancelOnTouchOutside(false)
            .build()
            .show(this)

        // Set after show() returns, so the flag changes onBackPressed for the rest of the
        // activity's life.
        leaveDialogShowing = true
    }

    private var leaveDialogShowing = false

    /**
     * Its onConfirm is empty, so confirming triggers no logout, report or finish from this class.
     */
    internal class ReturnConfirmListener: CommonDialog.Builder.OnConfirmListener {
        override fun onConfirm() {

        }

    }

    /**
     * End is today's date moved back 18 years; start is January 1 of the year 99 years back, since
     * Calendar months count from 0. With current year Y, selectable dates run from January 1 of
     * Y-99 to the same day in Y-18. A selection goes to the view model, whose birthdayLiveData
     * observer rewrites the field.
     */
    private fun initTimePicker() {
        TryCatchUtils.tryCatch({
            mViewModel.birthdayShowDefault = birthdayShowDefault
            val startCalendar = Calendar.getInstance()
            val endCalendar = Calendar.getInstance()

            endCalendar.set(Calendar.YEAR, endCalendar.get(Calendar.YEAR) - 18)
            startCalendar.set(startCalendar.get(Calendar.YEAR) - 99, 0, 1)

            mTimePickerView = TimePickerView.Builder(this@ConfirmInfoActivity, TimePickerView.OnTimeSelectListener { date, v ->
                //选中事件回调
                mViewModel.setBirthday(date)
                LogUtil.errorMessage("ConfirmInfoActivity", "initTimePicker() $date and view is: $v")
            })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setCancelText(getString(R.string.cancel))//取消按钮文字
                .setSubmitText(getString(R.string.login_timetiker_submit))//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(16)//标题文字大小
                .setSubCalSize(14)
                .setTitleText(getString(R.string.login_timetiker_title))//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(resources.getColor(R.color.text_xunni_12_ff5746))//标题文字颜色
                .setSubmitColor(resources.getColor(R.color.text_xunni_12_ff5746))//确定按钮文字颜色
                .setCancelColor(resources.getColor(R.color.text_xunni_12_ff5746))//取消按钮文字颜色
                .setTitleBgColor(Color.WHITE)//标题背景颜色
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setDate(mViewModel.getBirthday())
                .setRangDate(startCalendar, endCalendar)//起始终止年月日设定
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .setIsOversea(false)
                .build()
        }, InitTimePickerErrorHandler)
    }

    /**
     * Checks the shown text, not the view model, so a hint alone does not count as a chosen
     * birthday.
     */
    private fun hasBirthdayText(): Boolean {
        return !TextUtils.isEmpty(findViewById<TextView>(R.id.et_birthday).text)
    }

    /**
     * Returns true when the avatar is loaded and does nothing else. Otherwise it turns the top tip
     * red and plays an 800 ms shake that repeats once, about 1.6 s in all. Scale dips to 0.9 in
     * the first fifth, swells to 1.1 from 30% to 90% and settles at 1.0, while rotation swings
     * between -3 and 3 degrees and ends at 0. The false result stops submission.
     */
    private fun playTopTipAnimation(): Boolean {
        if (mViewModel.isAvatarLoaded) return true

        findViewById<TextView>(R.id.top_tip).setTextColor(Color.parseColor("#FF5757"))

        val scaleXHolder = PropertyValuesHolder.ofKeyframe(
            View.SCALE_X, Keyframe.ofFloat(0f, 1f),
            Keyframe.ofFloat(0.1f, 0.90f),
            Keyframe.ofFloat(0.20f, 0.90f),
            Keyframe.ofFloat(0.30f, 1.10f),
            Keyframe.ofFloat(0.4f, 1.1f),
            Keyframe.ofFloat(0.5f, 1.1f),
            Keyframe.ofFloat(0.6f, 1.1f),
            Keyframe.ofFloat(0.7f, 1.1f),
            Keyframe.ofFloat(0.8f, 1.1f),
            Keyframe.ofFloat(0.9f, 1.1f),
            Keyframe.ofFloat(1f, 1.0f)
        )
        val scaleYHolder = PropertyValuesHolder.ofKeyframe(
            View.SCALE_Y, Keyframe.ofFloat(0f, 1f),
            Keyframe.ofFloat(0.1f, 0.90f),
            Keyframe.ofFloat(0.20f, 0.90f),
            Keyframe.ofFloat(0.30f, 1.10f),
            Keyframe.ofFloat(0.4f, 1.1f),
            Keyframe.ofFloat(0.5f, 1.1f),
            Keyframe.ofFloat(0.6f, 1.1f),
            Keyframe.ofFloat(0.7f, 1.1f),
            Keyframe.ofFloat(0.8f, 1.1f),
            Keyframe.ofFloat(0.9f, 1.1f),
            Keyframe.ofFloat(1f, 1.0f)
        )
        val rotateAngleHolder = PropertyValuesHolder.ofKeyframe(
                View.ROTATION, Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.1f, -3f),
                Keyframe.ofFloat(0.20f, -3f),
                Keyframe.ofFloat(0.30f, 3f),
                Keyframe.ofFloat(0.4f, -3f),
                Keyframe.ofFloat(0.5f, 3f),
                Keyframe.ofFloat(0.6f, -3f),
                Keyframe.ofFloat(0.7f, 3f),
                Keyframe.ofFloat(0.8f, -3f),
                Keyframe.ofFloat(0.9f, 3f),
            Keyframe.ofFloat(1f, 0f)
            )

        val animator = ObjectAnimator.ofPropertyValuesHolder(findViewById<TextView>(R.id.top_tip), scaleXHolder, scaleYHolder, rotateAngleHolder)
        animator.duration = 800
        animator.repeatCount = 1
        animator.start()

        return false
    }

    /**
     * Both paths need a non-empty path and network. The file path goes into mViewModel.headUrl and
     * is drawn directly, not through headUrlLiveData. The gallery path asks for one cropped
     * picture and deletes it when offline, while the camera path keeps the file. Failures and
     * empty results do nothing.
     */
    private fun pickAvatar(fromCamera: Boolean) {
        if (fromCamera) {
            ImageCameraBuilder().setCallback(object : CameraCallback {
                override fun onFail() {}
                override fun onSuccess(imageFilePath: String) {
                    if (!FP.isEmpty(imageFilePath)) {
                        if (!NetworkUtils.isNetworkAvailable(this@ConfirmInfoActivity)) {
                            ToastUtils.showToastRes(R.string.network_error)
                        } else {
                            mViewModel.headUrl = imageFilePath
                            GlideUtilsKt.loadHeadImage(findViewById<CircleImageView>(R.id.iv_photo), imageFilePath, dp(100))
                        }
                    }
                }
            }).build(this)
        } else {
            ImagePickerBuilder().also {
                with(it.pickerParam) {
                    setMode(Mode.PICTURE)
                    setMultiSelectAble(false)
                    setNeedCrop(true)
                    setCallback(object : PickerCallback {
                        override fun onSuccess(imageItems: ArrayList<ImageItem>) {
                            if (!imageItems.isNullOrEmpty()) {
                                val imageFilePath = imageItems[0].path
                                LogUtil.info("ConfirmInfoActivity", "imageFilePath: $imageFilePath")
                                if (FP.isEmpty(imageFilePath)) return
                                if (!NetworkUtils.isNetworkAvailable(this@ConfirmInfoActivity)) {
                                    ToastUtils.showToastRes(R.string.network_error)
                                    FileHelper.deleteFile(imageFilePath)
                                } else {
                                    mViewModel.headUrl = imageFilePath
                                    GlideUtilsKt.loadHeadImage(findViewById<CircleImageView>(R.id.iv_photo), imageFilePath, dp(100))
                                }
                            }
                        }
                    })
                }
            }.let {
                it.build(this)
            }
        }
    }

    /**
     * Gender -1 returns without touching the button. Otherwise the button is enabled only when the
     * nickname field is non-empty and headUrlLiveData holds a non-empty URL; a path stored only in
     * mViewModel.headUrl does not count.
     */
    private fun refreshJumpButtonStatus() {
        if (mViewModel.gender == -1) return
        val name = findViewById<EditText>(R.id.et_nickname).text
        if (name.isEmpty()) {
            findViewById<Button>(R.id.tv_jump_home).isEnabled = false
            return
        }
        if (mViewModel.headUrlLiveData.value?.headUrl.isNullOrEmpty()) {
            findViewById<Button>(R.id.tv_jump_home).isEnabled = false
            return
        }
        LogUtil.info("ConfirmInfoActivity", "refreshDatingButtonStatus() head is: ${mViewModel.headUrlLiveData.value?.headUrl}, name is: ${findViewById<EditText>(R.id.et_nickname).text}, gender is: ${mViewModel.gender}")
        findViewById<Button>(R.id.tv_jump_home).isEnabled = true
    }

    /**
     * Uses the config lists only for gender 0 or 1 and only when that list is non-empty.
     * Otherwise, including when the config is missing, it appends Random().nextInt(99999), a value
     * from 0 to 99998, to a fixed four-character prefix, giving at most 9 characters.
     */
    private fun generateRandomNickname(): String {
        val randomNickname = AppConfigV2.getValue(AppConfigKey.RANDOM_NICKNAME, RandomNickname::class.java)
        if (null != randomNickname) {
            if (mViewModel.gender == 0) { //女性
                if (!randomNickname.femaleNicknameList.isNullOrEmpty()) {
                    return randomNickname.femaleNicknameList[Random().nextInt(randomNickname.femaleNicknameList.size)]
                }
            }
            if (mViewModel.gender == 1) { //男性
                if (!randomNickname.maleNicknameList.isNullOrEmpty()) {
                    return randomNickname.maleNicknameList[Random().nextInt(randomNickname.maleNicknameList.size)]
                }
            }
        }
        return "心动牵手" + Random().nextInt(99999)
    }

    /**
     * At exactly 10 characters, the filter's maximum, the counter takes the highlight colour and
     * the limit notice appears. Below that the counter is grey and the notice is INVISIBLE, so it
     * keeps its space. The counter reads like 7/10.
     */
    private fun updateNicknameLength() {
        if (findViewById<EditText>(R.id.et_nickname).text.length == 10) {
            findViewById<TextView>(R.id.tv_length).setTextColor(ContextCompat.getColor(this, R.color.text_37_ff5e8f))
            findViewById<TextView>(R.id.tv_nickname_length).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_length).setTextColor(ContextCompat.getColor(this, R.color.text_2_bbbbbb))
            findViewById<TextView>(R.id.tv_nickname_length).visibility = View.INVISIBLE
        }
        findViewById<TextView>(R.id.tv_length).setText(String.format("%d/%d", findViewById<EditText>(R.id.et_nickname).text.length, 10))
    }

    companion object

    /**
     * Both the avatar and camera taps go through here, so they share one dialog instance.
     */
    private fun getPhotoDialog(): PhotoSelectFaceGuideDialog = mPhotoChooseDialog.value

    /**
     * Lazy, so the dialog is built on the first tap rather than during activity construction.
     */
    private val mPhotoChooseDialog = lazy { createPhotoSelectDialog() }

    /**
     * The camera and gallery choices both go to pickAvatar; cancel does nothing here.
     */
    private fun createPhotoSelectDialog(): PhotoSelectFaceGuideDialog {
        val dialog = PhotoSelectFaceGuideDialog(this@ConfirmInfoActivity, object : PhotoSelectFaceGuideDialog.OnItemClickListener {
            override fun clickCancel() {
            }

            override fun clickSelectCamera() {
                pickAvatar(true)
            }

            override fun clickSelectPhoto() {
                pickAvatar(false)
            }
        })
        return dialog
    }
}
