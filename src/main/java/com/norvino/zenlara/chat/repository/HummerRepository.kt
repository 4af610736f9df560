package com.norvino.zenlara.chat.repository

import app.log.LogFacade
import channel.CivilizationHolder
import com.syroren.im.HMR
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.contents.Text
import com.syroren.im.service.ChatService
import java.util.concurrent.ConcurrentHashMap
import session.GroupSessionInfo

/**
 * The group chat sessions of this process, by channel id, and the user's role in each. The IM
 * cloud stand-in keeps no channel history, so a session's messages start empty.
 */
object HummerRepository {
    private const val TAG = "HummerRepository"
    private val sessions = ConcurrentHashMap<String, GroupSessionInfo>()

    suspend fun getLocalSessions(): List<GroupSessionInfo> = sessions.values.toList()

    fun getSession(channelId: String): GroupSessionInfo? = sessions[channelId]

    fun saveSession(info: GroupSessionInfo) {
        sessions[info.channelId] = info
    }

    fun updateRole(channelId: String, role: Int) {
        sessions[channelId]?.role = role
    }

    fun loadSessionMessages(channelId: String, limit: Int) {
        LogFacade.info(TAG, "loadSessionMessages $channelId limit:$limit")
    }

    fun deleteChannels(ids: List<String>) {
        ids.forEach { sessions.remove(it) }
    }

    fun deleteSessions(ids: List<String>) {
        ids.forEach { sessions.remove(it) }
    }

    /** Sends [text] to the group's channel (as joined: region cn) as a text message. */
    fun sendMsg(channelId: String, text: String) {
        HMR.getService(ChatService::class.java).send(Message(CivilizationHolder(channelId, "cn"), Text(text)), null)
    }
}
