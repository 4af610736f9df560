/*
 * Abstract message whose subclasses supply their text through getText.
 */
package com.syroren.im.model.message;

import app.message.BaseMessage;

public abstract class TextMessage extends BaseMessage {
    public abstract String getText();
}
