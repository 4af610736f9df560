/*
 * Before each test, the activity is opened, user 42 is set with auto-login, ChatRoomImpl is
 * cleared and BlinddateViewModel.onCreate runs. Then Host is added, and it registers and attaches
 * RoomPublicScreenComponent in onViewCreated. Host answers getRoomApi from the activity's own
 * BlinddateViewModel, so the component reaches the features that onCreate registered. Messages go
 * in through the IPublicScreen service from LiveExitHelper or through the component itself. rows()
 * lays out the RecyclerView and returns the rows it shows. tearDown destroys the activity,
 * releases the view model, clears ChatRoomImpl again and saves an empty account before clearing
 * the cache.
 */
package com.dorvarex.girgir.components.publicscreen

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.lifecyclecomponent.LifecycleBaseFragment
import com.dorvarex.girgir.publicscreen.IPublicScreen
import com.dorvarex.girgir.publicscreen.ui.viewholder.ExampleViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.NoNickNameViewHolder
import com.dorvarex.girgir.publicscreen.ui.viewholder.PublicScreenMsgType
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.waitFor
import com.jxinsurance.tcqianshou.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import tv.athena.live.component.business.chatroom.ChatRoomImpl

/** The blind-date room's public screen component, hosted as the living page registers it. */
@RunWith(RobolectricTestRunner::class)
class RoomPublicScreenComponentTest {
    @get:Rule
    val server = ServerData()

    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    /**
     * ViewModelProvider returns one instance per activity, so this is the same view model that
     * Host's getRoomApi looks up.
     */
    private val viewModel = ViewModelProvider(screen.get()).get(BlinddateViewModel::class.java)

    /** The room page as far as the component needs it: the container and the room's APIs. */
    class Host : LifecycleBaseFragment<IRoomContextProxy>(), IRoomContextProxy {
        override val layoutId = R.layout.include_room_public_screen

        // Registering after super.onViewCreated means the container from
        // include_room_public_screen already exists when the components attach.
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            componentManager.registerComponent(RoomPublicScreenComponent(this, 0, containerId = R.id.public_screen_container))
            attachAllComponents()
        }

        override fun getContextProxy(): IRoomContextProxy = this
        override fun attachedActivity(): BaseActivity = requireActivity() as BaseActivity
        override fun attachedFragment(): Fragment = this
        // The cast only widens the class type so it matches getApi's parameter.
        @Suppress("UNCHECKED_CAST")
        override fun getRoomApi(apiClass: Class<out IBaseApi>): IBaseApi? =
            ViewModelProvider(requireActivity()).get(BlinddateViewModel::class.java).getApi(apiClass as Class<IBaseApi>)
        override fun getLivingMainView(): ILivingRoomMainView = throw UnsupportedOperationException()
        override fun getSeatPos(uid: Long) = -1
        override fun getMySeatPos() = -1
        override fun checkGameStatusView() {}
    }

    @Before
    fun openRoom() {
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).withAutoLogin(true).build())
        // onClear runs here and again in tearDown, so each test starts from ChatRoomImpl's cleared
        // state.
        ChatRoomImpl().onClear()
        // onCreate runs before Host is added, so the features are registered by the time the
        // component attaches and calls getRoomApi.
        viewModel.onCreate(screen.get())
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, Host()).commitNow()
    }

    @After
    fun tearDown() {
        screen.pause().stop().destroy()
        viewModel.release()
        ChatRoomImpl().onClear()
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /** The rows the public screen shows now. */
    private fun rows(): List<RecyclerView.ViewHolder> {
        // Picks the single RecyclerView directly under the container; single() fails if there is
        // none or more than one.
        val container = screen.get().findViewById<ViewGroup>(R.id.public_screen_container)
        val list = (0 until container.childCount).map { container.getChildAt(it) }.filterIsInstance<RecyclerView>().single()
        // An explicit measure and layout at 1080 by 1920 binds the rows so
        // findViewHolderForAdapterPosition can return them; mapNotNull drops any position that was
        // not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it) }
    }

    @Test
    fun aTextSentThroughThePublicScreenShowsAsTheSendersRow() {
        // Text sent through the service shows up as an ExampleViewHolder whose message is the sent
        // text.
        LiveExitHelper.instance.getService(IPublicScreen::class.java)!!.sendChatInputMessage("Hello")
        assertTrue(waitFor { rows().isNotEmpty() })
        val row = rows().single() as ExampleViewHolder
        assertEquals("Hello", row.messageView.text.toString())
    }

    @Test
    fun anotherComponentsSystemTipShowsAsASystemLine() {
        val host = screen.get().supportFragmentManager.fragments.single() as Host
        val component = host.getComponentMngr().findLoadedComponent(IRoomPublicScreenComponent::class.java)!!
        // Only a system tip (type 10) is shown; another type is only logged.
        component.sendPublicScreenMsg(1, "Not shown")
        // Sent after the type 1 message; single() below shows that the type 1 message added no
        // row.
        component.sendPublicScreenMsg(10, "The room is locked")
        assertTrue(waitFor { rows().isNotEmpty() })
        val line = rows().single().itemView.findViewById<TextView>(R.id.tv_chat_message)
        assertEquals("The room is locked", line.text.toString())
    }

    @Test
    fun aGiftToAllGuestsShowsOnceAsTheSendersGiftLine() {
        // Each gift has the same sender, Bob, and prop, Rose, and is marked as sent to all guests
        // through expend; only the receiver differs.
        fun gift(receiver: Long) = ComboHitEvent().apply {
            senderuid = 9L; sendernickname = "Bob"; recveruid = receiver; recvernickname = "Ann"; propsName = "Rose"
            expend = """{"isSendAllGuest": 1}"""
        }
        val publicScreen = LiveExitHelper.instance.getService(IPublicScreen::class.java)!!
        // The room broadcasts the merged gift (no receiver) and one per guest: only the merged one shows.
        publicScreen.sendMessageToSelf(PublicScreenMsgType.TYPE_COMBO_HIT, "", null, gift(0L))
        // The per-guest copy addressed to receiver 7 must not add a second line.
        publicScreen.sendMessageToSelf(PublicScreenMsgType.TYPE_COMBO_HIT, "", null, gift(7L))
        assertTrue(waitFor { rows().isNotEmpty() })
        // A single row of type NoNickNameViewHolder: the merged gift, shown without a nickname
        // header.
        val line = rows().single() as NoNickNameViewHolder
        // The line holds the sender's nickname and the prop name within fixed text; the receiver's
        // nickname Ann does not appear.
        assertEquals("Bob 将Rose __ 送给 全体嘉宾", line.messageView.text.toString())
    }
}
