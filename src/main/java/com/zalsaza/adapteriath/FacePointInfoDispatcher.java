/*
 * Turns each face-point detection into the shared result object and delivers it to observers on
 * the handler's thread. onFacePointInfo rewrites result through updateResult, then has the single
 * reused NotifyObserversTask copy the observer list and result before posting it. Later detections
 * can then overwrite result while the handler thread reads only the copy. Nothing is built or
 * posted while the observer list is empty.
 */
package com.zalsaza.adapteriath;

import static tv.athena.live.vsprotocol.ATHFaceDetectionResult.FaceType.MULTI;
import static tv.athena.live.vsprotocol.ATHFaceDetectionResult.FaceType.NONE;
import static tv.athena.live.vsprotocol.ATHFaceDetectionResult.FaceType.SINGLE;

import android.os.Handler;

import androidx.lifecycle.Observer;

import com.orangefilter.OrangeFilter.OF_FaceFrameData;
import com.zalsaza.facedetection.IFaceDetectionPointInfoListener;
import com.zalsaza.toolbox.log.Logger;

import java.util.ArrayList;
import java.util.List;

import tv.athena.live.vsprotocol.ATHFaceDetectionResult;
import tv.athena.live.vsprotocol.ATHFaceDetectionResult.FaceData;
import tv.athena.live.vsprotocol.ATHFaceDetectionResult.FaceDetection;
import tv.athena.live.vsprotocol.ATHFaceDetectionResult.FaceType;

/**
 * 将人脸关键点信息适配为[ATHFaceDetectionResult]，并在handler线程中分发给观察者。
 * */
public class FacePointInfoDispatcher implements IFaceDetectionPointInfoListener {

  @Override
  public void onFacePointInfo(FacePointDetector.FacePointInfo facePointInfo) {
    Logger.verbose("ATHFaceDetectionResultObserversWrapper", "onFacePointInfo face count:" + facePointInfo.faceCount);
    if (observers.isEmpty()) {
      Logger.warn("ATHFaceDetectionResultObserversWrapper", "onFacePointInfo, no observers.");
    } else {
      // Because one task object is reused, a post that runs after a newer snapshot delivers that
      // newer result, so several queued posts can repeat the latest one.
      updateResult(facePointInfo, result);
      if (notifier == null) {
        notifier = new NotifyObserversTask();
      }
      notifier.snapshot(observers, result);
      handler.post(notifier);
    }
  }

  public final void updateResult(FacePointDetector.FacePointInfo facePointInfo, ATHFaceDetectionResult result) {
    // A count of 0 or less gives NONE, 1 gives SINGLE, and 2 or more (for example 3) gives MULTI.
    FaceType faceType = NONE;
    if (facePointInfo.faceCount == 1) {
      faceType = SINGLE;
    } else if (facePointInfo.faceCount >= 2) {
      faceType = MULTI;
    }

    result.setFaceType(faceType);

    if (facePointInfo.frameData != null) {
      result.setVideoFrameByteArray(facePointInfo.frameData.imageData);
    }

    List<FaceData> faces = result.getFaceDatas();
    // With no face list, the existing face data is left alone and only the type and frame are
    // updated.
    if (faces == null)
      return;

    faces.clear();

    if (facePointInfo.faceCount <= 0)
      return;

    // frameData.faceFrameDataArr and facePoints must each hold at least faceCount entries; entry i
    // gives one FaceData, marked OPEN_MOUTH when that face's mouth is open.
    for (int i = 0; i < facePointInfo.faceCount; i++) {
      OF_FaceFrameData frameData = facePointInfo.frameData.faceFrameDataArr[i];
      FaceDetection detection = FaceDetection.NONE;
      if (frameData.isMouthOpen) {
        detection = FaceDetection.OPEN_MOUTH;
      }

      float[] points = facePointInfo.facePoints[i];
      faces.add(new FaceData(detection, points));
    }
  }

  public static class NotifyObserversTask implements Runnable {

    @Override
    public void run() {
      List<Observer<ATHFaceDetectionResult>> observers;
      ATHFaceDetectionResult result;
      // Both fields are read under the monitor that snapshot writes them with, so a run never
      // pairs one snapshot's observers with another snapshot's result.
      synchronized (this) {
        observers = this.observers;
        result = this.result;
      }
      if (observers != null && result != null) {
        for (Observer<ATHFaceDetectionResult> o : observers) {
          o.onChanged(result);
        }
      }
    }

    public void snapshot(List<Observer<ATHFaceDetectionResult>> observers,
        ATHFaceDetectionResult result) {
      // The observer and face lists are copied into new lists, but the FaceData elements
      // themselves are the same objects as in the source result.
      List<Observer<ATHFaceDetectionResult>> observersCopy = new ArrayList<>(observers);
      ATHFaceDetectionResult resultCopy = new ATHFaceDetectionResult();
      resultCopy.setFaceType(result.getFaceType());
      if (result.getFaceDatas() != null) {
        resultCopy.setFaceDatas(new ArrayList<>(result.getFaceDatas()));
      }
      resultCopy.setVideoFrameByteArray(result.getVideoFrameByteArray());
      synchronized (this) {
        this.observers = observersCopy;
        this.result = resultCopy;
      }
    }

    public List<Observer<ATHFaceDetectionResult>> observers = null;
    public ATHFaceDetectionResult result = null;
  }

  public ATHFaceDetectionResult result;
  public List<Observer<ATHFaceDetectionResult>> observers;
  public Handler handler;
  public NotifyObserversTask notifier;
}
