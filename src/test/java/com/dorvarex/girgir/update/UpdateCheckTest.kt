package com.dorvarex.girgir.update

import android.os.Environment
import android.os.Looper
import android.os.StrictMode
import androidx.appcompat.app.AppCompatActivity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskFour
import com.duowan.appupdatelib.AppContextHolder
import com.duowan.appupdatelib.listener.IUpdateHelper
import com.duowan.appupdatelib.utils.ResourceHelper
import com.duowan.appupdatelib.utils.UpdateInstaller
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import tv.athena.http.HttpInterceptors

/**
 * The start's update check asks the update server (here one on this machine) with the installed
 * version (1.0.0); a newer version is offered in the update dialog, an older one is not. A downloaded
 * package opens in the system installer.
 */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    private lateinit var server: HttpServer
    private val requests = CopyOnWriteArrayList<JSONObject>()
    private var offered = ""

    @Before
    fun setUp() {
        // The device has its storage mounted with room for the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/update/check") { exchange ->
            requests += JSONObject(exchange.requestBody.bufferedReader().readText())
            val body = """{"code":0,"result":{"ver":"$offered","des":"Version $offered is out","url":"http://localhost/app.apk"}}"""
                .toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY, "http://localhost:${server.address.port}")
    }

    @After
    fun tearDown() {
        StrictMode::class.java.getMethod("disableDeathOnFileUriExposure").invoke(null)
        System.clearProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY)
        server.stop(0)
    }

    /** Runs the start's update step over a shown screen until the server answered and the dialog had its time. */
    private fun checkAtStart(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AsyncLaunchTaskFour().initUpdate()
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline && (requests.isEmpty() || updateDialog(activity) == null)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private fun updateDialog(activity: AppCompatActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().firstOrNull()

    @Test
    fun newerVersionIsOfferedInTheUpdateDialog() {
        offered = "1.2.0"
        val activity = checkAtStart()

        assertEquals("1.0.0", requests.last().getString("sourceVersion"))
        assertEquals("tcqianshou", requests.last().getString("appid"))
        assertNotNull(updateDialog(activity))
    }

    @Test
    fun olderOrSameVersionIsNotOffered() {
        offered = "0.9.9"
        val activity = checkAtStart()

        assertTrue(requests.isNotEmpty())
        assertNull(updateDialog(activity))
    }

    @Test
    fun aDownloadedPackageOpensInTheSystemInstaller() {
        // As the system does for an app that targets Android 7 or later: a file uri handed to another app throws.
        StrictMode::class.java.getMethod("enableDeathOnFileUriExposure").invoke(null)
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.setContext(app) // the update library's context, as its set-up hands it over
        val apk = ResourceHelper.resolveFile(app.packageName, "update_1.2.0.apk").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        var started: Boolean? = null

        UpdateInstaller.installApk(apk, object : IUpdateHelper.InstallCallback {
            override fun onInstallStart(success: Boolean) {
                started = success
            }
        })

        assertEquals(true, started)
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("content", install.data?.scheme)
    }
}
