/*
 * A singleton that runs runtime permission requests through PermissionUtil, optionally preceded by
 * an explanation dialog that a remote config switch enables, and passes the outcome to one
 * registered Callback. A caller first registers a Callback tied to a FragmentActivity's lifecycle;
 * from then on this object receives PermissionUtil results and forwards them until ON_DESTROY or
 * an explicit unregister clears everything. The request entry points treat a group as already held
 * only when the system grants it and a stored flag, keyed by the group's first permission, shows
 * the flow ran before. Otherwise they show the dialog or go straight to the system request. That
 * flag is written just before every system request and before the legal dialog, so the request
 * path and the legal-dialog path share it. The remaining functions show one-button dialogs that
 * send the user to the app's settings page.
 */
package com.dorvarex.girgir.commonresource.util

import android.app.Activity
import android.content.pm.PackageManager
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import log.LogUtil
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ToastUtils
import storage.AppStorage
import tv.athena.util.AppContextHolder

/**
 * 权限申请工具：按配置决定是否在系统申请前展示说明弹窗，并把结果回调给注册方。
 */
object PermissionDialogUtil: PermissionUtil.OnPermissionResult  {

    private const val TAG = "PermissionDialogUtil"
    /**
     * One fixed request code is passed to every system request made here; results are not filtered
     * by it.
     */
    private const val ASK_PERMISSION_CODE = 100222

    /**
     * lifecycle相关
     */
    private var owner: LifecycleOwner?=null
    /**
     * Clears the callback and the result listener when the registered owner is destroyed, so the
     * singleton does not keep pointing at a finished activity.
     */
    private var lifecycleObserver = LifecycleEventObserver { source, event ->
        if (event == Lifecycle.Event.ON_DESTROY) {
            LogUtil.info(TAG, "lifecycle -> unRegisterPermissionCallback()")
            unregisterPermissionCallback()
        }
    }

    /**
     * 申请权限回调
     */
    interface Callback {
        /**
         * Called both when the group was already held, without any system prompt, and after the
         * system grants it.
         */
        fun onSuccess()
        fun onNeverAskAgain()
        fun onCancel()
    }
    /**
     * Only one callback exists at a time; registering again replaces it, and every result reaching
     * this object goes to whichever is current.
     */
    private var callback: Callback?=null

    /**
     * 带法律弹窗等处理的回调
     */
    interface LegalCallback {
        /**
         * onCancel and onOk come from the dialog buttons, onFrequency when the dialog was already
         * shown once for the group, and onGranted when any permission in the group is already
         * held.
         */
        fun onCancel()
        fun onOk()
        fun onFrequency()
        fun onGranted()
    }


    /**
     * 权限已申请通过
     * @param requestCode 请求码 可区分是哪个权限申请
     */
    override fun hasPermission(requestCode: Int) {
        // Invoked by PermissionUtil once this object is registered as its result listener; the
        // request code is only logged.
        LogUtil.info(TAG, "hasPermission() requestCode: $requestCode" )
        callback?.onSuccess()
    }


    /**
     * 权限申请失败
     * @param requestCode 请求码 可区分是哪个权限申请
     * @param neverAskAgain 是否是"不再提示" 此时没有法律弹窗，系统弹出了不再提示框
     */
    override fun noPermission(requestCode: Int, neverAskAgain: Boolean) {
        LogUtil.info(TAG, "noPermission() requestCode: $requestCode, neverAskAgain: $neverAskAgain")
        // The never-ask-again case skips the toast and gets its own callback, so the caller can
        // decide to guide the user to settings instead.
        if (neverAskAgain) {
            // 永久拒绝后，不在提示申请权限
            callback?.onNeverAskAgain()
        }else{
            callback?.onCancel()
            //自定义文字提醒
            ToastUtils.showToastRes(R.string.permission_tips_toast)
        }
    }

    /**
     * 申请权限
     * @param activity FragmentActivity
     * @param permission 权限组,可用 , 分割
     */
    fun requestPermissions(activity: FragmentActivity, vararg permission: String) {
        // The flag is saved before asking, so once the system grants the group, checkPermissions
        // can return true on the next request.
        saveAcceptDialogFlag(*permission)
        PermissionUtil.getInstance().requestPermissions(activity, ASK_PERMISSION_CODE, *permission)
    }


    /**
     * 展示权限申请弹窗
     * @param activity FragmentActivity
     * @param permission 权限组
     * @param title 弹窗标题
     * @param content 文案
     * @param cancel 取消按钮文案
     * @param confirm 确认按钮文案
     */
    fun showPermissionDialog(
        activity: FragmentActivity,
        permission: Array<out String>,
        title: String,
        content: String,
        cancel: String,
        confirm: String
    ) {
        // Cancel behaves like a system denial (onCancel plus the same toast), while confirm goes
        // on to the real system request; touching outside is disabled so one of the two buttons
        // must be chosen.
        CommonDialog.Builder()
            .title(title)
            .content(content)
            .cancel(cancel)
            .confirmText(confirm)
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    callback?.onCancel()
                    ToastUtils.showToastRes(R.string.permission_tips_toast)
                }
            })
            .cancelOnTouchOutside(false)
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    requestPermissions(activity, *permission)
                }
            })
            .build()
            .show(activity)
    }


    /**
     * 展示相机申请弹窗
     * @param activity Activity
     */
    fun showCameraPermissionDialog(activity: Activity) {
        // This dialog has no cancel button; confirm opens the app's settings page, and nothing
        // here reports back to the callback.
        CommonDialog.Builder()
            .title(ResourceHelper.getString(R.string.camera_permission_title))
            .content(
                activity.getString(R.string.camera_permission_content, "心动牵手")
            )
            .confirmText(ResourceHelper.getString(R.string.dynamic_entrance_permission_setting))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.openAppSettings(activity, AppContextHolder.settingsRequestCode)
                }
            })
            .hideCancel(true)
            .build()
            .show(activity)
    }


    /**
     * 注册权限回调,供fragment和activity使用
     * 针对fragment，则要注意 作用域 和其拥有的activity的lifecycleOwner绑定，故使用时注意在onViewCreated方法里使用
     */
    fun registerPermissionCallback2(owner: FragmentActivity, callback: Callback) {
        // A destroyed owner is skipped because no later ON_DESTROY would arrive to clear the
        // registration.
        if (owner.lifecycle.currentState != Lifecycle.State.DESTROYED) {
            LogUtil.info(TAG, "registerPermissionCallback()")
            // Removes the previous owner's observer and listener first, so a second registration
            // does not leave the old activity observed.
            unregisterPermissionCallback()

            this.callback = callback
            this.owner = owner

            owner.lifecycle.addObserver(lifecycleObserver)
            PermissionUtil.getInstance().registerResultListener(this)
        }
    }

    // The callers' other names for registering the callback.
    fun setCallback(owner: FragmentActivity, callback: Callback) = registerPermissionCallback2(owner, callback)

    fun registerPermissionCallback(owner: FragmentActivity, callback: Callback) = registerPermissionCallback2(owner, callback)

    fun registerCallback(owner: FragmentActivity, callback: Callback) = registerPermissionCallback2(owner, callback)

    /**
     * Despite its name this only registers the callback; no permission is requested.
     */
    fun requestPermissionsFor(owner: FragmentActivity, callback: Callback) = registerPermissionCallback2(owner, callback)

    /** Registers [callback] when given, then asks for [permission] (when any) as [requestPermissionWithTitles] does. */
    fun requestPermission(
        activity: FragmentActivity,
        permission: Array<out String> = emptyArray(),
        @StringRes title: Int = R.string.camera_permission_titles,
        @StringRes content: Int = R.string.storage_permission_explain,
        callback: Callback? = null
    ) {
        // With a null callback, the one registered earlier, if any, still receives the outcome.
        callback?.let { registerPermissionCallback2(activity, it) }
        if (permission.isNotEmpty()) requestPermissionWithTitles(activity, permission, title, content)
    }

    /**
     * Passes the arguments in order to requestPermissionWithTitles; checkAll comes last here and
     * in that call.
     */
    fun requestPermissions(
        activity: FragmentActivity,
        permission: Array<out String>,
        @StringRes title: Int,
        @StringRes content: Int,
        @StringRes cancel: Int,
        @StringRes confirm: Int,
        checkAll: Boolean
    ) = requestPermissionWithTitles(activity, permission, title, content, cancel, confirm, checkAll)

    fun showCameraSettingDialog(activity: Activity) = showCameraPermissionDialog(activity)

    /** Sends the user to the app settings to allow storage. */
    fun showStorageSettingDialog(activity: Activity) {
        CommonDialog.Builder()
            .title(ResourceHelper.getString(R.string.music_permission_title))
            .content(ResourceHelper.getString(R.string.storage_permission_setting_content))
            .confirmText(ResourceHelper.getString(R.string.dynamic_entrance_permission_setting))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.openAppSettings(activity, AppContextHolder.settingsRequestCode)
                }
            })
            .hideCancel(true)
            .build()
            .show(activity)
    }

    fun showPermissionSettingGuide(activity: Activity?) {
        // A null activity shows nothing.
        activity?.let { showStorageSettingDialog(it) }
    }

    /**
     * Forwards to showPermissionLegalDialog, which fills in the default cancel and confirm texts.
     */
    fun showLegalPermissionDialog(
        activity: FragmentActivity,
        permission: Array<out String>,
        callback: LegalCallback,
        @StringRes title: Int,
        @StringRes content: Int
    ) = showPermissionLegalDialog(activity, permission, callback, title, content)

    /**
     * 判断是否已拥有权限，需要全都拥有则需赋值为true，只要有其一则为false
     * @param permission 权限组
     * @param checkAll 判断模式（是否全部具有权限才算拥有）true则全都有即为拥有该权限组，false则只要有一个即为拥有该权限
     */
    fun checkPermissions(permission: Array<out String>, checkAll: Boolean): Boolean {
        // Counts granted permissions while filtering; only the count decides the result.
        var checkNumbers = 0
        return permission.filter {
            val result = ContextCompat.checkSelfPermission(AppContextHolder.getAppContext(), it) == PackageManager.PERMISSION_GRANTED
            if (result) {
                checkNumbers++
                !checkAll
            } else
                false
        }.run {
            // Example: two permissions with one granted give 1 != 2, which is false with checkAll,
            // and 1 > 0, which is true without it.
            val allGranted = if (checkAll)
                checkNumbers == permission.size
            else
                checkNumbers > 0
            // Even when every permission is granted, the result stays false until the flag for the
            // first permission has been saved, so a group granted outside this flow is treated as
            // not held.
            val hasShowDialog = hasAcceptedDialog(*permission)
            if (allGranted && hasShowDialog) true else false

        }
    }

    /**
     * 展示权限申请补充声明弹窗
     */
    fun showPermissionLegalDialog(
        activity: FragmentActivity,
        permission: Array<out String>,
        callback: LegalCallback,
        @StringRes title: Int,
        @StringRes content: Int,
        @StringRes cancel: Int = R.string.permission_tips_cancel,
        @StringRes confirm: Int = R.string.permission_tips_confirm
    ) {
        when {
            // A single granted permission is enough here, and the stored flag is not consulted.
            isAnyPermissionGranted(*permission) -> {
                LogUtil.info(TAG, "showPermissionLegalDialog $permission Granted")
                callback.onGranted()
                return
            }
            // The dialog is shown at most once per first permission; later calls only report
            // onFrequency.
            hasAcceptedDialog(*permission) -> {
                callback.onFrequency()
                return
            }
            else -> {
                // Saved before the dialog appears, so cancelling still counts as having shown it;
                // onOk does not request anything itself, so the caller must do that.
                saveAcceptDialogFlag(*permission)
                CommonDialog.Builder()
                    .title(ResourceHelper.getString(title))
                    .content(ResourceHelper.getString(content))
                    .cancel(ResourceHelper.getString(cancel))
                    .confirmText(ResourceHelper.getString(confirm))
                    .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            callback?.onCancel()
                        }
                    })
                    .cancelOnTouchOutside(false)
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            callback?.onOk()
                        }
                    })
                    .build()
                    .show(activity)
            }
        }

    }

    /**
     * 统一入口，由配置系统决定是否启用文字提示和法律弹窗等。
     * @param activity FragmentActivity
     * @param permission 权限组
     * @param title 弹窗标题
     * @param content 文案
     * @param checkAll 判断模式（是否全部具有权限才算拥有）true则全都有即为拥有该权限组，false则只要有一个即为拥有该权限
     * @param cancel 取消按钮文案
     * @param confirm 确认按钮文案
     */
    fun requestPermissionWithTips(
        activity: FragmentActivity,
        permission: Array<out String>,
        title: String,
        content: String,
        @StringRes cancel: Int = R.string.permission_tips_cancel,
        @StringRes confirm: Int = R.string.permission_tips_confirm,
        checkAll: Boolean = false
    ) {
        //权限已拥有
        if (checkPermissions(permission, checkAll)) {
            // Already held, so the callback fires straight away and no dialog or system prompt
            // appears.
            callback?.onSuccess()
        } else
            //显示权限申请法律弹窗
            if (isLegalStyleEnabled()) {
                showPermissionDialog(
                    activity,
                    permission,
                    title,
                    content,
                    if (cancel == 0) "" else ResourceHelper.getString(cancel),
                    if (confirm == 0) "" else ResourceHelper.getString(confirm)
                )
            }
            //直接申请权限
            else {
                requestPermissions(activity, *permission)
            }
    }

    /**
     *该权限是否已拥有
     */
    fun isAnyPermissionGranted(vararg permission: String): Boolean {
        // Returns on the first granted permission; an empty group returns false.
        permission.forEach {
            if (ContextCompat.checkSelfPermission(AppContextHolder.getAppContext(), it) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }

        return false
    }


    /**
     * 展示录音申请弹窗
     * @param activity Activity
     */
    fun showAudioPermissionDialog(activity: Activity) {
        // Fills the content resource with a fixed name string; like the camera dialog, confirm
        // only opens the app settings.
        CommonDialog.Builder()
            .title(ResourceHelper.getString(R.string.audio_permission_title))
            .content(activity.getString(R.string.audio_permission_content, "心动牵手"))
            .confirmText(ResourceHelper.getString(R.string.dynamic_entrance_permission_setting))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.openAppSettings(activity, AppContextHolder.settingsRequestCode)
                }
            })
            .hideCancel(true)
            .build()
            .show(activity)
    }

    /**
     * 展示音乐申请弹窗
     * @param activity Activity
     */
    fun showMusicPermissionDialog(activity: Activity) {
        CommonDialog.Builder()
            .title(ResourceHelper.getString(R.string.music_permission_title))
            .content(ResourceHelper.getString(R.string.music_permission_content))
            .confirmText(ResourceHelper.getString(R.string.dynamic_entrance_permission_setting))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    PermissionUtil.openAppSettings(activity, AppContextHolder.settingsRequestCode)
                }
            })
            .hideCancel(true)
            .build()
            .show(activity)
    }

    /**
     * 统一入口申请权限 带自定义文案
     * @param activity FragmentActivity
     * @param permission 权限组,可用 , 分割
     * @param checkAll 判断模式（是否全部具有权限才算拥有）true则全都有即为拥有该权限组，false则只要有一个即为拥有该权限
     * @param title 弹窗标题
     * @param content 文案
     * @param cancel 取消按钮文案
     * @param confirm 确认按钮文案
     */
    fun requestPermissionWithTitles(
        activity: FragmentActivity,
        permission: Array<out String>,
        @StringRes title: Int = R.string.camera_permission_titles,
        @StringRes content: Int = R.string.storage_permission_explain,
        @StringRes cancel: Int = R.string.permission_tips_cancel,
        @StringRes confirm: Int = R.string.permission_tips_confirm,
        checkAll: Boolean = false
    ) {
        //权限已拥有
        if (checkPermissions(permission, checkAll)) {
            // Example: CAMERA granted, its flag saved and checkAll false gives onSuccess at once;
            // without the flag, the group goes on to the dialog or the direct request below.
            callback?.onSuccess()
        } else
            //显示权限申请法律弹窗
            if (isLegalStyleEnabled()) {
                // The switch is read on every call, so a config change applies to the next
                // request.
                showPermissionDialog(
                    activity,
                    permission,
                    if (title == 0) "" else ResourceHelper.getString(title),
                    if (content == 0) "" else ResourceHelper.getString(content),
                    if (cancel == 0) "" else ResourceHelper.getString(cancel),
                    if (confirm == 0) "" else ResourceHelper.getString(confirm)
                )
                LogUtil.info(TAG, "permission show legal style")
            }
            //直接申请权限
            else {
                requestPermissions(activity, *permission)
                LogUtil.info(TAG, "permission show illegal style")
            }
    }


    fun unregisterPermissionCallback() {
        LogUtil.info(TAG, "unRegisterPermissionCallback()")
        callback = null
        // When nothing is registered, owner is null and only the fields are reset and the listener
        // removed.
        owner?.lifecycle?.removeObserver(lifecycleObserver)
        owner = null
        PermissionUtil.getInstance().unregisterResultListener(this)
    }


    /**
     * 是否已记录过该权限组的弹窗标记（以第一个权限为键）
     */
    fun hasAcceptedDialog(vararg permission: String): Boolean {
        AppStorage.instance.configStore?.run {
            // Only the first permission forms the key, so groups that begin with the same
            // permission share one flag; an empty group throws on the index.
            return this.getBoolean("hasAcceptDialog" + permission[0], false)
        }
        // Without a config store this reports false, which keeps checkPermissions false.
        return false
    }

    /**
     * 记录该权限组已弹过申请弹窗（以第一个权限为键）
     */
    fun saveAcceptDialogFlag(vararg permission: String) {
        // If the config store is null, nothing is saved and the flow keeps treating the group as
        // never shown.
        AppStorage.instance.configStore?.putBoolean("hasAcceptDialog" + permission[0], true)
    }

    /**
     * 判断权限
     */
    fun isPermissionGranted(activity: FragmentActivity?, permission: String): Boolean {
        // The check runs against the application context; the activity argument is not read.
        return ContextCompat.checkSelfPermission(AppContextHolder.getAppContext(), permission) ==
                PackageManager.PERMISSION_GRANTED

    }

    /**
     * 是否启用权限说明弹窗（由配置开关决定）
     */
    fun isLegalStyleEnabled(): Boolean {
        // Decides whether the request entry points show the explanation dialog before the system
        // prompt or ask directly.
        return AppConfigV2.getBoolean(AppConfigKey.PERMISSION_LEGAL_SWITCH)
    }
}
