/*
 * Holds a privilege, goods and popup-text payload; every field defaults to zero or empty, so any
 * argument may be omitted.
 */
package com.dorvarex.girgir.im.data.entity

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class NoChatCardToastBean(
        val privilegeId : Long = 0,//特权ID
        val privilegeType : Int = 0,//特权类型
        val goodsId : Long = 0,//道具id
        val buttonToast : String = ""//按钮点击弹窗文案
)
