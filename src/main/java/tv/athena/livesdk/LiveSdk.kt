package tv.athena.livesdk

import android.util.Log
import com.irpcservice.IRPCService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharedFlow
import tv.athena.livesdk.repo.HeartBeatRepo
import tv.athena.livesdk.repo.LiveSdkRepo

/**
 * Entry of the live platform client: its requests (LiveSdkRepo) go over the RPC channel set with
 * setHydra, its heartbeats run in HeartBeatRepo.
 */
object LiveSdk {

    /** Log lines of the live platform client. */
    object logger {
        fun info(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        fun log(tag: String, msg: String) {
            Log.i(tag, msg)
        }
    }

    /** The scope the client's own background work runs in. */
    val sdkScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val instance: LiveSdk get() = this

    @get:JvmName("repoValue")
    val repo: LiveSdkRepo get() = LiveSdkRepo

    val liveCore: LiveSdk get() = this

    fun log(tag: String, msg: String) = logger.log(tag, msg)

    fun infoF(tag: String, msg: String) = logger.info(tag, msg)

    /** Each request's headers start from the map the provider gives. */
    fun setParamsProvider(provider: () -> MutableMap<String, String>) {
        LiveSdkRepo.setHeadersProvider(provider)
    }

    /** The RPC channel every request goes over. */
    fun setHydra(service: IRPCService) {
        LiveSdkRepo.setRpcService(service)
    }

    fun getRepo(): LiveSdkRepo = LiveSdkRepo

    fun getMicApi(): LiveSdkRepo = LiveSdkRepo

    fun getInterconnectApi(): LiveSdkRepo = LiveSdkRepo

    fun getInterconnect(): LiveSdkRepo = LiveSdkRepo

    fun channelService(): LiveSdkRepo = LiveSdkRepo

    fun livePublishApi(): LiveSdkRepo = LiveSdkRepo

    fun getLivePublishApi(): LiveSdkRepo = LiveSdkRepo

    fun getHeartBeatRepo(): HeartBeatRepo = HeartBeatRepo

    fun coroutineScope(): CoroutineScope = sdkScope

    /** The interconnect heartbeat's socket state: 1 connected, 2 lost. */
    fun connectStatusFlow(): SharedFlow<Int> = HeartBeatRepo.eventFlow
}
