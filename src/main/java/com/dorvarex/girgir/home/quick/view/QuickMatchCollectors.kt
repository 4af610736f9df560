package com.dorvarex.girgir.home.quick.view

import android.view.View
import android.widget.TextView
import app.axis.AxisServices
import com.dorvarex.girgir.framework.widget.banner.text.TextBannerView
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import kotlinx.coroutines.flow.FlowCollector
import log.LogUtil

// What the quick match page does with its model's flows; each takes the page it acts on.

private const val TAG = "QuickMatchSubFragment"

/** A match was made: the call's own screen takes over, so this page closes. */
class MatchEventCollector(private val page: QuickMatchSubFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        page.activity?.finish()
    }
}

/** The server asks for a charge while matching: the charge dialog opens. */
class ChargeEventCollector(private val page: QuickMatchSubFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        AxisServices.getService(IPayUIService::class.java)
            ?.showChargeDialog(page.activity, paySource = IPaySource.VIDEOSPEEDDATING)
    }
}

fun FlipTextsHandler(): suspend (List<String>) -> Unit = { LogUtil.info(TAG, "flip texts $it") }

/** The tips roll in the page's text banner. */
class FlipTextsCollector(private val page: QuickMatchSubFragment) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        page.view?.findViewById<TextBannerView>(R.id.tv_flipper)?.run {
            setDatas(value)
            if (value.size > 1) startViewAnimator() else stopViewAnimator()
        }
    }
}

/** A match found nobody in time: the page tells so and closes. */
class TimeoutCollector(private val page: QuickMatchSubFragment) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        page.view?.findViewById<TextView>(R.id.tv_matching)?.visibility = View.GONE
        page.view?.findViewById<TextView>(R.id.tv_match_failed)?.visibility = View.VISIBLE
    }
}

fun BgmStateHandler(): suspend (Boolean) -> Unit = { LogUtil.info(TAG, "bgm on: $it") }

/** The music button shows whether the background music is on. */
class BgmStateCollector(private val page: QuickMatchSubFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        page.view?.findViewById<TextView>(R.id.tv_quick_match_bgm)?.isSelected = value
    }
}

/** The video flipper failed: it goes, the plain background stays. */
suspend fun recoverFromFlipException(page: QuickMatchSubFragment) {
    page.view?.findViewById<VideoFlipper>(R.id.video_flipper)?.run {
        stopFlip()
        visibility = View.GONE
    }
}

/** The user left the match from the exit dialog. */
suspend fun onNormalExitCancel(page: QuickMatchSubFragment) {
    page.activity?.finish()
}

/** The user left the match though free minutes were left. */
suspend fun onFreeMinutesCancel(page: QuickMatchSubFragment) {
    page.activity?.finish()
}
