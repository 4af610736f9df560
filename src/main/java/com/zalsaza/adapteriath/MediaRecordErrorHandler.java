/*
 * Shows a long toast with the error message over the host's activity for error code 3 and ignores
 * every other code.
 */
package com.zalsaza.adapteriath;

import static com.zalsaza.adapteriath.AthCustomVideoCamera.getActivity;

import android.widget.Toast;

import com.zalsaza.api.videorecord.MediaRecordErrorListener;

/**
 * 推流错误处理。错误码为3时弹一个Toast。
 */
class MediaRecordErrorHandler implements MediaRecordErrorListener {

  public AthCustomVideoCamera host;

  @Override
  public void onVideoRecordError(int errorCode, String msg) {
    if (errorCode == 3) {
      Toast.makeText(getActivity(host), msg, Toast.LENGTH_LONG).show();
    }
  }
}
