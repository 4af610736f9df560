/*
 * Each buildAxisPoint call constructs a new VideoEffectServiceImpl to serve IVideoEffectService.
 */
package tv.athena.live.component.videoeffect

import tv.athena.core.axis.AxisProvider

class `IVideoEffectService$$AxisBinder` : AxisProvider<IVideoEffectService> {
    override fun buildAxisPoint(clazz: Class<IVideoEffectService>?): IVideoEffectService = VideoEffectServiceImpl()
}
