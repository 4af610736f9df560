// Stand-in for the IM cloud SDK: the chat room id under the package ChannelSDKManager imports.
package chatroom

typealias ChatRoom = ids.ChatRoom
