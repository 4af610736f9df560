/*
 * Routes an incoming launch to its target screen, or to login when there is no usable session.
 * onCreate sets up screen sizes, registers the activity with Sly and then checks the last login
 * account. If that session qualifies, the URI and two flags are read from the intent and passed to
 * DealJumpUtil.jump, and the activity finishes. Otherwise the login service is asked to log in,
 * and the activity stays open. The Sly registration is removed in onDestroy.
 */
package com.dorvarex.girgir.schemalaunch

import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.axis.ServiceHub
import app.log.LogUtil
import auth.UserSession
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.login.ILoginService
import tv.athena.core.sly.Sly

class SchemeActivity : FragmentActivity() {

    companion object {
        private const val TAG = "SchemeActivity"
        const val EXTRA_URI = "extra_uri"
        const val EXTRA_JUMP_HOME_WHEN_NO_EXIT: String = "extra_jump_home_when_no_exit"
        const val EXTRA_IS_FIRST_ACTIVITY = "is_first_activity"
    }

    /**
     * Stays null until handleIntentUri runs, so it is only set when the session check passes.
     */
    private var uri: Uri? = null
    private var isFirstActivity: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.debug(TAG, "SchemeActivity oncreate")
        // The first screen of every start: the screen sizes are known before the screen it routes to.
        ScreenUtils.init(this)
        Sly.register(this)
        routeByLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with Sly.register in onCreate, so the activity is not left registered after it is
        // destroyed.
        Sly.unRegister(this)
    }


    private fun routeByLogin() {
        // All three must hold: auto-login is on, and neither the stored account's userId nor the
        // current user id is 0; any failure sends the user to login.
        if(UserSession.IdGenerator.lastLoginAccount().autoLogin && UserSession.IdGenerator.lastLoginAccount().userId != 0L && UserSession.IdGenerator.currentUserId() != 0L){
            LogUtil.warn(TAG, "AuthModel.getLastLoginAccount().autoLogin = ${UserSession.IdGenerator.lastLoginAccount().autoLogin},AuthModel.getLastLoginAccount().userId = ${UserSession.IdGenerator.lastLoginAccount().userId}")
            handleIntentUri()
        }else{
            LogUtil.info(TAG, "go to login")
            // If no ILoginService is found, the safe call skips login and nothing else happens.
            ServiceHub.AxisServices.getService(ILoginService::class.java)?.login(this)
        }
    }

    private fun handleIntentUri() {
        // The URI comes in the extra, else as the intent's data (a girgir:// link opened from
        // outside); neither gives an empty string, so Uri.parse never receives null.
        uri = Uri.parse(intent?.getStringExtra(EXTRA_URI) ?: intent?.dataString.orEmpty())
        // A missing intent or extra yields false.
        val isJumpHomeWhenNoExit = intent?.getBooleanExtra(EXTRA_JUMP_HOME_WHEN_NO_EXIT, false) ?: false
        isFirstActivity = intent?.getBooleanExtra(EXTRA_IS_FIRST_ACTIVITY, false) ?: false
        LogUtil.info(TAG, "current uri is = $uri, host = ${uri?.host}, path = ${uri?.path}" +",isFirstActivity ="+isFirstActivity)
        DealJumpUtil.jump(this, uri, isFirstActivity, isJumpHomeWhenNoExit)
        // Called right after the jump, so this routing screen is removed once it has handed off.
        finish()
    }

}
