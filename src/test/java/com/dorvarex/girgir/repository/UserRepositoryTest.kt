/*
 * Exercises UserRepository against canned girgirUser answers held by the ServerData rule. Before
 * each test, setUp makes user 42 current, empties the user info cache and registers the
 * repository's events, so a posted LoginSuccessEvent reaches it. tearDown clears the account
 * cache. Each test waits on its own condition, then checks both the live data and the request
 * bytes that ServerStandIn recorded.
 */
package com.dorvarex.girgir.repository

import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import login.LoginSuccessEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.sly.Sly

/**
 * The signed-in user's info comes from girgirUser when the login is announced, and an edit of it
 * reaches girgirUser and becomes the current user only when the server accepts it.
 */
@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        // Emptied so that a user cached by an earlier test cannot satisfy the wait below without a
        // server call.
        UserRepository.getUserInfoCache().clear()
        UserRepository.registerEvents()
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    /**
     * Shorthand that pins every answer to the girgirUser service.
     */
    private fun answer(function: String, message: Class<*>, body: String) = server.answer("girgirUser", function, message, body)

    @Test
    fun loginBringsTheSignedInUserFromTheServer() {
        answer("getUserInfos", GirgirUser.GetUserInfosResp::class.java, """{"code": 0, "userInfos": [{"uid": 42, "nickName": "Mia", "age": 23}]}""")

        Sly.post(LoginSuccessEvent(42L))
        // Polls until the current user in live data carries uid 42.
        waitFor { UserRepository.getCurrentUserInfoLiveData().value?.uid == 42L }

        assertEquals("Mia", UserRepository.getCurrentUserInfoLiveData().value?.nickName)
        // The request is decoded to prove that only uid 42 was asked for: single() fails on zero
        // uids or on several.
        val sent = ServerStandIn.received().first { it.functionName == "getUserInfos" }
        assertEquals(42L, GirgirUser.GetUserInfosReq.parseFrom(sent.data).uids.single())
    }

    @Test
    fun anEditReachesTheServerAndARefusalKeepsTheCurrentUser() {
        val current = GirgirUser.UserInfo().apply { uid = 42L; nickName = "Mia" }
        UserRepository.saveUserInfoToCache(current)
        // Code 1007 is a nonzero result, which the assertions expect to arrive through
        // onDataNotAvailable as the refusal code.
        answer("updateUserInfo", GirgirUser.UpdateUserInfoResp::class.java, """{"code": 1007, "message": "name taken"}""")
        var refused: Int? = null
        val edited = GirgirUser.UserInfo().apply { uid = 42L; nickName = "Lena" }

        UserRepository.updateUserInfo(edited, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {}
            override fun onDataNotAvailable(code: Int, msg: String) { refused = code }
        }, hashMapOf("nickName" to "Lena"))
        waitFor { refused != null }

        assertEquals(1007, refused)
        // The refused edit must leave the cached Mia as the current user.
        assertEquals("Mia", UserRepository.getCurrentUserInfoLiveData().value?.nickName)
        // single() also proves that the refused edit sent exactly one request. The map of edited
        // fields travels beside the edited user info.
        val sent = GirgirUser.UpdateUserInfoReq.parseFrom(ServerStandIn.received().single().data)
        assertEquals("Lena", sent.userInfo.nickName)
        assertEquals("Lena", sent.fields["nickName"])
    }
}
