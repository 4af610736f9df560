/*
 * Immutable holder of display content, content and a task center URL.
 */
package com.norvino.zenlara.bean.family

data class TaskInviteMsgBean(
    val showContent: String,
    val content: String,
    val taskCenterUrl: String,
)
