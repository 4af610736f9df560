// Stand-in for the IM cloud SDK: a chat message under the name the app's events use (the SDK's
// com.syroren.im.model.chat.Message).
package chat

typealias ChatMessage = com.syroren.im.model.chat.Message
