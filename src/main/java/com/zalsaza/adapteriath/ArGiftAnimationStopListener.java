/*
 * Passes an effect-animation stop on to two weakly held gift listeners by posting to a handler, so
 * the callbacks run on the handler's thread rather than the caller's, and the weak references let
 * either listener be collected while this object lives.
 */
package com.zalsaza.adapteriath;

import android.os.Handler;

import com.zalsaza.gpuimagefilter.filter.OnOFEffectAnimationStopListener;
import com.zalsaza.toolbox.log.Logger;

import java.lang.ref.WeakReference;

import tv.athena.live.vsprotocol.IATHPlayARGiftEffectListener;

public class ArGiftAnimationStopListener implements OnOFEffectAnimationStopListener {

  public ArGiftAnimationStopListener(Handler handler, IATHPlayARGiftEffectListener secondaryListener,
      IATHPlayARGiftEffectListener primaryListener) {
    this.handler = handler;
    // The second constructor argument ends up in the primaryListener field and the third in
    // secondaryListener; run tells the secondaryListener field first.
    this.primaryListener = new WeakReference<>(secondaryListener);
    this.secondaryListener = new WeakReference<>(primaryListener);
  }

  @Override
  public void onOFEffectAnimationStop(String effectName) {
    handler.post(new Runnable() {
      @Override
      public void run() {

        IATHPlayARGiftEffectListener secondary = secondaryListener.get();
        if (secondary != null) {
          secondary.onComplete(effectName);
        }

        IATHPlayARGiftEffectListener primary = primaryListener.get();
        if (primary != null) {
          primary.onComplete(effectName);
        } else {
          Logger.warn("ATHPlayARGiftEffectListenerWrap", "onOFEffectAnimationStop called, but IATHPlayARGiftEffectListener is null.");
        }
      }
    });
  }

  public Handler handler;
  public WeakReference<IATHPlayARGiftEffectListener> primaryListener;
  public WeakReference<IATHPlayARGiftEffectListener> secondaryListener;
}
