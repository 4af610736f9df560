/*
 * A gift listener with no methods of its own; each callback uses the interface's default.
 */
package com.zalsaza.adapteriath;

import tv.athena.live.vsprotocol.IATHPlayARGiftEffectListener;

class EmptyArGiftEffectListener implements IATHPlayARGiftEffectListener {}
