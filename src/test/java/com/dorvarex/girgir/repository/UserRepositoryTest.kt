package com.dorvarex.girgir.repository

import android.os.Looper
import app.axis.AxisServices
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.girgir.proto.nano.GirgirUser
import com.hydra.Hydra
import com.hydra.ServerStandIn
import java.io.File
import java.nio.file.Files
import login.LoginSuccessEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f

/**
 * The signed-in user's info comes from girgirUser when the login is announced, and an edit of it
 * reaches girgirUser and becomes the current user only when the server accepts it.
 */
@RunWith(RobolectricTestRunner::class)
class UserRepositoryTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        File(dataDir, "girgirUser").mkdirs()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        UserRepository.getUserInfoCache().clear()
        UserRepository.registerEvents()
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun answer(function: String, message: String, body: String) {
        File(dataDir, "girgirUser/$function.json").writeText(
            """{"message": "com.girgir.proto.nano.GirgirUser${'$'}$message", "body": $body}"""
        )
    }

    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun loginBringsTheSignedInUserFromTheServer() {
        answer("getUserInfos", "GetUserInfosResp", """{"code": 0, "userInfos": [{"uid": 42, "nickName": "Mia", "age": 23}]}""")

        Sly.post(LoginSuccessEvent(42L))
        await { UserRepository.getCurrentUserInfoLiveData().value?.uid == 42L }

        assertEquals("Mia", UserRepository.getCurrentUserInfoLiveData().value?.nickName)
        val sent = ServerStandIn.received().first { it.functionName == "getUserInfos" }
        assertEquals(42L, GirgirUser.GetUserInfosReq.parseFrom(sent.data).uids.single())
    }

    @Test
    fun anEditReachesTheServerAndARefusalKeepsTheCurrentUser() {
        val current = GirgirUser.UserInfo().apply { uid = 42L; nickName = "Mia" }
        UserRepository.saveUserInfoToCache(current)
        answer("updateUserInfo", "UpdateUserInfoResp", """{"code": 1007, "message": "name taken"}""")
        var refused: Int? = null
        val edited = GirgirUser.UserInfo().apply { uid = 42L; nickName = "Lena" }

        UserRepository.updateUserInfo(edited, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(data: GirgirUser.UserInfo) {}
            override fun onDataNotAvailable(code: Int, msg: String) { refused = code }
        }, hashMapOf("nickName" to "Lena"))
        await { refused != null }

        assertEquals(1007, refused)
        assertEquals("Mia", UserRepository.getCurrentUserInfoLiveData().value?.nickName)
        val sent = GirgirUser.UpdateUserInfoReq.parseFrom(ServerStandIn.received().single().data)
        assertEquals("Lena", sent.userInfo.nickName)
        assertEquals("Lena", sent.fields["nickName"])
    }
}
