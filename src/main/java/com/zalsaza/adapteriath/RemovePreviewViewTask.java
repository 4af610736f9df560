/*
 * Detaches the host's surface view from its container and then clears the container; the container
 * must be non-null when run is called.
 */
package com.zalsaza.adapteriath;

import static com.zalsaza.adapteriath.AthCustomVideoCamera.getContainer;
import static com.zalsaza.adapteriath.AthCustomVideoCamera.getSurfaceView;
import static com.zalsaza.adapteriath.AthCustomVideoCamera.setContainer;

class RemovePreviewViewTask implements Runnable {

  public AthCustomVideoCamera host;

  @Override
  public void run() {
    getContainer(host).removeView(getSurfaceView(host));
    setContainer(host, null);
  }
}
