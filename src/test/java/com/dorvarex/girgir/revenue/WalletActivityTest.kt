package com.dorvarex.girgir.revenue

import android.os.Looper
import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.pay.wallet.WalletActivity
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

/**
 * The wallet page (URI WALLET) shows the diamond balance that the server stand-in's account
 * answer gives, asked for by the pay service over the turnover protocol.
 */
@RunWith(RobolectricTestRunner::class)
class WalletActivityTest {

    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        File(dataDir, "TurnoverSvcYrpcService").apply { mkdirs() }.resolve("GetUserAccount.json").writeText(
            """{"message": "com.lorranex.turnover.proto.nano.TurnoverProto${'$'}GetUserAccountResponse",
                "body": {"uid": 7, "accountList": [{"currencyType": 59, "amount": 5}, {"currencyType": 58, "amount": 120}]}}"""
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
    fun walletShowsTheDiamondBalanceOfTheAccount() {
        val activity = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        val balance = { activity.findViewById<TextView>(R.id.tv_have_diamond)?.text?.toString() }
        val deadline = System.currentTimeMillis() + 5000
        while (balance() != "120" && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("120", balance())
        val asked = ServerStandIn.received().last { it.functionName == "GetUserAccount" }
        assertEquals(2012, TurnoverProto.GetUserAccountRequest.parseFrom(asked.data).usedChannel)
    }
}
