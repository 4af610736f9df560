/*
 * Holds the state EffectHandlerSetupTask reads to attach an AR gift effect to a filter group: the
 * filter, the effect id and name, the two completion listeners and the handler their callbacks are
 * posted on. The static accessors are the path that task uses to reach these fields, and while
 * effectId equals FilterIds.lastId the next setup run asks the filter for a new id.
 */
package com.zalsaza.adapteriath;

import android.os.Handler;

import com.zalsaza.gpuimagefilter.filter.FilterGroup;

import tv.athena.live.vsprotocol.IATHCustomVideoEffectHandler;
import tv.athena.live.vsprotocol.IATHPlayARGiftEffectListener;

/**
 * 将ARGift效果适配为[IATHCustomVideoEffectHandler]。
 */
public class CustomVideoEffectHandler implements IATHCustomVideoEffectHandler {

  public static Object getLock(CustomVideoEffectHandler effectHandler) {
    return effectHandler.lock;
  }

  public static IATHPlayARGiftEffectListener getGiftListener(CustomVideoEffectHandler effectHandler) {
    return effectHandler.giftListener;
  }

  public static int setEffectId(CustomVideoEffectHandler effectHandler, int effectId) {
    effectHandler.effectId = effectId;
    return effectId;
  }

  public static int getEffectId(CustomVideoEffectHandler effectHandler) {
    return effectHandler.effectId;
  }

  public static Handler getHandler(CustomVideoEffectHandler effectHandler) {
    return effectHandler.handler;
  }

  public static FilterGroup getFilter(CustomVideoEffectHandler effectHandler) {
    return effectHandler.filter;
  }

  public static String getEffectName(CustomVideoEffectHandler effectHandler) {
    return effectHandler.effectName;
  }

  public static IATHPlayARGiftEffectListener getFallbackGiftListener(CustomVideoEffectHandler effectHandler) {
    return effectHandler.fallbackGiftListener;
  }

  /**
   * The setup task holds this monitor through its whole check-add-update sequence, so two runs on
   * the same handler cannot both add a filter.
   */
  public Object lock = new Object();

  /**
   * Passed to each ArGiftAnimationStopListener, which posts the completion callbacks on it.
   */
  public Handler handler;
  /**
   * While this is null, the setup task returns at once and changes nothing.
   */
  public FilterGroup filter;

  /**
   * 向滤镜申请得到的效果编号。
   */
  public int effectId;
  /**
   * 打算或者在播放的礼物的名称
   */
  public String effectName;
  /**
   * 礼物动画结束时的回调；
   */
  public IATHPlayARGiftEffectListener giftListener;
  /**
   * 礼物动画结束时先于 {@link #giftListener} 通知的回调；
   */
  public IATHPlayARGiftEffectListener fallbackGiftListener;
}
