// Stand-in for the IM cloud SDK: the body of a message.
package com.syroren.im.model.chat;

public abstract class Content {
}
