/*
 * Coordinates third-party login. It keeps one current handler chosen by product, starts the login,
 * logout, number-taking and unbind flows, and forwards activity results to that handler. The
 * object itself is the IThirdPartyListener passed to handlers. It relays each outcome to the app's
 * eventListener on the main thread, then releases the handler, and reports a stat under sCode.
 * initProducts must run first, through ThirdPartyConfigImpl.apply, so that ChannelServiceImpl and
 * ThirdPartyRouter point at this object.
 */
package tv.athena.thirdparty.impl

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.log.LogFacade
import qq.QQLogin
import stats.StatsReporter
import tv.athena.core.interceptor.ActivityResultCallback
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.ChannelServiceImpl
import tv.athena.thirdparty.api.CivilizationHolder
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.thirdparty.api.IThirdParty
import tv.athena.thirdparty.api.IThirdPartyActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.IThridPartyTakeANumberListener
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.impl.facebook.FacebookLogin
import tv.athena.thirdparty.impl.google.GoogleLogin
import tv.athena.thirdparty.impl.instagram.InstagramLogin
import tv.athena.thirdparty.impl.kakao.KaKaoLogin
import tv.athena.thirdparty.impl.line.LineLogin
import tv.athena.thirdparty.impl.naver.NaverLogin
import tv.athena.thirdparty.impl.snapchat.SnapChatLogin
import tv.athena.thirdparty.impl.twitch.TwitchLogin
import tv.athena.thirdparty.impl.twitter.TwitterLogin
import tv.athena.thirdparty.impl.unbind.UnbindLauncher
import tv.athena.thirdparty.impl.vk.VKLogin
import tv.athena.thirdparty.impl.weibo.WeiBoLogin
import wechat.WeChatLogin

internal object ThirdPartyImpl : IThirdParty, IThirdPartyListener {

    private var eventListener: IThirdPartyListener? = null
    /**
     * Handler for the product most recently asked for through getHandler; it is replaced whenever
     * another product is requested and cleared only by logout(NONE).
     */
    private var currentHandler: ThirdPartyHandler? = null

    private var TAG: String = "ThirdPartyImpl"
    /**
     * Stats id passed to every StatsReporter.report call here; setSCode replaces this default.
     */
    private var sCode = 50228
    private val products = mutableListOf<ThirdPartyProduct>()

    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Runs the runnable at once when already on the main looper and otherwise posts it, so the
     * listener callbacks below reach the app on the main thread.
     */
    private fun runOnMainThread(runnable: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run()
        } else {
            mainHandler.post(runnable)
        }
    }

    /**
     * Registered with the activity each time a login starts. Results and destroy go to whichever
     * handler is current when they arrive, which may not be the one that was current at
     * registration.
     */
    private val activityResultCallback = object : ActivityResultCallback {

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
            CivilizationHolder.log(TAG, "mActivityResultCallback")
            // Gives false when no handler is current yet.
            return currentHandler?.handleActivityResult(requestCode, resultCode, data) ?: false
        }

        override fun onDestroy() {
            currentHandler?.release()
        }
    }

    internal fun setSCode(sCode: Int) {
        this.sCode = sCode
    }

    /**
     * Handlers built here use saveHandler false, so they only run init and never become
     * currentHandler. If one product's init throws, the error is logged and the loop goes on with
     * the next product.
     */
    internal fun initProducts(productList: List<ThirdPartyProduct>) {
        products.addAll(productList)
        ChannelServiceImpl.setThirdParty(this)
        ThirdPartyRouter.setDelegate(this)
        products.forEach {
            try {
                getOrCreateHandler(it, false)?.init()
            } catch (e: Throwable) {
                LogFacade.errorWithCause(TAG, "init $it product error.", e)
            }
        }
    }

    override fun removeEventListener() {
        eventListener = null
    }

    override fun setEventListener(listener: IThirdPartyListener) {
        eventListener = listener
    }

    /**
     * An AeFragmentActivity is checked first and wrapped in ActivityWrapper, and an
     * IThirdPartyActivity is used as is. Any other activity throws IllegalArgumentException.
     */
    private fun wrapActivity(activity: Activity): IThirdPartyActivity {
        val isAeActivity = activity is AeFragmentActivity
        if (isAeActivity || activity is IThirdPartyActivity) {
            return if (isAeActivity) {
                ActivityWrapper(activity as AeFragmentActivity)
            } else activity as IThirdPartyActivity
        } else throw IllegalArgumentException("activity must extends AeFragmentActivity or implements IThirdPartyActivity ")
    }

    override fun thirdParty(activity: Activity, product: ThirdPartyProduct) {
        CivilizationHolder.log(TAG, "start thirdParty $product")
        // The interceptor is registered before login starts, so the result from the SDK's activity
        // can reach the handler's handleActivityResult.
        wrapActivity(activity).registerActivityResultInterceptor(activityResultCallback)
        // getHandler makes this product's handler current. For example, if currentHandler is for
        // GOOGLE and product is LINE, a new LineLogin replaces it before login is called.
        getHandler(product)?.login(activity, this)
        StatsReporter.report(sCode, "thirdParty${product.key}", "click", 1)
    }

    override fun thirdParty(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        thirdParty(activity as Activity, product)
    }

    override fun <T> thirdPartyBySdkApi(activity: Activity, product: ThirdPartyProduct, sdkApi: T?) {
        wrapActivity(activity)
        wrapActivity(activity).registerActivityResultInterceptor(activityResultCallback)
        getHandler(product)?.loginBySdkApi(activity, this, sdkApi)
        StatsReporter.report(sCode, "thirdPartyBySdkApi${product.key}", "click", 1)
    }

    override fun <T> thirdPartyBySdkApi(activity: AeFragmentActivity, product: ThirdPartyProduct, sdkApi: T?) {
        thirdPartyBySdkApi(activity as Activity, product, sdkApi)
    }

    override fun logout(product: ThirdPartyProduct) {
        CivilizationHolder.log(TAG, "logout, $product")
        // A specific product logs out through its own handler, which also becomes current. NONE
        // logs out whatever handler is current and then clears it.
        if (product != ThirdPartyProduct.NONE) {
            getHandler(product)?.logout()
        } else {
            currentHandler?.logout()
            currentHandler = null
        }
    }

    override fun takeANumber(activity: Activity, product: ThirdPartyProduct, listener: IThridPartyTakeANumberListener) {
        getHandler(product)?.takeANumber(activity, listener)
    }

    override fun takeANumber(activity: AeFragmentActivity, product: ThirdPartyProduct, listener: IThridPartyTakeANumberListener) {
        takeANumber(activity as Activity, product, listener)
    }

    /**
     * Lets ThirdPartyRouter deliver results through the same callback that registered activities
     * use.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent): Boolean {
        return activityResultCallback.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sdk登录结果回调
     */
    override fun onCancel(product: ThirdPartyProduct) {
        CivilizationHolder.log(TAG, "onCancel product $product")
        // The app is told first and the handler is released after, both on the main thread. The
        // stat report below runs on the calling thread and may happen before this runnable does.
        runOnMainThread(Runnable {
            eventListener?.onCancel(product)
            // getHandler returns the current handler when its product matches. Otherwise a fresh
            // handler for this product is created, made current and released.
            getHandler(product)?.release()
        })
        StatsReporter.report(sCode, "thirdParty${product.key}", "cancel", 1)
    }

    override fun onTPLFailed(product: ThirdPartyProduct, result: ThirdPartyFailResult, t: Throwable) {
        CivilizationHolder.log(TAG, "onTPLFailed product $product, error:, $t")
        runOnMainThread(Runnable {
            eventListener?.onTPLFailed(product, result, t)

            // A failed login also logs out the handler before releasing it.
            getHandler(product)?.logout()

            getHandler(product)?.release()
        })
        StatsReporter.report(sCode, "thirdParty${product.key}", "fail", 1)
    }

    override fun onTPLSuccess(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo) {
        CivilizationHolder.log(TAG, "onTPLSuccess product $product, userInfo $userInfo")
        runOnMainThread(Runnable {
            eventListener?.onTPLSuccess(product, userInfo)
            getHandler(product)?.release()
        })
        StatsReporter.report(sCode, "thirdParty${product.key}", "suc", 1)
    }

    private fun getHandler(product: ThirdPartyProduct): ThirdPartyHandler? {
        return getOrCreateHandler(product, true)
    }

    private fun getOrCreateHandler(product: ThirdPartyProduct, saveHandler: Boolean): ThirdPartyHandler? {
        // With saveHandler true, a new handler is built only when the current one is for another
        // product or there is none. With saveHandler false, one is always built and returned
        // without touching currentHandler.
        if (!saveHandler || currentHandler?.getProduct() != product) {
            // Products without a case here get a NoOpHandler, whose calls do nothing.
            val createHandler = when (product) {
                ThirdPartyProduct.VK ->
                    VKLogin(product)
                ThirdPartyProduct.QQ ->
                    QQLogin(product)
                ThirdPartyProduct.WECHAT ->
                    WeChatLogin(product)
                ThirdPartyProduct.TWITTER ->
                    TwitterLogin(product)
                ThirdPartyProduct.FACEBOOK ->
                    FacebookLogin(product)
                ThirdPartyProduct.LINE ->
                    LineLogin(product)
                ThirdPartyProduct.TWITCH ->
                    TwitchLogin(product)
                ThirdPartyProduct.WEIBO ->
                    WeiBoLogin(product)
                ThirdPartyProduct.GOOGLE ->
                    GoogleLogin(product)
                ThirdPartyProduct.SNAPCHAT ->
                    SnapChatLogin(product)
                ThirdPartyProduct.KAKAO ->
                    KaKaoLogin(product)
                ThirdPartyProduct.INSTAGRAM ->
                    InstagramLogin(product)
                ThirdPartyProduct.NAVER ->
                    NaverLogin(product)
                else ->
                    NoOpHandler(product)
            }
            if (saveHandler) {
                currentHandler = createHandler
            } else {
                return createHandler
            }
        }
        return currentHandler
    }

    override fun unBindThirdToken(activity: Activity, openId: String, uId: String, systemToken: String, apptoken: String, givenToken: String, product: ThirdPartyProduct, applicationInfo: String) {
        // The wrapped result is discarded, so this call only rejects unsupported activities by
        // throwing.
        wrapActivity(activity)
        // The launcher gets this object as its listener, so any outcome it reports goes to
        // eventListener and stats the same way a login result does.
        UnbindLauncher(product, openId, uId, systemToken, apptoken, givenToken, applicationInfo).apply { listener = this@ThirdPartyImpl }.start(activity)
    }

    override fun unBindThirdToken(activity: AeFragmentActivity, openId: String, uId: String, systemToken: String, apptoken: String, givenToken: String, product: ThirdPartyProduct, applicationInfo: String) {
        unBindThirdToken(activity as Activity, openId, uId, systemToken, apptoken, givenToken, product, applicationInfo)
    }


}
