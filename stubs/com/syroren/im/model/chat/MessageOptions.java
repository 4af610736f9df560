// Stand-in for the IM cloud SDK: options for sending a message.
package com.syroren.im.model.chat;

public class MessageOptions {
}
