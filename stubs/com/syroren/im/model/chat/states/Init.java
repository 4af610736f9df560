// Stand-in for the IM cloud SDK: a message state.
package com.syroren.im.model.chat.states;

import com.syroren.im.model.chat.Message;

public class Init implements Message.State {
    @Override
    public String toString() {
        return "Init";
    }
}
