package com.dorvarex.girgir.game

import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IGameService$$AxisBinder` : AxisProvider<IGameService> {
    override fun buildAxisPoint(clazz: Class<IGameService>?): IGameService = GameServiceImpl()
}
