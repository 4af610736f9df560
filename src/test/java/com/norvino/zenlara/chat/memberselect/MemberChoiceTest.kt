/*
 * Opens the member choice page through IGroupNavigationService and checks what it posts on
 * SlyBridge. setUp fills the group cache with three members, giving 7102 role 3, and registers a
 * handler that keeps each MemberSelectEvent in picked. tearDown unregisters that handler and
 * clears the cache, so neither carries into the next test. open() takes the intent the navigation
 * service started from a plain activity and builds the choice page from it. It then measures and
 * lays out the list until three rows exist, because a RecyclerView creates its rows only when laid
 * out.
 */
package com.norvino.zenlara.chat.memberselect

import android.app.Activity
import android.app.Application
import android.os.Message
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.dorvarex.girgir.waitFor
import com.norvino.zenlara.R
import com.norvino.zenlara.api.IGroupNavigationService
import com.norvino.zenlara.chat.CurGroupChatDataCachePool
import com.norvino.zenlara.chat.memberselect.view.SelectConfirmView
import familygroup.MemberSelectEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.athena.core.sly.SlyBridge

/**
 * The member picker the family gift panel opens (MemberSelectFragment): the group's members, managers
 * first, the ones already picked ticked, the choice posted back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberChoiceTest {
    /**
     * Filled from the SlyBridge callback; each test expects exactly one event in it.
     */
    private val picked = ArrayList<MemberSelectEvent>()
    private val handler = object : SlyBridge.IMessageHandler {
        // Messages whose obj is not a MemberSelectEvent are ignored.
        override fun handlerMessage(msg: Message) {
            (msg.obj as? MemberSelectEvent)?.let { picked.add(it) }
        }

        override fun messages() = arrayListOf(SlyBridge.Subscription(MemberSelectEvent::class.java, false, true, 0))
    }

    /**
     * Only uid 7102 gets role id 3 and the others get 0, which lets the first test see that member
     * listed first.
     */
    private fun member(uid: Long, name: String) = FamilySvcAggregation.FamilyMemberInfo.newBuilder()
        .setUserInfo(FamilySvcAggregation.BizUserInfo.newBuilder().setUid(uid).setNickname(name))
        .setGroupUserInfo(FamilySvcAggregation.GroupUserInfo.newBuilder().setUid(uid).setRoleId(if (uid == 7102L) 3 else 0)).build()

    @Before
    fun setUp() {
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        // The members go in as Ari, Bea, Cal, and the list is expected to show Bea first.
        CurGroupChatDataCachePool.updateUsers(listOf(member(7101, "Ari"), member(7102, "Bea"), member(7103, "Cal")))
        // Registered before any page opens, so no posted choice is missed.
        SlyBridge.register(handler)
    }

    @After
    fun tearDown() {
        SlyBridge.unregister(handler)
        // The cache is cleared so the next test sees only the members it sets.
        CurGroupChatDataCachePool.clearState()
    }

    private fun open(multiple: Boolean, selected: List<Long>): Pair<MemberChoiceActivity, RecyclerView> {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        AxisServices.getService(IGroupNavigationService::class.java)!!
            .toChoiceUserActivity(from, "Pick", "", multiple, selected, true)
        // nextStartedActivity is the intent the navigation service started, so the page receives
        // the title, mode and picked ids exactly as sent.
        val page = Robolectric.buildActivity(MemberChoiceActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.memberSelectView)
        // Measuring and laying out inside the wait lets the list create rows once its adapter has
        // data.
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            list.childCount == 3
        }
        return page to list
    }

    /**
     * Each row is itself a CheckBox, so its text and checked state are read from it directly.
     */
    private fun row(list: RecyclerView, i: Int) = list.getChildAt(i) as CheckBox

    @Test
    fun severalMembersArePickedAndPostedBack() {
        // 7102 arrives already picked, so its row starts ticked and stays in the result.
        val (page, list) = open(true, listOf(7102L))
        assertEquals("Bea", row(list, 0).text.toString())
        assertTrue(row(list, 0).isChecked)

        // Row 2 is 7103. Ticking it and then clicking the confirm view's second child posts the
        // choice.
        row(list, 2).performClick()
        (page.findViewById<SelectConfirmView>(R.id.confirmView).getChildAt(1)).performClick()

        // The event lists 7102 before 7103 and carries the role id taken from the cache.
        assertEquals(listOf(7102L, 7103L), picked.single().members.map { it.uid })
        assertEquals(3, picked.single().members.first().roleId)
        assertTrue(page.isFinishing)
    }

    @Test
    fun aSingleChoiceIsPostedOnTheTap() {
        // Single mode with 7101 preselected.
        val (page, list) = open(false, listOf(7101L))
        // In single mode the tap alone posts the choice and closes the page, and the preselected
        // 7101 is replaced rather than kept.
        row(list, 2).performClick()

        assertEquals(listOf(7103L), picked.single().members.map { it.uid })
        assertTrue(page.isFinishing)
    }
}
