/*
 * Holds the state shared by this package's preview and callback tasks: AddPreviewViewTask fills
 * surfaceView and binds it to videoRecord, RemovePreviewViewTask detaches it and clears container,
 * MediaRecordErrorHandler reads activity, and ScreenSnapshotForwarder reads snapshotListener. The
 * static accessors give those classes one path to the fields, and each setter returns the value it
 * stores.
 */
package com.zalsaza.adapteriath;

import android.app.Activity;
import android.view.ViewGroup;

import com.zalsaza.api.videorecord.NewVideoRecord;
import com.zalsaza.api.videorecord.VideoSurfaceView;

import tv.athena.live.vsprotocol.IATHCustomVideoCamera;

/**
 * 将[NewVideoRecord]推流适配为[IATHCustomVideoCamera]。
 */
public class AthCustomVideoCamera implements IATHCustomVideoCamera {

  public static Activity getActivity(AthCustomVideoCamera camera) {
    return camera.activity;
  }

  public static ViewGroup setContainer(AthCustomVideoCamera camera, ViewGroup group) {
    camera.container = group;
    return group;
  }

  public static VideoSurfaceView setSurfaceView(AthCustomVideoCamera camera, VideoSurfaceView view) {
    camera.surfaceView = view;
    return view;
  }

  public static VideoSurfaceView getSurfaceView(AthCustomVideoCamera camera) {
    return camera.surfaceView;
  }

  public static IATHCustomVideoCamera.PreviewSnapshotListener getSnapshotListener(AthCustomVideoCamera camera) {
    return camera.snapshotListener;
  }

  public static ViewGroup getContainer(AthCustomVideoCamera camera) {
    return camera.container;
  }

  public static NewVideoRecord getVideoRecord(AthCustomVideoCamera camera) {
    return camera.videoRecord;
  }

  public NewVideoRecord videoRecord;
  public Activity activity;

  /**
   * 用这个View来绘制视频画面。
   * */
  public VideoSurfaceView surfaceView;
  /**
   * ScreenSnapshotForwarder passes snapshots here; while this is null, snapshots are dropped.
   */
  public IATHCustomVideoCamera.PreviewSnapshotListener snapshotListener;

  /**
   * {@link #surfaceView} 的容器控件；
   * 为空就表示没有可用的容器用来显示预览的画面。
   */
  public ViewGroup container;
}
