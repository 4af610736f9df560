package com.dorvarex.girgir.revenue

import android.app.Activity
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.revenue.pay.vip.VipActivity
import com.hydra.ServerStandIn
import com.lorranex.turnover.proto.nano.TurnoverProto
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/** The VIP page opens from IVipUIService and lists the VIP products the charge config answers. */
@RunWith(RobolectricTestRunner::class)
class VipPageTest {

    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        File(dataDir, "TurnoverSvcYrpcService").apply { mkdirs() }.resolve("GetChargeCurrencyConfig.json").writeText(
            """{"message": "com.lorranex.turnover.proto.nano.TurnoverProto${'$'}GetChargeCurrencyConfigResponse",
                "body": {"confList": [{"name": "VIP month", "productId": "vip1", "srcAmount": 30.0}, {"name": "VIP year", "productId": "vip12", "srcAmount": 298.0}]}}"""
        )
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    @Test
    fun vipPageListsTheVipProducts() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AxisServices.getService(IVipUIService::class.java)!!.showVipPage(from, IVipUIService.FromType.TYPE_PERSONAL, null)
        val started = shadowOf(from).nextStartedActivity
        assertEquals(VipActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(VipActivity::class.java, started).setup().get()
        val list = page.findViewById<LinearLayout>(R.id.ll_vip_products)
        val deadline = System.currentTimeMillis() + 5000
        while (list.childCount < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(2, list.childCount)
        assertEquals(true, (list.getChildAt(1) as TextView).text.contains("VIP year"))
        // VIP type 0 lists the products of used channel 2013.
        val asked = ServerStandIn.received().last { it.functionName == "GetChargeCurrencyConfig" }
        assertEquals(2013, TurnoverProto.GetChargeCurrencyConfigRequest.parseFrom(asked.data).usedChannel)
    }
}
