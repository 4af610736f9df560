/*
 * Shows a tip asking the user to show their face over the video chat, and connects it to the face
 * monitor and link data sources. initViews creates the tip view hidden, unless the feature switch
 * disables it. It then registers observers with the activity as lifecycle owner: the report
 * trigger shows or hides the tip and logs a stats event, camera state is copied into the face
 * monitor data source, and an ended link clears the fragment's views. Only after these observers
 * are attached does it call initFaceMonitor, and onDestroyView removes the data source observers
 * and destroys the tip view.
 */
package com.duowan.voice.videochat.facemonitor

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.duowan.voice.chat.base.AVChatBaseFragment
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.link.ILinkDS
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property
import switches.FeatureSwitch
import logging.LogUtil
import service.ServiceHub

class FaceMonitorComponent : AVChatBaseFragment<FaceMonitorViewModel>() {

    companion object {}

    override val viewModel: FaceMonitorViewModel by viewModels()

    /**
     * Stays null when the feature switch disables tips, so every use goes through safe calls.
     */
    private var tipsView: ShowFaceTipsView? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Observers owned by the activity outlive this fragment's view, so they are removed here
        // explicitly; removeObservers drops every observer of that owner.
        activity?.apply {
            viewModel.dataSource?.targetHasFaceData?.removeObservers(this)
        }
        activity?.apply {
            viewModel.dataSource?.reportTriggerData?.removeObservers(this)
        }

        tipsView?.destroy()
        tipsView = null
    }

    override fun onParseArguments(bundle: Bundle?) {
    }

    override fun initViews() {
        activity?.apply {
              if(!FeatureSwitch.isFaceTipsDisabled()){
                  tipsView = ShowFaceTipsView(this)
                  tipsView?.setClickListener(object : ShowFaceTipsView.OnTipsClickListener{
                      override fun onCloseClick() {
                          LogUtil.info(getLogTag(), "点击关闭露脸提示 currentLiveTime:${viewModel.dataSource?.currentLiveTime}")
                          viewModel.dataSource?.remoteUid = viewModel.dataSource?.currentLiveTime ?: 0
                          tipsView?.visibility = View.GONE
                      }

                  })
                  (view as? ViewGroup)?.addView(tipsView)
                  // Starts hidden; only a true value from reportTriggerData makes it visible.
                  tipsView?.visibility = View.GONE
            }
        }

        activity?.apply {
            viewModel.findDataSource(ILinkDS::class.java)?.getLinkStatusLiveData()
                ?.observe(this) {
                // On END, every child of the fragment's root view is removed, including the tip
                // view.
                if (it == LinkStatus.END && activity != null) {
                    (view as? ViewGroup)?.removeAllViews()
                }
            }
        }

        activity?.apply {
            viewModel.dataSource?.reportTriggerData?.observe(this) {
                tipsView?.visibility = if (it) View.VISIBLE else View.GONE
                // The stats event is sent on every true emission, so repeated triggers are
                // reported repeatedly.
                if (it) sendHiidoFaceTipsDisplay()
            }
        }
        activity?.apply {
            viewModel.findDataSource(ILinkDS::class.java)?.isCameraOpen()?.observe(this) {
                viewModel.dataSource?.cameraOpen = it
            }
        }
        viewModel.dataSource?.initFaceMonitor()
        LogUtil.info(getLogTag(), "initViews")
    }

    private fun sendHiidoFaceTipsDisplay(){
        val property = Property()
        property.putString("key1", viewModel.getSourceId().toString())
        property.putString("key2", viewModel.getSourceTime().toString())
        // Reports the target uid and sid from the view model; nothing is sent if no IHiido service
        // is registered.
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "55004",
            "0006",
            property
        )
    }
}
