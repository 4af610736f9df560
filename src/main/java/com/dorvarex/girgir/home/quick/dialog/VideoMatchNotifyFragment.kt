/*
 * Notification fragment that inflates the video-match layout, passes its arguments to
 * VideoMatchNotifyView and wires the view's close and pick actions to the callbacks set by
 * VideoMatchFetcher.
 */
package com.dorvarex.girgir.home.quick.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dorvarex.girgir.commonresource.widget.VideoMatchNotifyView
import com.dorvarex.girgir.home.R
import com.norvino.notify.NotifyBaseFragment

class VideoMatchNotifyFragment: NotifyBaseFragment() {
    /**
     * Plain fields, not saved state: an instance not built by VideoMatchFetcher keeps these no-op
     * defaults, so the view's callbacks do nothing.
     */
    var closeBlock: () -> Unit = {}
    var pickBlock: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(requireContext()).inflate(R.layout.quick_video_match_notify_backstage,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // arguments can be null when the fetcher was given no Bundle; initData receives it as is.
        view.findViewById<VideoMatchNotifyView>(R.id.view_videoNotify).initData(arguments)
        view.findViewById<VideoMatchNotifyView>(R.id.view_videoNotify).setCallBack(closeBlock,pickBlock)
    }

}
