package com.norvino.zenlara.bean

import java.io.Serializable

/** A group's name, intro and avatar as the detail page hands them to the settings page. */
data class GroupInfoEntity(val groupId: String, val name: String, val intro: String, val avatar: String) : Serializable
