package com.dorvarex.girgir.home.quick.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorvarex.girgir.home.quick.repo.QuickMatchRepo
import com.girgir.proto.liveplay.nano.VideoMatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The home's quick video match button: shows its layout ([viewId]) and, while on screen, hands each
 * quick match state ([QuickMatchRepo]) to [matchingState]. The page that holds it passes on its
 * pause, resume and visibility, and [viewDestroy] when it goes.
 */
abstract class VQuickMatchBtnView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    /** While attached: the scope the state is followed in. */
    protected var scope: CoroutineScope? = null

    abstract val viewId: Int

    init {
        initView()
    }

    open fun initView() {
        LayoutInflater.from(context).inflate(viewId, this, true)
    }

    open fun matchingState(matchState: VideoMatch.QueryIndexStateResp) {
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val attachedScope = MainScope()
        scope = attachedScope
        attachedScope.launch {
            QuickMatchRepo.matchingStateFlow.collect { state -> state?.let { matchingState(it) } }
        }
    }

    override fun onDetachedFromWindow() {
        scope?.cancel()
        scope = null
        super.onDetachedFromWindow()
    }

    open fun onPause() {
    }

    open fun onResume() {
    }

    open fun viewDestroy() {
        scope?.cancel()
        scope = null
    }

    open fun setUserVisibleHint(isVisibleToUser: Boolean, tag: String) {
    }
}
