/*
 * Drives the main screen for a signed-in user with answers registered on the ServerData rule, then
 * reads the screen's texts with Host.texts and its views with a recursive walk. signedIn waits for
 * the launch tasks, stores account 42 with IdGenerator and starts the launcher. tearDown writes
 * empty accounts back and clears the cache, so the next test starts signed out. The local waitFor
 * polls up to 400 times, sleeping 10 ms and advancing the main looper by one 16 ms frame each
 * time. It gives up silently after about 4 s of real time, and callers then make their own
 * assertions.
 */
package com.dorvarex.girgir.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.dynamic.detail.DynamicDetailActivity
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.profile.ProfileActivity
import com.dorvarex.girgir.start.Host
import com.girgir.proto.nano.GirgirUser
import com.google.android.material.tabs.TabLayout
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The main screen's jobs for a signed-in user, fed by the server stand-in: the HOME tab's
 * recommend and nearby lists, and the DYNAMIC tab's feed whose dynamic opens its detail page.
 */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    /**
     * Holds the registered answers and the received calls that the detail and delete tests read
     * back with received().
     */
    @get:Rule
    val server = ServerData()

    @After
    fun tearDown() {
        // Empty accounts overwrite both the last and the saved account before the cache is
        // cleared, so neither one survives into another test.
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.saveAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /** The next activity the app starts, once it has started one. */
    private fun nextStarted(): Intent? {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so also{} keeps that intent instead
        // of reading it a second time.
        waitFor { shadowOf(Host.app).nextStartedActivity?.also { next = it } != null }
        return next
    }

    /**
     * Returns whatever screen the launcher intent leads to once account 42 is saved.
     */
    private fun signedIn(): Activity {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        // The launch tasks must finish (the bound is 10 s) before the account is stored and the
        // launcher starts.
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.saveAccount(account)
        IdGenerator.updateAccount(account)
        return Host.start(Host.launcherIntent(null))
    }

    /**
     * Both real sleep and looper time pass, so work on background threads and on the main thread
     * can each move forward between checks.
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) {
            if (done()) return
            Thread.sleep(10)
            // A frame's time passes, so layouts and animations run too.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * Walks the tree depth-first, each view before its children, including hidden views; callers
     * filter with isShown.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theRecommendListShowsTheUsersTheServerRecommends() {
        // The third user has uid 42, the signed-in user's own id, so the list must leave it out.
        server.answer("girgirUser", "getRecommendPayChatUsers", GirgirUser.GetRecommendPayChatUsersResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann", "age": 24}, {"uid": 8, "nickName": "Bea", "age": 25}, {"uid": 42, "nickName": "Me"}]}""")
        val screen = signedIn()
        waitFor { Host.texts(screen).containsAll(listOf("Ann", "Bea")) }

        val texts = Host.texts(screen)
        // On failure, the message prints every text on the screen.
        assertTrue(texts.toString(), texts.containsAll(listOf("Ann", "24岁", "Bea", "25岁")))
        // The signed-in user is left out of their own recommendations.
        assertTrue(texts.toString(), "Me" !in texts)
    }

    @Test
    fun theRecommendListShowsEachUsersIntro() {
        server.answer("girgirUser", "getRecommendPayChatUsers", GirgirUser.GetRecommendPayChatUsersResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann", "age": 24, "aboutMe": "Loves hiking"}]}""")
        val screen = signedIn()
        waitFor { "Ann" in Host.texts(screen) }

        val texts = Host.texts(screen)
        assertTrue(texts.toString(), "Loves hiking" in texts)
    }

    @Test
    fun theNearbyListShowsTheUsersNearbyAndATapOpensTheProfile() {
        // The nearby answer puts each name under userInfo.remarkName instead of a top-level
        // nickName.
        server.answer("girgirUser", "getRecommendUsers", GirgirUser.GetRecommendUsersResp::class.java,
            """{"code": 0, "users": [{"uid": 7, "userInfo": {"uid": 7, "remarkName": "Ann", "age": 24}}, {"uid": 8, "userInfo": {"uid": 8, "remarkName": "Bea", "age": 25}}]}""")
        val app = RuntimeEnvironment.getApplication()
        // Location is permitted and GPS is enabled before the screen starts, so the nearby list
        // starts with both in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java))
            .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        val screen = signedIn()
        // The sub-tab is picked by its label text, not by its position.
        val subTabs = screen.findViewById<TabLayout>(R.id.home_sub_tabs)
        (0 until subTabs.tabCount).map { subTabs.getTabAt(it)!! }.first { it.text == "伙伴" }.select()
        waitFor { Host.texts(screen).containsAll(listOf("Ann", "Bea")) }

        val texts = Host.texts(screen)
        assertTrue(texts.toString(), texts.containsAll(listOf("Ann", "24岁", "Bea", "25岁")))
        // More than one view can carry this id, so the one that is shown is taken.
        val list = views(screen.window.decorView).first { it.id == R.id.home_nearby_user_list && it.isShown } as RecyclerView
        list.getChildAt(0).performClick()
        val started = nextStarted()!!
        assertEquals(ProfileActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun aDynamicOfTheFeedOpensItsDetail() {
        // The same dynamic JSON feeds both the list answer and the detail answer, so the detail
        // page shows the same texts as the feed.
        val dynamic = """{"userInfo": {"uid": 7, "nickName": "Ann"}, "dynamicInfo": {"dynamicId": 5, "content": "Sunny day"}}"""
        server.answer("SpfAsyncDynamic", "queryDynamicList", SpfAsyncdynamic.QueryDynamicListResp::class.java,
            """{"resCode": 0, "totalPage": 1, "dynamicShowInfo": [$dynamic]}""")
        server.answer("SpfAsyncDynamic", "getDynamicsDetail", SpfAsyncdynamic.GetDynamicInfoDetailResp::class.java,
            """{"resCode": 0, "dynamicShowInfo": $dynamic}""")
        val screen = signedIn()
        val tabs = screen.findViewById<TabLayout>(R.id.tabContainer)
        // The tab index is DYNAMIC's position in mainTabs, so it follows the configured tab order.
        tabs.getTabAt(FlavorDiffConfigUtils.mainTabs.indexOfFirst { it.tabName == FragmentTab.DYNAMIC.value })!!.select()
        waitFor { "Sunny day" in Host.texts(screen) }

        // Only the shown dynamic_list that has rows is the feed that can be tapped.
        val feed = views(screen.window.decorView)
            .first { it.id == R.id.dynamic_list && it.isShown && (it as RecyclerView).childCount > 0 } as RecyclerView
        feed.getChildAt(0).performClick()
        val started = nextStarted()!!
        assertEquals(DynamicDetailActivity::class.java.name, started.component!!.className)

        // Starts the recorded intent as the detail activity.
        val detail = Host.launch(started)
        // Waits for both the detail request and its text, so the texts checked below come after
        // the detail answer.
        waitFor { server.received("getDynamicsDetail").isNotEmpty() && "Sunny day" in Host.texts(detail) }
        assertTrue(Host.texts(detail).toString(), Host.texts(detail).containsAll(listOf("Ann", "Sunny day")))
    }

    @Test
    fun deletingOnesOwnCommentOnADynamicSendsThatDynamicsId() {
        val dynamic = """{"userInfo": {"uid": 7, "nickName": "Ann"}, "dynamicInfo": {"dynamicId": 5, "content": "Sunny day"}}"""
        // The comment's uid is 42, the signed-in user's, so it is the user's own comment, the one
        // the deletion applies to.
        server.answer("SpfAsyncDynamic", "getDynamicsDetail", SpfAsyncdynamic.GetDynamicInfoDetailResp::class.java,
            """{"resCode": 0, "dynamicShowInfo": $dynamic, "comment": [{"commentInfo": {"commentId": 9, "content": "Nice", "uid": 42}, "userInfo": {"uid": 42, "nickName": "Me"}}]}""")
        server.answer("SpfAsyncDynamic", "deleteComment", SpfAsyncdynamic.DeleteCommentResp::class.java, """{"resCode": 0}""")
        signedIn()
        // The detail page is opened directly with dynamicId 5, without going through the feed.
        val detail = Host.launch(Intent(RuntimeEnvironment.getApplication(), DynamicDetailActivity::class.java).putExtra("dynamicId", 5L))
        waitFor { "Nice" in Host.texts(detail) }

        views(detail.window.decorView).first { it.id == R.id.comment_more && it.isShown }.performClick()
        (detail as DynamicDetailActivity).commentOprPopupWindow!!.contentView.findViewById<View>(R.id.comment_opr_delete).performClick()
        waitFor { server.received("deleteComment").isNotEmpty() }

        // single() fails unless exactly one deleteComment call was sent; 5 and 9 are the ids from
        // the answer above.
        val req = SpfAsyncdynamic.DeleteCommentReq.parseFrom(server.received("deleteComment").single().data)
        assertEquals(5L, req.dynamicId)
        assertEquals(9L, req.commentId)
    }
}
