/*
 * Follows the fans link from routing to the rendered list. The router must accept the link and
 * start RelationShipActivity. The test builds that activity from the captured intent and waits for
 * the adapter to hold the two users in the registered reply. It then lays the list out so its rows
 * exist as children, and checks the names in order and the request's uid and status.
 */
package com.dorvarex.girgir.personal

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.personal.activity.RelationShipActivity
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.waitFor
import com.yy.spf.proto.nano.SpfRelationshipchain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The relation lists (URI FANS …): the link opens the list, which shows the users spfRelationshipchain lists. */
@RunWith(RobolectricTestRunner::class)
class RelationListTest {
    @get:Rule
    val server = ServerData()

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    @Test
    fun theFansLinkListsTheSignedInUsersFollowers() {
        // Signed-in uid 42 is what the list request must carry.
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        server.answer("spfRelationshipchain", "queryRelationList", SpfRelationshipchain.QueryRelationListResp::class.java,
            """{"code": 0, "users": [{"uid": 7, "nickName": "Ann", "status": 2}, {"uid": 8, "nickName": "Bea", "status": 3}]}""")
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // route must return true for the link; the started intent is read from the shadow rather
        // than launched.
        assertTrue(UriServiceImpl().route(from, "girgir://fans"))
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(RelationShipActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(RelationShipActivity::class.java, intent).setup().get()
        val list = page.findViewById<RecyclerView>(R.id.rv_relation)
        // itemCount 2 matches the two users in the reply.
        waitFor { list.adapter?.itemCount == 2 }
        // A RecyclerView creates child rows only after measure and layout, so both are needed
        // before childCount can reach 2.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(listOf("Ann", "Bea"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })
        val asked = SpfRelationshipchain.QueryRelationListReq.parseFrom(server.received("queryRelationList").single().data)
        assertEquals(42L, asked.uid)
        // The fans list must ask with status 2.
        assertEquals(2, asked.status)
    }
}
