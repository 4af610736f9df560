/*
 * Opens the VIP page through IVipUIService from a bare Activity, then builds VipActivity from the
 * Intent that call started. setUp registers a two-product GetChargeCurrencyConfig answer and
 * initialises the pay service. The test waits for the product rows and checks that the second row
 * names the year product. It then decodes the last config request to check its used channel.
 */
package com.dorvarex.girgir.revenue

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import com.dorvarex.girgir.revenue.pay.vip.VipActivity
import com.dorvarex.girgir.waitFor
import com.lorranex.turnover.proto.nano.TurnoverProto
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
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

    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        server.answer("TurnoverSvcYrpcService", "GetChargeCurrencyConfig", TurnoverProto.GetChargeCurrencyConfigResponse::class.java,
            """{"confList": [{"name": "VIP month", "productId": "vip1", "srcAmount": 30.0}, {"name": "VIP year", "productId": "vip12", "srcAmount": 298.0}]}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @Test
    fun vipPageListsTheVipProducts() {
        // A plain Activity is enough as the caller; only the Intent it is asked to start matters.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AxisServices.getService(IVipUIService::class.java)!!.showVipPage(from, IVipUIService.FromType.TYPE_PERSONAL, null)
        // showVipPage must start the activity at once, since nextStartedActivity is read without
        // waiting.
        val started = shadowOf(from).nextStartedActivity
        assertEquals(VipActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(VipActivity::class.java, started).setup().get()
        val list = page.findViewById<LinearLayout>(R.id.ll_vip_products)
        // Rows arrive after the config answer, so the test waits for at least two. It then asserts
        // exactly two, which catches extra rows.
        waitFor { list.childCount >= 2 }
        assertEquals(2, list.childCount)
        // Row index 1 is the second product, the 298.0 year plan.
        assertEquals(true, (list.getChildAt(1) as TextView).text.contains("VIP year"))
        // VIP type 0 lists the products of used channel 2013.
        val asked = server.received("GetChargeCurrencyConfig").last()
        assertEquals(2013, TurnoverProto.GetChargeCurrencyConfigRequest.parseFrom(asked.data).usedChannel)
    }
}
