/*
 * Names the five states a message can be in, each paired with its lowercase name as text.
 */
package com.dorvarex.girgir.im.data.entity

/**
 * 消息状态；value 是存进数据库的文本
 */
enum class MsgStatus(val value: String) {
    SENDING("sending"),
    SUCCESS("success"),
    FAIL("fail"),
    READ("read"),
    WITHDRAW("withdraw")
}
