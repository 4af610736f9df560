package tv.athena.live.component.business.broadcasting

import android.view.ViewGroup
import androidx.collection.ArrayMap
import com.thunder.livesdk.ThunderVideoCanvas
import com.thunder.livesdk.video.ThunderPreviewView
import tv.athena.live.base.arch.IComponentView

/**
 * Shows the local camera preview of the broadcast in a container the host gives.
 */
class BroadcastView : IComponentView<BroadcastViewModel> {
    private var component: BroadcastComponent? = null
    private var previewView: ThunderPreviewView? = null

    fun setComponent(component: BroadcastComponent) {
        this.component = component
    }

    override fun onBindViewModel(viewModel: BroadcastViewModel?) {}

    override fun onInitView(viewResId: ArrayMap<String, Int>?) {}

    /** Puts the preview into viewGroup and starts the camera preview. */
    fun startPreview(viewGroup: ViewGroup?) {
        viewGroup ?: return
        switchLocalVideoContainer(viewGroup)
        val handle = component?.componentContext?.thunderHandle ?: return
        val uid = component?.componentContext?.commonViewModel?.myUid ?: 0L
        handle.setLocalVideoCanvas(ThunderVideoCanvas(previewView, 2, uid.toString()))
        handle.startVideoPreview()
    }

    fun setPreviewZOrderOnTop(onTop: Boolean) {
        previewView?.surfaceView?.setZOrderOnTop(onTop)
        previewView?.surfaceView?.setZOrderMediaOverlay(onTop)
    }

    /** Moves the preview into viewGroup (a new preview when there is none yet). */
    fun switchLocalVideoContainer(viewGroup: ViewGroup?) {
        viewGroup ?: return
        val view = previewView ?: ThunderPreviewView(viewGroup.context).also { previewView = it }
        (view.parent as? ViewGroup)?.removeView(view)
        viewGroup.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /** Stops the preview and takes it off the screen. */
    fun destroyView() {
        component?.componentContext?.thunderHandle?.stopVideoPreview()
        previewView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        previewView = null
    }

    fun onDestroy() {
        destroyView()
        component = null
    }
}
