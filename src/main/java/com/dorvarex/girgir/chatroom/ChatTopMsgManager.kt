/*
 * Holds one app-wide first-in, first-out queue of chat messages and a gate flag that lets only one
 * message be out at a time. Both enqueue and showNext end in popQueue. popQueue hands over the
 * head of the queue only when the gate is open, and it closes the gate before calling back. The
 * receiver must call showNext once it is done with a message.
 */
package com.dorvarex.girgir.chatroom

import java.util.LinkedList
import app.log.LogFacade
import tv.athena.live.api.chatroom.IChatInfo

// Queues top messages and hands them to the callback one at a time
object ChatTopMsgManager {

    private val msgQueue = LinkedList<IChatInfo>()

    private var callback : ICallback? = null

    private var canShowNext = true

    fun setCallback(callback: ICallback?){
        LogFacade.info("ChatTopMsgManager", "init")
        this.callback = callback
    }

    fun enqueue(msgs : List<IChatInfo>){
        msgQueue.addAll(msgs)
        if(canShowNext) {
            popQueue()
        }
    }

    fun showNext(){
        LogFacade.info("ChatTopMsgManager", "showNext")
        canShowNext = true
        popQueue()
    }

    private fun popQueue(){
        LogFacade.info("ChatTopMsgManager", "popQueue,size:${msgQueue.size},canShowNext:$canShowNext")
        if(msgQueue.size > 0 && canShowNext){
            val msgInfo = msgQueue.poll()
            LogFacade.info("ChatTopMsgManager", "popQueue,info:$msgInfo")
            canShowNext = false
            callback?.onPopQueue(msgInfo)
        }
    }

    fun hasPending() : Boolean {
        // True only while a message is out and at least one more is waiting.
        return !canShowNext && msgQueue.size > 0
    }

    fun destroy() {
        LogFacade.info("ChatTopMsgManager", "destroy")
        msgQueue.clear()
        callback = null
        // Reopening the gate lets the first enqueue after destroy deliver a message at once.
        canShowNext = true
    }

    interface ICallback{
        fun onPopQueue(msgInfo : IChatInfo)
    }
}
