package com.dorvarex.girgir

import android.os.Looper
import android.util.Base64
import app.axis.AxisServices
import com.hydra.Hydra
import com.hydra.ServerStandIn
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.ChannelServiceImpl
import tv.athena.util.AppContextHolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.util.zip.DeflaterOutputStream

/**
 * The server stand-in's data folder for one test (a rule): a new folder and an empty request log
 * before, and after, the requests the test started let finish (so none reaches a later test) and
 * the folder gone. [connect] also puts the RPC channel in, as the signed-in app has it.
 */
class ServerData(private val connect: Boolean = true) : ExternalResource() {

    lateinit var dir: File

    override fun before() {
        dir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dir.path)
        ServerStandIn.clearReceived()
        if (connect) {
            AppContextHolder.init(RuntimeEnvironment.getApplication())
            AxisServices.getService(ISvcService::class.java)!!.config().setIService(ChannelServiceImpl(Hydra.newIRPCServiceInstance())).apply()
        }
    }

    override fun after() {
        var last = -1
        var stable = 0
        val deadline = System.currentTimeMillis() + 5000
        while (stable < 10 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(30)
            val now = ServerStandIn.received().size
            if (now == last) stable++ else stable = 0
            last = now
        }
        ServerStandIn.clearReceived()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dir.deleteRecursively()
    }

    /** The server answers [service]/[function] with [body] as a [message]; [extra] adds e.g. `"headers": {…}`. */
    fun answer(service: String, function: String, message: Class<*>, body: String, extra: String = "") {
        File(dir, service).apply { mkdirs() }.resolve("$function.json")
            .writeText("""{"message": "${message.name}", "body": $body${if (extra.isEmpty()) "" else ", $extra"}}""")
    }

    /** Waits until the server has received [count] requests, then lets their answers arrive. */
    fun awaitRequests(count: Int) {
        val deadline = System.currentTimeMillis() + 5000
        while (ServerStandIn.received().size < count && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The requests of [function] received so far. */
    fun received(function: String) = ServerStandIn.received().filter { it.functionName == function }
}

/** Runs the main looper until [done] holds or [ms] have passed; answers [done]. */
fun waitFor(ms: Long = 5000, done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + ms
    while (!done() && System.currentTimeMillis() < deadline) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
    return done()
}

/** [json] as the turnover gift service packs its lists: zlib, then Base64. */
fun packed(json: String): String {
    val out = ByteArrayOutputStream()
    DeflaterOutputStream(out).use { it.write(json.toByteArray()) }
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}
