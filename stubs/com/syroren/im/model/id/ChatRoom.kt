// Stand-in for the IM cloud SDK: the chat room id under the package ChannelImpl imports.
package com.syroren.im.model.id

typealias ChatRoom = ids.ChatRoom
