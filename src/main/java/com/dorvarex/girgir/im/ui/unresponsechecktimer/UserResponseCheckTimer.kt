/*
 * Holds a flag for the whole process; delayDismiss sets it and shows errorMsg as a short toast.
 */
package com.dorvarex.girgir.im.ui.unresponsechecktimer

import com.dorvarex.girgir.framework.util.ToastUtils

/**
 * 给陌生男用户发消息受限：服务端拒绝（300010）后置位，随消息上报，提示在一段时间后自动消失
 */
object UserResponseCheckTimer {

    @Volatile
    var blockSend2StrangerMale: Boolean = false

    fun delayDismiss(errorMsg: String) {
        blockSend2StrangerMale = true
        ToastUtils.showShortToast(errorMsg)
    }
}
