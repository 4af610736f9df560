/*
 * Exercises the teenager-mode toggle and the real-name certification step through the services
 * ServiceHub returns, with girgirUser replies registered on the ServerData rule. The teenager test
 * drives the confirmation dialog three times and checks the mode and
 * IBizSwitchService.isBizAvailable(1) after each. The certification tests share
 * certificationPage(), which answers querySwitchByScene and getSaAuthInfo, registers the verify
 * flow for scene 0 and waits for CertificationActivity to start. Each test then ends the flow its
 * own way and checks the Boolean handed to the complete callback.
 */
package com.dorvarex.girgir.login

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import axis.ServiceHub
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.certification.impl.CertificationActivity
import com.dorvarex.girgir.login.jumpfirstactivity.JumpFirstActivityUtil
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import teenager.TeenagerModeState

/**
 * Teenager mode and real-name certification, in the app as it starts (GirGirApplication keeps the
 * activity stack the flows open their pages over).
 */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    @get:Rule
    val server = ServerData()

    /**
     * Throws ClassCastException if the most recent dialog is not an AppCompat AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog

    /**
     * Registers a reply on the girgirUser service, which every answer in this class uses.
     */
    private fun answer(function: String, message: Class<*>, body: String) = server.answer("girgirUser", function, message, body)

    @Test
    fun teenagerModeTurnsOnAndOffAndClosesTheBusinesses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val teenager = ServiceHub.getService(ITeenagerService::class.java)!!
        val bizSwitch = ServiceHub.getService(IBizSwitchService::class.java)!!
        val states = mutableListOf<Boolean>()
        // Records each mode the observer reports. At the end the list must be exactly [true,
        // false], so the cancelled second dialog must emit nothing.
        teenager.observerTeenagerMode(activity) { states.add(it.isTeenagerMode) }
        assertFalse(teenager.isTeenagerMode())
        assertTrue(bizSwitch.isBizAvailable(1))

        teenager.toControlTeenagerModePage(activity)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the main looper's queued work before the asserts read the mode and the business
        // switch.
        ShadowLooper.idleMainLooper()
        assertTrue(teenager.isTeenagerMode())
        assertFalse(bizSwitch.isBizAvailable(1))

        teenager.toControlTeenagerModePage(activity)
        // The negative button leaves everything as it was, and no looper run is needed to check
        // that.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue("a cancelled dialog leaves the mode on", teenager.isTeenagerMode())

        teenager.toControlTeenagerModePage(activity)
        // A third confirmation turns the mode off, and business 1 becomes available again.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(teenager.isTeenagerMode())
        assertTrue(bizSwitch.isBizAvailable(1))
        assertEquals(listOf(true, false), states)
    }

    /** The registration's steps (scene 0) asking for real-name certification open its page. */
    private fun certificationPage(onComplete: (Boolean) -> Unit): ActivityController<CertificationActivity> {
        // Scene config with action 1 and skip false, plus authStatus 0, is the combination under
        // which the flow must open CertificationActivity.
        answer("querySwitchByScene", GirgirUser.QuerySwitchBySceneResp::class.java, """{"code": 0, "configs": [{"action": 1, "skip": false}]}""")
        answer("getSaAuthInfo", GirgirUser.GetSaAuthInfoResp::class.java, """{"code": 0, "authStatus": 0}""")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        val verify = ServiceHub.getService(IBizSwitchService::class.java)!!.createRealIdentifySwitchVerify()
        verify.setVerifyCompleteCallback(onComplete)
        // Scene 0 with false as the second argument; aStepSkippableFromHomeEndsTheVerifyFlow
        // passes true instead.
        verify.registerRealIdentifySwitchVerify(0, false)
        var started: android.content.Intent? = null
        // started is kept once seen, because nextStartedActivity removes the intent it returns;
        // waitFor retries until the host has started something.
        waitFor { started = started ?: shadowOf(host).nextStartedActivity; started != null }
        assertEquals(CertificationActivity::class.java.name, started!!.component!!.className)
        // Returns the controller rather than the activity, so a caller can drive the lifecycle, as
        // the back-press test does with destroy().
        return Robolectric.buildActivity(CertificationActivity::class.java, started).setup()
    }

    @Test
    fun realNameCertificationOpensThePageAndCompletesTheVerifyFlow() {
        var result: Boolean? = null
        val page = certificationPage { result = it }.get()
        page.findViewById<EditText>(com.dorvarex.girgir.login.R.id.et_cert_name).setText("张三")
        page.findViewById<EditText>(com.dorvarex.girgir.login.R.id.et_cert_id).setText("1234")
        // A four-character id is refused locally: the wrong-id toast shows, and no saAuth request
        // goes out.
        page.findViewById<Button>(com.dorvarex.girgir.login.R.id.btn_cert_submit).performClick()
        assertEquals(page.getString(com.dorvarex.girgir.login.R.string.login_cert_id_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(server.received("saAuth").isEmpty())

        // The saAuth reply is registered only after the refused attempt has been checked to send
        // nothing.
        answer("saAuth", GirgirUser.SaAuthResp::class.java, """{"code": 0, "authStatus": 1}""")
        page.findViewById<EditText>(com.dorvarex.girgir.login.R.id.et_cert_id).setText("11010119900307123X")
        page.findViewById<Button>(com.dorvarex.girgir.login.R.id.btn_cert_submit).performClick()
        // The callback arrives asynchronously; a successful submit must deliver true and finish
        // the page.
        waitFor { result != null }
        assertEquals(true, result)
        assertTrue(page.isFinishing)
        assertTrue(server.received("saAuth").isNotEmpty())
    }

    @Test
    fun leavingTheCertificationPageWithNoMainScreenEndsTheStepsAndOpensHome() {
        var result: Boolean? = null
        val page = certificationPage { result = it }
        // Back and then destroy, with no main screen in the stack, must end the flow with false
        // and start the app's first activity from the page.
        page.get().onBackPressed()
        page.destroy()
        waitFor { result != null }
        assertEquals(false, result)
        assertEquals(JumpFirstActivityUtil.FIRST_ACTIVITY, shadowOf(page.get()).nextStartedActivity?.component?.className)
    }

    @Test
    fun aStepSkippableFromHomeEndsTheVerifyFlow() {
        // With skip true here and true passed to registerRealIdentifySwitchVerify, the flow must
        // end with true and no page is driven.
        answer("querySwitchByScene", GirgirUser.QuerySwitchBySceneResp::class.java, """{"code": 0, "configs": [{"action": 1, "skip": true}]}""")
        answer("getSaAuthInfo", GirgirUser.GetSaAuthInfoResp::class.java, """{"code": 0, "authStatus": 0}""")
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        var result: Boolean? = null
        val verify = ServiceHub.getService(IBizSwitchService::class.java)!!.createRealIdentifySwitchVerify()
        verify.setVerifyCompleteCallback { result = it }
        verify.registerRealIdentifySwitchVerify(0, true)
        waitFor { result != null }
        assertEquals(true, result)
    }
}
