/*
 * Adds the gift effect to the handler's filter group or refreshes it, giving it the effect name
 * and a fresh stop listener built from the handler's current listeners, all under the handler's
 * lock.
 */
package com.zalsaza.adapteriath;

import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getEffectId;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getEffectName;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getFallbackGiftListener;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getFilter;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getGiftListener;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getHandler;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.getLock;
import static com.zalsaza.adapteriath.CustomVideoEffectHandler.setEffectId;

import com.zalsaza.gpuimagefilter.utils.FilterIds;

import java.util.HashMap;
import java.util.Map;

class EffectHandlerSetupTask implements Runnable {

  public CustomVideoEffectHandler effectHandler;

  @Override
  public void run() {
    synchronized (getLock(effectHandler)) {
      if (getFilter(effectHandler) == null) {
        return;
      }

      // Only when the id equals FilterIds.lastId is a filter added; the id it returns is stored
      // before the parameters are sent, so later runs reuse it.
      if (getEffectId(effectHandler) == FilterIds.lastId) {
        setEffectId(effectHandler, getFilter(effectHandler).addFilter(30, "-1"));
      }
      Map<Integer, Object> params = new HashMap<>();
      params.put(1, getEffectName(effectHandler));
      // A new stop listener is built on every run, so listener changes on the handler apply from
      // the next run.
      params.put(32,
          new ArGiftAnimationStopListener(getHandler(effectHandler), getGiftListener(effectHandler), getFallbackGiftListener(effectHandler))
      );
      getFilter(effectHandler).updateFilterParams(getEffectId(effectHandler), params);
    }
  }
}
