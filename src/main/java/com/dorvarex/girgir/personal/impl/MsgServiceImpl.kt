/*
 * Signals a new message by vibrating for 300 ms through the app context's vibrator service.
 */
package com.dorvarex.girgir.personal.impl

import android.content.Context
import android.os.Vibrator
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.msg.api.IMsgService
import tv.athena.annotation.ServiceRegister

/**
 * 新消息提醒：短振动一次
 */
@ServiceRegister(serviceInterface = IMsgService::class)
class MsgServiceImpl : IMsgService {

    @Suppress("DEPRECATION")
    override fun notifyUser() {
        // With no app context or no vibrator, the as? cast gives null and nothing vibrates.
        val vibrator = AppContextHolder.appContext?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        vibrator?.vibrate(300L)
    }
}
