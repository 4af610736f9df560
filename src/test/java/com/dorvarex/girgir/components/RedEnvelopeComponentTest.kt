/*
 * RedEnvelopeComponent is hosted in Room, a fragment that acts as its own IRoomContextProxy,
 * inside a BaseActivity. enter answers getNewUserGift, adds Room, registers and attaches the
 * component, and waits for the component's first request. The test then checks the entry view and
 * the component's gift data, and opens NewUserGiftDialog from the entry. It swaps the server
 * answers before tapping the dialog's action, so the reload that follows finds no gift.
 */
package com.dorvarex.girgir.components

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.components.contracts.IRoomContextProxy
import com.dorvarex.girgir.components.redenvelope.IRedEnvelopeComponent
import com.dorvarex.girgir.components.redenvelope.NewUserGiftDialog
import com.dorvarex.girgir.components.redenvelope.RedEnvelopeComponent
import com.dorvarex.girgir.core.IBaseApi
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.lifecyclecomponent.LifecycleBaseFragment
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.FindYouMission
import com.jxinsurance.tcqianshou.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The blind-date room's new-user gift (red envelope), hosted as the living page registers it: the room's gift
 * loads, its entry shows and opens the gift dialog, whose taking the gift reloads it: gone.
 */
@RunWith(RobolectricTestRunner::class)
class RedEnvelopeComponentTest {
    @get:Rule
    val server = ServerData()

    /** The room's screen as its components see it: a container for the red envelope. */
    class Room : LifecycleBaseFragment<IRoomContextProxy>(), IRoomContextProxy {
        // No layout resource is used because onCreateView builds the views in code; the inner
        // FrameLayout carries the id that is passed to the component as its container.
        override val layoutId = 0
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply { addView(FrameLayout(context).apply { id = R.id.red_envelope_container }) }
        // Searches the fragment's own view, so it returns null before that view exists.
        override fun <T : View> findViewByIdOnFragment(id: Int): T? = view?.findViewById(id)
        override fun getContextProxy(): IRoomContextProxy = this
        override fun attachedActivity() = activity as BaseActivity
        override fun attachedFragment(): Fragment = this
        // No room APIs are provided: every class gets null.
        override fun getRoomApi(apiClass: Class<out IBaseApi>): IBaseApi? = null
        // Throws if the component asks for the living main view, so a test that reaches it fails.
        override fun getLivingMainView(): ILivingRoomMainView = throw UnsupportedOperationException()
        // Every uid, the current user included, reports seat -1.
        override fun getSeatPos(uid: Long) = -1
        override fun getMySeatPos() = -1
        override fun checkGameStatusView() {}
    }

    private fun enter(gift: String): Pair<BaseActivity, Room> {
        server.answer("findYouMission", "getNewUserGift", FindYouMission.GetNewUserGiftResp::class.java, gift)
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val room = Room()
        // commitNow creates the view synchronously, so the container exists before the component
        // is attached to it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, room).commitNow()
        room.getComponentMngr().registerComponent(RedEnvelopeComponent(room, 0, containerId = R.id.red_envelope_container))
        room.attachAllComponents()
        // Returns only after the first getNewUserGift request has reached the server.
        server.awaitRequests(1)
        return activity to room
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theRoomsGiftShowsItsEntryWhoseDialogTakesItAndTheEntryGoes() {
        // The gift has status 1 and a single award named Rose.
        val (activity, room) = enter("""{"code":0,"newUserGift":{"awardInfos":[{"name":"Rose","iconUrl":""}],"status":1}}""")
        val entry = room.requireView().findViewById<View>(R.id.tv_red_envelope)
        val component = room.getComponentMngr().findLoadedComponent(IRedEnvelopeComponent::class.java)!!
        // The entry only becomes visible once the gift has loaded.
        assertTrue(waitFor { entry.visibility == View.VISIBLE })
        assertEquals("Rose", component.getNewUserGiftData()!!.awardInfos[0].name)

        entry.performClick()
        idle()
        // single() fails if the click opened no dialog, or more than one.
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<NewUserGiftDialog>().single()
        // Taken: the room has no gift for this user any more.
        server.answer("findYouMission", "receiveNewUserGift", FindYouMission.ReceiveNewUserGiftResp::class.java, """{"code":0}""")
        // The second getNewUserGift answer has code 0 and no newUserGift. Both answers are set
        // before the click so the reload after taking the gift reads them.
        server.answer("findYouMission", "getNewUserGift", FindYouMission.GetNewUserGiftResp::class.java, """{"code":0}""")
        dialog.requireView().findViewById<View>(R.id.tv_operate).performClick()
        // Two requests means the first load from enter plus the reload that followed taking the
        // gift.
        assertTrue(waitFor { server.received("getNewUserGift").size == 2 && entry.visibility == View.GONE })
        // After the empty reload, the component holds no gift data.
        assertNull(component.getNewUserGiftData())
    }
}
