// Stand-in for the IM cloud SDK: a chat-room member (a user id) under the package ChannelSDKManager imports.
package chatroom

typealias ChatRoomMember = ids.ChatRoomMember
