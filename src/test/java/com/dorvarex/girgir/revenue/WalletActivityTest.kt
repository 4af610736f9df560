/*
 * Builds WalletActivity directly, waits for its diamond TextView to read 120, then decodes the
 * last GetUserAccount request. The account answer holds two currencies, type 59 with 5 and type 58
 * with 120, so showing 120 means the page picks type 58.
 */
package com.dorvarex.girgir.revenue

import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.pay.wallet.WalletActivity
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
import tv.athena.util.AppContextHolder

/**
 * The wallet page (URI WALLET) shows the diamond balance that the server stand-in's account
 * answer gives, asked for by the pay service over the turnover protocol.
 */
@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {

    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        server.answer("TurnoverSvcYrpcService", "GetUserAccount", TurnoverProto.GetUserAccountResponse::class.java,
            """{"uid": 7, "accountList": [{"currencyType": 59, "amount": 5}, {"currencyType": 58, "amount": 120}]}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
    }

    @Test
    fun walletShowsTheDiamondBalanceOfTheAccount() {
        val activity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        // Read through a lambda so each poll finds the view again; it is null until the view
        // exists.
        val balance = { activity.findViewById<TextView>(R.id.tv_have_diamond)?.text?.toString() }
        waitFor { balance() == "120" }
        assertEquals("120", balance())
        val asked = server.received("GetUserAccount").last()
        // The wallet asks with used channel 2012, where the VIP page uses 2013.
        assertEquals(2012, TurnoverProto.GetUserAccountRequest.parseFrom(asked.data).usedChannel)
    }
}
