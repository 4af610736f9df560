/*
 * Checks that the service locator's several names share one instance, built once by the binder
 * class named after the interface, and that an interface with no binder gives null.
 */
package app.axis

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.axis.AxisLifecycle
import tv.athena.core.axis.AxisProvider

interface IProbeService {
    fun name(): String
}

class ProbeServiceImpl : IProbeService, AxisLifecycle {
    var inits = 0
    override fun name() = "probe"
    override fun init() { inits++ }
    override fun unInit() {}
}

/**
 * Builds a new implementation on each call, so the same-instance checks below need the locator to
 * keep the first one.
 */
class `IProbeService$$AxisBinder` : AxisProvider<IProbeService> {
    override fun buildAxisPoint(clazz: Class<IProbeService>): IProbeService = ProbeServiceImpl()
}

interface IUnboundService

@RunWith(RobolectricTestRunner::class)
class AxisCenterTest {
    @Test
    fun everyNameOfTheLocatorReachesOneServiceBuiltByItsBinder() {
        val service = axis.ServiceHub.AxisServices.getService(IProbeService::class.java)!!
        assertEquals("probe", service.name())
        assertSame(service, tv.athena.core.axis.Axis.getService(IProbeService::class.java))
        assertSame(service, AxisServices.get(IProbeService::class.java))
        assertSame(service, servicehub.ServiceHub.get(IProbeService::class.java))
        // One init call shows the lifecycle ran once across four lookups.
        assertEquals(1, (service as ProbeServiceImpl).inits)
    }

    @Test
    fun aServiceWithoutBinderIsNull() {
        assertNull(axis.ServiceHub.getService(IUnboundService::class.java))
    }
}
