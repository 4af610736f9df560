/*
 * Holds optional settings for the A/B test client and for Kinds, and copies them into the client's
 * shared config on demand. The config object is fetched from YYABTestClientImpl when an instance
 * is constructed. applyConfig forwards each field only when it is non-null, so unset values keep
 * whatever the config already holds. Subclasses decide in build and initialize when applyConfig
 * runs and what follows it.
 */
package app.kinds

import abtest.YYABTestClientImpl
import com.duowan.mobile.main.kinds.ILogger
import com.duowan.mobile.main.kinds.KindsCore
import com.duowan.mobile.main.kinds.KindsManager
import com.duowan.mobile.main.kinds.LogHolder
import com.duowan.mobile.main.kinds.SerializationService
import com.yy.abtest.IYYABTestConfig
import com.yy.abtest.IYYABTestLog
import com.yy.abtest.http.IHttpClient
import com.yy.gslbsdk.thread.ThreadPoolMgr
import java.util.concurrent.Executor

abstract class KindsInitConfig {
    //线程池
    internal var gslbThreadPool: ThreadPoolMgr.ITaskExecutor? = null
    internal var abThreadPool: Executor? = null

    //ABtest特属
    internal var oaid: String? = null
    internal var channel: String? = null
    internal var strategy: Int? = null
    internal var debugEnv: Boolean? = null
    internal var url: String? = null
    internal var androidId: String? = null
    internal var areaCode: String? = null
    internal var uid: Long? = null
    internal var httpClient: IHttpClient? = null
    internal var imei: String? = null
    internal var mac: String? = null
    internal var extParam: String? = null
    internal var useInternationalEnv: Boolean? = null
    internal var useHttp: Boolean? = null

    //Kinds相关
    private var logger: ILogger? = null
    private var kindsEnabled: Boolean? = null
    private var serialization: SerializationService? = null
    /**
     * Read by isProxy and false by default, so the reflective proxy paths stay off unless this is
     * set.
     */
    internal var proxyEnabled = false

    /**
     * Returned by getConfig; every applyConfig call writes into this same object.
     */
    private val config = YYABTestClientImpl.instance().config()


    abstract fun build(): KindsInitConfig

    fun setStrategy(strategy: Int): KindsInitConfig {
        this.strategy = strategy
        return this
    }

    /**
     * Unlike the other setters, this takes effect on KindsCore immediately, while the config side
     * waits for applyConfig.
     */
    fun setDebugEnv(isDebugEnv: Boolean): KindsInitConfig {
        this.debugEnv = isDebugEnv
        KindsCore.setDebug(isDebugEnv)
        return this
    }

    fun setChannel(channel: String): KindsInitConfig {
        this.channel = channel
        return this
    }

    fun setAbThreadPool(executor: Executor): KindsInitConfig {
        this.abThreadPool = executor
        return this
    }

    fun isProxy(): Boolean {
        return proxyEnabled
    }

    fun setLogger(logger: ILogger): KindsInitConfig {
        this.logger = logger
        return this
    }

    fun getLogger(): ILogger? {
        return logger
    }


    /**
     * This can run more than once: each run re-sends every non-null field, and a null field never
     * clears a value set earlier.
     */
    fun applyConfig() {
        url?.let {
            config.setUrl(it)
        }
        useInternationalEnv?.let {
            config.setUseInternationalEnv(it)
        }

        debugEnv?.let {
            config.setUseDebugEnv(it)
        }

        strategy?.let {
            config.setABTestType(it)
        }
        uid?.let {
            config.setUid(it)
        }
        channel?.let {
            config.setChannel(it)
        }
        // Wraps the Kinds logger in an adapter for the A/B test config and also makes it the
        // LogHolder logger, so both libraries log through it.
        logger?.let {
            config.setLoger(object : IYYABTestLog {
                override fun error(tag: String?, msg: String?) {
                    // Null tags become empty strings because the Kinds logger takes a non-null
                    // tag.
                    it.e(tag ?: "", msg)
                }

                override fun error(tag: String?, msg: String?, throwable: Throwable?) {
                    // A null throwable is replaced by a new RuntimeException because the
                    // three-argument error needs one, so the stack trace then points into this
                    // adapter.
                    it.e(tag ?: "", msg, throwable ?: RuntimeException())
                }

                override fun debug(tag: String?, msg: String?) {
                    it.d(tag ?: "", msg)
                }

                override fun info(tag: String?, msg: String?) {
                    it.i(tag ?: "", msg)
                }

                override fun verbose(tag: String?, msg: String?) {
                    it.v(tag ?: "", msg)
                }

                override fun warn(tag: String?, msg: String?) {
                    it.w(tag ?: "", msg)
                }
            })
            LogHolder.logger = it
        }
        areaCode?.let {
            config.setAreaCode(it)
        }
        imei?.let {
            @Suppress("DEPRECATION")
            config.setImei(it)
        }
        extParam?.let {
            config?.setExtParam(it)
        }
        httpClient?.let {
            config?.setHttpClient(it)
        }
        mac?.let {
            config?.setMac(it)
        }
        oaid?.let {
            config?.setOaid(it)
        }
        androidId?.let {
            config?.setAndroidId(it)
        }
        serialization?.let {
            KindsCore.setSerialization(it)
        }
        useHttp?.let {
            config.setUseHttp(it)
        }
        // Sets a global flag on KindsManager rather than on the A/B test config.
        kindsEnabled?.let {
            KindsManager.enabled = it
        }
        gslbThreadPool?.let {
            config.setGslbThreadPoll(it)
        }
        abThreadPool?.let {
            config.setAbThreadPoll(it)
        }
    }

    fun getConfig(): IYYABTestConfig {
        return config
    }

    abstract fun initialize()
}
