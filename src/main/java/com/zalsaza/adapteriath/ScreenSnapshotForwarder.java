/*
 * Passes preview snapshots to the host's snapshot listener and drops them when none is set; the
 * listener is read once for the check and again for the call.
 */
package com.zalsaza.adapteriath;

import static com.zalsaza.adapteriath.AthCustomVideoCamera.getSnapshotListener;

import com.zalsaza.api.videorecord.IPreviewSnapshotListener;

class ScreenSnapshotForwarder implements IPreviewSnapshotListener {

	public AthCustomVideoCamera host;

	@Override
	public void onScreenSnapshot(int originalWidth, String path) {
		if (getSnapshotListener(host) != null) {
			getSnapshotListener(host).onScreenSnapshot(originalWidth, path);
		}
	}
}
