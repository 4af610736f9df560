/*
 * Puts a new video surface view into the host's preview container and binds it to the host's video
 * record; the host's container and video record must both be set before run is called.
 */
package com.zalsaza.adapteriath;

import static com.zalsaza.adapteriath.AthCustomVideoCamera.getContainer;
import static com.zalsaza.adapteriath.AthCustomVideoCamera.getSurfaceView;
import static com.zalsaza.adapteriath.AthCustomVideoCamera.getVideoRecord;
import static com.zalsaza.adapteriath.AthCustomVideoCamera.setSurfaceView;

import android.view.ViewGroup;

import com.zalsaza.api.videorecord.VideoSurfaceView;

class AddPreviewViewTask implements Runnable {

  public AthCustomVideoCamera host;

  @Override
  public void run() {
    // The view is stored on the host before it is added, so each later getSurfaceView call returns
    // this same new instance; it is built with the container's context.
    setSurfaceView(host, new VideoSurfaceView(getContainer(host).getContext()));

    ViewGroup.LayoutParams params =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);

    getContainer(host).addView(getSurfaceView(host), params);

    getVideoRecord(host).bindSurfaceView(getSurfaceView(host));
  }

}
