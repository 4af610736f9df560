// Stand-in for the IM cloud SDK: the kinds of message its channel carries.
package com.syroren.im.model.message;

public enum MessageType {
    Text
}
