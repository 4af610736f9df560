/*
 * Checks RevenueImpl in a small room: RoomModel (id 42) gets the feature added, ChatHeard
 * subscribes to Sly, and the gift list holding prop 20 (Rose, price 10) is loaded on channel 2012
 * before each test. broadcast posts a PropUsed BroadcastEvent that carries a GiftBroadcastEvent
 * for that prop. The feature turns it into a ComboHitEvent, which the binder class at the end of
 * the file hands to ChatHeard. The last test opens the gift bar and checks the channel of every
 * gift-list request.
 */
package com.dorvarex.girgir.revenue.gift

import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.dorvarex.girgir.LiveSourceType
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.revenui.IRevenue
import com.dorvarex.girgir.revenui.RevenueImpl
import com.dorvarex.girgir.waitFor
import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.proto.nano.TurnoverProto
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.util.AppContextHolder
import java.lang.ref.WeakReference

/**
 * The blind-date room's gift feature (RevenueImpl, as the room's view model holds it): a turnover gift
 * broadcast of the room reaches its chat as a gift event named from the gift list, and the gift
 * button opens the gift bar on the room's gift channel.
 */
@RunWith(RobolectricTestRunner::class)
class RoomGiftTest {

    @get:Rule
    val server = ServerData(connect = false)
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val room = RoomModel()
    private val chat = ChatHeard()

    /** A room's view model holding its features, sid 42. */
    class RoomModel : BaseViewModel() {
        // 42 is the same value that broadcast and getGiftList use.
        override fun getId() = 42L
        // The !! throws if the view model has no manager; addApi registers the feature so that
        // getApi(IRevenue) finds it in the last test.
        fun add(feature: BaseComponent) = manager!!.addApi(feature)
        // close lets tearDown run the view model's onCleared.
        fun close() = onCleared()
    }

    /** The gift events the room's chat hears. */
    class ChatHeard {
        /**
         * Collects every ComboHitEvent in arrival order; the tests read it only after waitFor.
         */
        val hits = mutableListOf<ComboHitEvent>()

        @MessageBinding
        fun onHit(event: ComboHitEvent) {
            hits.add(event)
        }
    }

    @Before
    fun setUp() {
        val list = """[{"propsId": 20, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 10, "currencyType": 58}]}]"""
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        AxisServices.getService(IPayUIService::class.java)!!.init()
        AxisServices.getService(IGiftUIService::class.java)!!.init()
        // The feature is built with the activity, this room and LIVING_ROOM, then added to the
        // room.
        room.add(RevenueImpl(screen.get(), room, LiveSourceType.LIVING_ROOM))
        Sly.subscribe(chat)
        var loaded = false
        AxisServices.getService(IGiftUIService::class.java)!!.getGiftList(42, 0, 2012, object : IDataCallback<LoadAllGiftResult> {
            override fun onDataLoaded(data: LoadAllGiftResult) { loaded = true }
            override fun onDataNotAvailable(code: Int, msg: String) {}
        }, true)
        waitFor { loaded }
    }

    @After
    fun tearDown() {
        // Unsubscribes first, so no event posted while the room closes reaches this chat.
        Sly.unSubscribe(chat)
        room.close()
        screen.pause().stop().destroy()
    }

    private fun broadcast(hits: Long) {
        // Sender 8 "Bob", receiver 7 "Ann", prop 20 once on channel 2012; hits sets the combo's
        // hit number.
        val gift = TurnoverProto.GiftBroadcastEvent().apply {
            uid = 8; senderNickname = "Bob"; recvUid = 7; recvNickname = "Ann"
            propsId = 20; count = 1; comboHits = hits; usedChannel = 2012; expand = "{}"
        }
        // The serialized gift is wrapped as a TurnoverPbBroadcast PropUsed event and posted on
        // Sly.
        Sly.post(BroadcastEvent(1L, 2147483812L, 42L, "TurnoverPbBroadcast", "PropUsed", MessageNano.toByteArray(gift)))
    }

    @Test
    fun roomGiftBroadcastReachesTheChatWithTheGiftsName() {
        broadcast(1)
        waitFor { chat.hits.isNotEmpty() }
        // single also checks that one broadcast gives exactly one event.
        val hit = chat.hits.single()
        assertEquals("Bob", hit.sendernickname)
        assertEquals("Ann", hit.recvernickname)
        // The name and price are not in the broadcast; they come from the loaded gift list's entry
        // for prop 20 (name Rose, currencyAmount 10).
        assertEquals("Rose", hit.propsName)
        assertEquals(10L, hit.price)
    }

    @Test
    fun laterHitsOfACombo_doNotReachTheChatAgain() {
        // Hit 2 is posted before hit 1, and only hit 1 is expected, so an event whose comboHits is
        // above 1 must not reach the chat.
        broadcast(2)
        broadcast(1)
        waitFor { chat.hits.isNotEmpty() }
        // The sleep and idle let any late handling of the hit-2 broadcast finish before the list
        // is compared.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1L), chat.hits.map { it.comboHits })
    }

    @Test
    fun giftButtonOpensTheGiftBarOnTheRoomsChannel() {
        // showGift(null) opens the bar; idling the main looper lets its dialog fragment be added.
        room.getApi(IRevenue::class.java)!!.showGift(null)
        shadowOf(Looper.getMainLooper()).idle()
        val bar = screen.get().supportFragmentManager.fragments.filterIsInstance<GiftBarDialog>().single()
        // A lambda, so each call looks the grid up again while the bar's view and pager fill in.
        val grid = { bar.view?.findViewById<View>(R.id.vp_gift_pop)?.findViewById<RecyclerView>(R.id.rv_gift_page) }
        // One item, for the single gift, prop 20.
        waitFor { (grid()?.adapter?.itemCount ?: 0) == 1 }
        assertEquals(1, grid()!!.adapter!!.itemCount)
        // Covers every GetPropSimpleByAppId request, from setUp and from the bar, so any channel
        // other than 2012 fails the check.
        val channels = server.received("GetPropSimpleByAppId").map { TurnoverProto.GetPropSimpleByAppIdRequest.parseFrom(it.data).usedChannel }
        assertEquals(setOf(2012), channels.toSet())
    }
}

/** Hands the room chat's gift events to [RoomGiftTest.ChatHeard]. */
class `RoomGiftTest$ChatHeard$$SlyBinder`(target: RoomGiftTest.ChatHeard, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * Held weakly, so the binder does not keep a ChatHeard alive.
     */
    private val target = WeakReference(target)

    /**
     * A message whose obj is not a ComboHitEvent, or whose target is gone, is ignored.
     */
    override fun handlerMessage(msg: android.os.Message) {
        (msg.obj as? ComboHitEvent)?.let { target.get()?.onHit(it) }
    }

    /**
     * ComboHitEvent is the only message type this binder subscribes to.
     */
    override fun messages(): ArrayList<SlyBridge.Subscription> =
        arrayListOf(SlyBridge.Subscription(ComboHitEvent::class.java, true, false, 0L))
}
