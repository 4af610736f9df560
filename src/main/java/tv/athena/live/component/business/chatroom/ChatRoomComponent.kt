/*
 * Builds the chat room component from a ChatRoomImpl API, a view that receives the component
 * context, and a view model whose onCreate and onDestroy follow the component's own.
 */
package tv.athena.live.component.business.chatroom

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.base.mvvmImpl.MvvmComponent

/**
 * 聊天室模块
 */
@ComponentRegister(description = "聊天室模块")
internal class ChatRoomComponent : MvvmComponent<ChatRoomApi, ChatRoomView, ChatRoomViewModel>() {

    private var mChatRoomApi: ChatRoomApi? = null
    var TAG: String = "ChatRoomComponent"

    /**
     * The cast relies on onCreateApi having stored a ChatRoomImpl; it fails if mChatRoomApi is
     * still null.
     */
    override fun onAllComponentsReady() {
        (mChatRoomApi as ChatRoomImpl).setComponent(this)
    }

    override fun onCreateApi(): ChatRoomApi {
        val api = ChatRoomImpl()
        mChatRoomApi = api
        return api
    }

    override fun onCreateView(): ChatRoomView {
        val view = ChatRoomView()
        view.setComponentContext(mComponentContext)
        return view
    }

    override fun onCreateViewModel(): ChatRoomViewModel {
        return ChatRoomViewModel()
    }

    override fun onCreate() {
        // The view model receives the component context here, not at construction.
        mViewModel?.onCreate(mComponentContext)
    }

    override fun onDestroy() {
        mViewModel?.onDestroy()
    }


}
