package com.dorvarex.girgir.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): `mvn -q test -Dtest=AppStart [-Dstart.uri=girgir://…]`.
 * Writes target/start/screen.txt and a PNG for each window.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val activity = Host.start(Host.launcherIntent(System.getProperty("start.uri")))
        val dir = File(System.getProperty("start.out", "target/start"))
        Host.writeScreen(activity, dir)
        println(File(dir, "screen.txt").readText())
    }
}
