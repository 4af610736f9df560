/*
 * Holds a chat record as one serializable string, empty by default.
 */
package com.dorvarex.girgir.im.data.entity

import java.io.Serializable

data class ChatRecordInfo(var chatRecord: String = "") : Serializable
