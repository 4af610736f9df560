/*
 * Sets up Kinds and the A/B test client for one app context, with an optional proxy that is
 * reached only through reflection. initialize supplies a default logger, applies stored settings,
 * initializes the client with the context, key and id, and then tries the proxy hook. build
 * chooses a storage and hands it to KindsManager along with the context. Both read isProxy, so
 * proxyEnabled must be set before either runs.
 */
package app.kinds

import abtest.YYABTestClientImpl
import android.content.Context
import android.util.Log
import com.duowan.mobile.main.kinds.CivilizationHolder
import com.duowan.mobile.main.kinds.CoroutineLauncher
import com.duowan.mobile.main.kinds.ILogger
import com.duowan.mobile.main.kinds.KindStorage
import com.duowan.mobile.main.kinds.KindsManager
import com.lorranex.meta.privacy.fix.MethodInvoker

class KindsInitBuilder(
    private val context: Context,
    private val appKey: String,
    private val appId: String
) : KindsInitConfig() {

    companion object

    /** 只把错误日志输出到Logcat */
    class LogcatLogger : ILogger {
        override fun e(tag: String, msg: String?) {
            Log.e(tag, msg)
        }

        override fun e(tag: String, msg: String?, throwable: Throwable) {
            Log.e(tag, msg, throwable)
        }

        override fun e(tag: String, throwable: Throwable) {
            Log.e(tag, "", throwable)
        }

        /**
         * Non-error levels are discarded, so the info calls in build and initialize print nothing
         * through this logger.
         */
        override fun d(tag: String, msg: String?) {

        }

        override fun i(tag: String, msg: String?) {

        }

        override fun v(tag: String, msg: String?) {

        }

        override fun w(tag: String, msg: String?) {
        }
    }

    override fun build(): KindsInitConfig {
        getLogger()?.i("KindsInitBuilder", "apply isProxy:" + isProxy())
        // With the proxy on, the storage class is loaded by reflection and wraps a fresh
        // CivilizationHolder. Any failure, including a missing class or a failed cast to
        // KindStorage, falls back to a bare CivilizationHolder.
        val realStorage = if (isProxy()) {
            try {
                val aClass = Class.forName("com.duowan.kindsActivity.SettingActivityStorage")
                val settingActivityStorage = aClass.getConstructor(
                    Context::class.java, KindStorage::class.java
                ).newInstance(context, CivilizationHolder())
                settingActivityStorage as KindStorage
            } catch (e: Exception) {
                getLogger()?.i("KindsInitBuilder", "this project don't compile kinds-activity")
                CivilizationHolder()
            }
        } else {
            CivilizationHolder()
        }
        KindsManager.setup(realStorage, CoroutineLauncher())
        KindsManager.attach(context)
        return this
    }

    override fun initialize() {
        if (getLogger() == null) {
            // This is set before applyConfig so that the default logger is wired into the A/B test
            // config and LogHolder.
            setLogger(LogcatLogger())
        }
        applyConfig()
        // This runs after applyConfig, so the client starts with the settings just pushed into its
        // config.
        YYABTestClientImpl.instance().init(
            context,
            appKey,
            appId
        )
        if (isProxy()) {
            try {
                // 项目里不一定存在kinds-activity，所以通过反射来获取代理的单例方法
                val method = Class.forName("com.duowan.kindsActivity.proxy.YYABTestClientProxyHelper")
                    .getMethod("proxyABTestClientInstance", Context::class.java)
                getLogger()?.i("KindsInitBuilder", "proxy open")
                // Failures in the lookup or the call are only logged, and initialization otherwise
                // completes.
                MethodInvoker.invoke(method, null, context)
            } catch (e: Exception) {
                getLogger()?.e("KindsInitBuilder", e)
            }
        }
    }

}
