/*
 * Each test builds CaldeTorViewModel directly, with the app context and user 42 set before it and
 * the account cache cleared after. The status tests call queryIdentifyState against ServerData
 * answers and read the page tag from fragmentLiveData. The liveness test puts
 * identifyResultLiveData in the shake-head step, feeds FaceDetectionResult frames through
 * onChanged, and checks tipLiveData and whether the step's result changes.
 */
package com.dorvarex.girgir.caldetor

import android.os.Looper
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly
import tv.athena.live.component.videoeffect.render.FaceDetectionResult
import tv.athena.util.AppContextHolder

/**
 * The face check: the page asks girgirUser for the review status and shows the page for it; the
 * review result pushed later moves it on; face frames drive the liveness steps.
 */
@RunWith(RobolectricTestRunner::class)
class CaldeTorViewModelTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
    }

    @After
    fun tearDown() {
        IdGenerator.clearCache()
    }

    /**
     * The result of waitFor is ignored: on timeout this returns whatever value is current,
     * possibly null, and the caller's assertEquals reports the mismatch.
     */
    private fun awaitPage(viewModel: CaldeTorViewModel): CaldeTorViewModel.FragmentTag? {
        waitFor { viewModel.fragmentLiveData.value != null }
        return viewModel.fragmentLiveData.value?.tag
    }

    @Test
    fun statusUnderReviewShowsReviewingThenPushedPassShowsSuccess() {
        server.answer("girgirUser", "getIdentificationStatus", GirgirUser.GetIdentificationStatusResp::class.java, """{"code": 0, "status": 3}""")
        val viewModel = CaldeTorViewModel()
        viewModel.queryIdentifyState()
        assertEquals(CaldeTorViewModel.FragmentTag.REVIEWING, awaitPage(viewModel))

        // Posted on Sly directly as IdentifyResultEvent rather than as a push message; idling the
        // main looper lets the view model's handler run before the values are read.
        Sly.post(IdentifyResultEvent(GirgirUser.GetIdentificationResultResp().apply { status = CaldeTorViewModel.SUCCESS }))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(CaldeTorViewModel.FragmentTag.REVIEWSUCCESS, viewModel.fragmentLiveData.value?.tag)
        // A true reviewLiveData comes along with the success page.
        assertTrue(viewModel.reviewLiveData.value == true)
    }

    @Test
    fun failedStatusQueryLeavesThePageAndFailedReviewShowsFail() {
        // No answer file: the server stand-in answers a failure.
        val viewModel = CaldeTorViewModel()
        viewModel.queryIdentifyState()
        // The sleep gives the failed query time to return, and idling flushes anything it posted;
        // the page value stays null.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, viewModel.fragmentLiveData.value)

        // handleState can be called without a query: FAIL maps to the REVIEWFAIL page.
        viewModel.handleState(CaldeTorViewModel.FAIL)
        assertEquals(CaldeTorViewModel.FragmentTag.REVIEWFAIL, awaitPage(viewModel))
    }

    /**
     * Builds a frame holding one FaceData with the given gesture; faceType alone sets how many
     * faces the frame reports.
     */
    private fun frame(type: FaceDetectionResult.FaceType, gesture: FaceDetectionResult.FaceDetection) =
        FaceDetectionResult().apply {
            faceType = type
            faceDatas = listOf(FaceDetectionResult.FaceData().apply { faceDetection = gesture })
        }

    @Test
    fun shakingHeadPassesTheShakeStepOnlyWithOneFace() {
        val viewModel = CaldeTorViewModel()
        val shaking = CaldeTorViewModel.IdentifyResult(
            CaldeTorViewModel.IdentifyState.ING_SHAKE_HEAD, CaldeTorViewModel.IdentifyingResult.NORMAL
        )
        // The step starts as shaking head with result NORMAL, and the later asserts compare
        // against this value to show that a frame left the step unchanged.
        viewModel.identifyResultLiveData.value = shaking

        // More than one face raises the MULTI_FACE tip and leaves the step as it was, even with
        // the right gesture.
        viewModel.onChanged(frame(FaceDetectionResult.FaceType.MULTI, FaceDetectionResult.FaceDetection.SHAKE_HEAD))
        assertEquals(CaldeTorViewModel.TipType.MULTI_FACE, viewModel.tipLiveData.value?.type)
        assertEquals(shaking, viewModel.identifyResultLiveData.value)

        // A single face with the wrong gesture also leaves the step unchanged.
        viewModel.onChanged(frame(FaceDetectionResult.FaceType.SINGLE, FaceDetectionResult.FaceDetection.OPEN_MOUTH))
        assertEquals(shaking, viewModel.identifyResultLiveData.value)

        viewModel.onChanged(frame(FaceDetectionResult.FaceType.SINGLE, FaceDetectionResult.FaceDetection.SHAKE_HEAD))
        // Only a single face shaking its head moves the step to SUCCESS.
        assertEquals(CaldeTorViewModel.IdentifyingResult.SUCCESS, viewModel.identifyResultLiveData.value?.result)

        // A frame with no face raises the FACE_OUT tip.
        viewModel.onChanged(frame(FaceDetectionResult.FaceType.NONE, FaceDetectionResult.FaceDetection.NONE))
        assertEquals(CaldeTorViewModel.TipType.FACE_OUT, viewModel.tipLiveData.value?.type)
    }
}
