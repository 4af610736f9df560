/*
 * Base activity that ties each screen into shared app services. It subscribes to Sly while alive,
 * posts resume and pause events, and owns a DialogManager that queues dialogs. Dialog display is
 * held back by a save-state flag: onSaveInstanceState sets it, and onResume or
 * onRestoreInstanceState clears it and pops the queue again. Runtime permissions go through
 * requestPermission, and the result is routed back by request code to one stored callback. When
 * launched with the first-activity extra, it runs the FirstActivityTaskManager task once on the
 * next resume, and it hands each touch event to registered listeners and the accessibility
 * detector.
 */
package com.dorvarex.girgir.framework.platform

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dorvarex.girgir.framework.anti.AccessibilityDetect
import com.dorvarex.girgir.framework.anti.Wrap
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.messages.ActivityEvent
import com.dorvarex.girgir.framework.messages.ActivityStatus
import com.dorvarex.girgir.framework.perf.IPerfMonitorScene
import com.dorvarex.girgir.framework.perf.PerfMonitorConfig
import com.dorvarex.girgir.framework.perf.PerfMonitorScene
import com.dorvarex.girgir.framework.platform.firstactivitytask.FirstActivityTaskManager
import com.dorvarex.girgir.framework.util.ActivityDispatchTouchEventUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.norvino.queue.scene.IScene
import app.crash.TryCatchUtils
import app.log.LogFacade
import app.scene.DefaultScene
import tv.athena.core.sly.Sly
import tv.athena.util.common.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * @Description: 基类
 */
open class BaseActivity : AbsBackPressHandle(), IScene, IPerfMonitorScene {

    companion object {
        /**
         * Queues [dialog] on the top live BaseActivity, from any thread (it switches to the main
         * thread). [priority] is the caller's rank for the dialog; the queue shows dialogs in the
         * order they come. Returns false when no BaseActivity is on top.
         */
        suspend fun showDialogInQueueSuspend(dialog: IDialog, priority: Int = 0): Boolean =
            withContext(Dispatchers.Main) {
                // The safe cast yields null when the top activity isn't a BaseActivity, and then
                // false is returned without queuing anything.
                val activity = AppManager.getNotDestroyedTopActivity() as? BaseActivity ?: return@withContext false
                // The dialog goes to the back of the queue because showFirst defaults to false,
                // and true is returned even when canShowDialog makes the activity drop it.
                activity.showDialogInQueue(dialog)
                true
            }
    }

    private val Tag = "BaseActivity"
    /**
     * Request code that marks results from doRequestPermissions; onRequestPermissionsResult hands
     * any other code to super.
     */
    private val PERMISSION_REQUEST_CODE = 0xCA

    interface ShareSuccessCallback {
        fun onSuccess()
    }

    interface PermissionCallback {
        fun hasPermission()
        fun noPermission()
    }

    /**
     * Set once in onCreate, then passed to touch listeners and used in logs.
     */
    private var localClassName: String = ""

    /**
     * isFirstActivity records the intent extra, and pendingFirstActivityTask is cleared once the
     * task runs, so later resumes skip it until a new intent re-arms it.
     */
    private var isFirstActivity = false
    private var pendingFirstActivityTask = false

    /**
     * Kept together with rejectedCallback when a denial came back without a rationale.
     */
    private var pendingPermissions: Array<out String>? = null
    private var resumed = false
    private var dialogManager: DialogManager? = null
    private var shareSuccessCallback: ShareSuccessCallback? = null
    /**
     * Holds a callback only while one request is in flight; a second requestPermission call
     * replaces it, so only the latest caller is answered.
     */
    private var permissionCallback: PermissionCallback? = null
    private var rejectedCallback: PermissionCallback? = null

    /**
     * True between onSaveInstanceState and the next onResume or onRestoreInstanceState;
     * DialogManager shows nothing while it is set.
     */
    private var onSaveInstanceStateCalled = false

    fun isDestroyedOrFinishing(): Boolean {
        return isDestroyed || isFinishing
    }

    /**
     * Subclasses return false to make showDialogInQueue drop dialogs, leaving only a log line.
     */
    protected open fun canShowDialog(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity's @MessageBinding methods hear their messages (through its $$SlyBinder) while it lives.
        Sly.subscribe(this)
        localClassName = getLocalClassName()


        // One manager per activity instance, holding a reference back to this activity for showing
        // dialogs.
        dialogManager = DialogManager(this)

        if(shouldDetectAccessibility()){
            AccessibilityDetect.startDetect()
        }

        // Reads the first-activity extra here so that onResume can run the task.
        checkFirstActivityIntent(intent)
    }

    /**
     * Subclasses return false to keep onCreate from starting accessibility detection.
     */
    protected open fun shouldDetectAccessibility(): Boolean {
        return true
    }

    override fun onDestroy() {
        shareSuccessCallback = null
        KeyboardUtils.hideKeyboard(this)
        hideLoading()

        // Pending dialogs are dropped and the manager released, so dialogs queued after this point
        // are ignored through the null safe call.
        dialogManager?.clearQueue()
        dialogManager = null
        // Ends the subscription made in onCreate.
        Sly.unsubscribe(this)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent re-reads the extra, so a reused activity can run the first-activity task
        // again on its next resume.
        checkFirstActivityIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        resumed = false

        Sly.post(ActivityEvent(ActivityStatus.OnPause, this))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Success needs a non-empty result array with every entry granted; the callback is
            // cleared after one answer.
            if (allPermissionsGranted(grantResults)) {
                permissionCallback?.hasPermission()
                permissionCallback = null
            } else {
                if (permissionCallback != null) {
                    var showRationale = true
                    // The loop stops at the first permission without a rationale and keeps the
                    // callback and permission list in rejectedCallback and pendingPermissions.
                    // Example: for camera and mic, with rationale true for camera and false for
                    // mic, the loop stops at mic.
                    for (perm in permissions) {
                        //When user click don't ask again, shouldShowRequestPermissionRationale will return false;
                        showRationale = showRationale && ActivityCompat.shouldShowRequestPermissionRationale(this, perm)
                        if (!showRationale) {
                            rejectedCallback = permissionCallback
                            pendingPermissions = permissions
                            break
                        }
                    }
                    // noPermission is called in both denial cases, whether or not a rationale
                    // would show.
                    permissionCallback?.noPermission()
                    permissionCallback = null
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Whichever of this and onResume runs first clears the flag and retries the queue; the
        // second finds the flag false and skips.
        if (onSaveInstanceStateCalled) {
            onSaveInstanceStateCalled = false
            dialogManager?.popQueue()
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume while set; only onDestroy or setShareSuccessCallback(null) clears
        // it.
        shareSuccessCallback?.onSuccess()
        resumed = true
        Sly.post(ActivityEvent(ActivityStatus.OnResume, this))

        if (onSaveInstanceStateCalled) {
            onSaveInstanceStateCalled = false
            dialogManager?.popQueue()
        }

        // Runs after the resume event and the queue retry, and does nothing unless the
        // first-activity task is still pending.
        dealFirstActivityTask()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        onSaveInstanceStateCalled = true
    }

    fun isOnSaveInstanceStateCalled(): Boolean {
        return onSaveInstanceStateCalled
    }

    fun getDialogManager(): DialogManager? {
        return dialogManager
    }

    /**
     * 请求权限的 Runnable ATTENTION !!!! 在 Android6.0 以下版本以为是有该权限
     */
    fun requestPermission(runnable: PermissionCallback, vararg permissions: String) {
        // Empty input returns without calling either callback method.
        if (permissions.isEmpty()) {
            return
        }

        permissionCallback = runnable
        // Below Android M, or when every permission is already granted, the callback is answered
        // at once without a system request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPermissions(*permissions)) {
            doRequestPermissions(*permissions)
        } else {
            permissionCallback?.hasPermission()
            permissionCallback = null
        }
    }

    private fun doRequestPermissions(vararg permission: String) {
        // A failure to request is only logged; the stored callback stays set and is not answered.
        TryCatchUtils.tryCatch({
            ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE)
        },{
            LogFacade.errorMessage(Tag, "requestPermissions error")
        })
    }

    fun setShareSuccessCallback(callback: ShareSuccessCallback?) {
        shareSuccessCallback = callback
    }


    /**
     * Returns false at the first permission not granted; an empty list counts as granted.
     */
    private fun hasPermissions(vararg permissions: String): Boolean {
        for (perm in permissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    override fun getWindowManager(): WindowManager {
        // While detection runs, the framework WindowManager is wrapped once and the same Wrap is
        // returned on later calls. Otherwise the plain one is returned, and the cached wrapper is
        // kept for the next time detection runs.
        if (AccessibilityDetect.isDetecting()) {
            if (wrappedWindowManager == null) {
                wrappedWindowManager = Wrap(super.getWindowManager())
            }
            return wrappedWindowManager!!
        }
        return super.getWindowManager()
    }

    private var wrappedWindowManager: Wrap? = null

    private fun allPermissionsGranted(grantResults: IntArray): Boolean {
        // An empty array, which the system can deliver when the request is interrupted, counts as
        // a denial.
        if (grantResults.isEmpty()) {
            return false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

    fun showLoading() {
        try {
            // No loading dialog is shown on a closing activity; any exception is logged at info
            // level and not rethrown.
            if (isDestroyed || isFinishing) return
            LoadingDialogUtil.show(this)
        } catch (e: Exception) {
            LogFacade.info(Tag, "showLoading error $e")
        }
    }

    fun showLoadingWithContent(content: String) {
        try {
            if (isDestroyed || isFinishing) return
            LoadingDialogUtil.show(this, content = content)
        } catch (e: Exception) {
            LogFacade.info(Tag, "showLoading error $e")
        }
    }



    fun hideLoading() {
        try {
            // Hiding runs even while closing, so onDestroy can remove a loading dialog that is
            // still up.
            LogFacade.debug(Tag, "hideLoading, closing=${isDestroyed || isFinishing}")
            LoadingDialogUtil.hide(this)
        } catch (e: Exception) {
            LogFacade.info(Tag, "hideLoading error $e")
        }
    }

    fun showDialogInQueue(dialog: IDialog, showFirst: Boolean? = false) {
        if (!canShowDialog()) {
            LogFacade.info(Tag, "current activity not show dialog:$this")
            return
        }

        // showFirst may be null; through isTrue, only an explicit true puts the dialog at the head
        // of the queue.
        if (showFirst.isTrue()) {
            dialogManager?.enqueueDialogFirst(dialog)
        } else {
            dialogManager?.enqueueDialog(dialog)
        }
    }

    private fun checkFirstActivityIntent(intent: Intent?) {
        // A missing intent or a missing extra reads as false.
        isFirstActivity = intent?.getBooleanExtra("key_is_first_activity", false) ?: false
        pendingFirstActivityTask = isFirstActivity
    }

    private fun dealFirstActivityTask() {
        if (!isFirstActivity) {
            return
        }
        if (!pendingFirstActivityTask) {
            return
        }

        // Cleared before executing, so the task runs once per arming.
        pendingFirstActivityTask = false
        LogFacade.info(Tag, "this is $localClassName ,dealFirstActivityTask")
        FirstActivityTaskManager.getTask()?.execute(this)
    }

    override fun freq(): Int {
        // Falls back to 1 when the config is absent; maxCount falls back to 10 the same way.
        return AppConfigV2.getValue(AppConfigKey.PREF_MONITOR_CONFIG, PerfMonitorConfig::class.java)?.monitorLoopFreq ?: 1
    }

    override fun maxCount(): Int {
        return AppConfigV2.getValue(AppConfigKey.PREF_MONITOR_CONFIG, PerfMonitorConfig::class.java)?.monitorMaxCount ?: 10
    }

    override fun alias(): PerfMonitorScene {
        return PerfMonitorScene.NONE
    }

    override fun currentScene(): Class<out IScene> {
        return DefaultScene::class.java
    }

    override fun currentScenes(): List<Class<out IScene>>? {
        return emptyList<Class<out IScene>>()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Listeners and the detector see every event before normal dispatch, including events the
        // view tree later consumes.
        ActivityDispatchTouchEventUtil.getListeners().forEach {
            it.dispatchTouchEvent(localClassName, ev)
        }
        // For detecting accessibility
        AccessibilityDetect.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchGenericMotionEvent(ev: MotionEvent?): Boolean {
        return when(ev?.action) {
            // Generic events with action 9, 7 or 10 are reported as handled and never reach super;
            // a null event goes to super.
            9, 7, 10 -> true
            else -> super.dispatchGenericMotionEvent(ev)
        }
    }

}
