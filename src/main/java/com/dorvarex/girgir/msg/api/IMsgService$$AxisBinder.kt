/*
 * Binds IMsgService to MsgServiceImpl for Axis lookups; each buildAxisPoint call returns a new
 * MsgServiceImpl.
 */
package com.dorvarex.girgir.msg.api

import com.dorvarex.girgir.personal.impl.MsgServiceImpl

import tv.athena.core.axis.AxisProvider

class `IMsgService$$AxisBinder` : AxisProvider<IMsgService> {

    override fun buildAxisPoint(clazz: Class<IMsgService>): IMsgService {
        return MsgServiceImpl()
    }

}
