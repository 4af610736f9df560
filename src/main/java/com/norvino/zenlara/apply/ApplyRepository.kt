/*
 * Holds the count of pending join applications as app-wide LiveData. getApplyNum asks the chat
 * service for the count and publishes it. resetUnDealNum sets the count to -1 from any thread.
 * Push setup runs on first access to this object.
 */
package com.norvino.zenlara.apply

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.push.PushManager
import com.norvino.zenlara.service.ChatServiceCaller
import com.norvino.zenlara.service.ProtoCallback
import com.yy.spf.groupchat.client.ClientChat

object ApplyRepository {
    val applyUnDealNum by lazy { MutableLiveData<Int>() }

    init {
        PushManager.init()
    }

    fun getApplyNum(groupId:String){
        val req = ClientChat.GetPendingAuditApplyJoinGroupCountReq.newBuilder()
            .setBaseReq((ZenlaRaSdk.buildSpfRequestWithCurrentGroup().toBuilder().setGroupId(groupId)).build()).build()
        // Parses the reply as the count response; onSuccess uses postValue because the callback
        // may arrive off the main thread.
        val protoCallback = ProtoCallback(ClientChat.GetPendingAuditApplyJoinGroupCountResp::class.java)
        protoCallback.onSuccess {
            applyUnDealNum.postValue(it.count)
        }
        ChatServiceCaller.request(req,"spfGroupChat","getPendingAuditApplyJoinGroupCount",null,protoCallback)
    }

    fun resetUnDealNum(){
        // setValue is allowed only on the main thread; other threads use postValue, which applies
        // the value later on the main thread.
        if(Looper.getMainLooper().thread== Thread.currentThread()){
            applyUnDealNum.value = -1

        }else{
            applyUnDealNum.postValue(-1)
        }
    }

}
