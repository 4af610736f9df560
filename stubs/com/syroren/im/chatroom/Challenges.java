// Stand-in for the IM cloud SDK: what joining a chat room may ask for (an app check or a password)
// and the completion a join reports to.
package com.syroren.im.chatroom;

import com.syroren.im.Error;

public final class Challenges {
    private Challenges() {
    }

    /** A check the app answers before the join goes on. */
    public static final class AppChallenge {
    }

    /** The room asks for its password. */
    public static final class Password {
    }

    public interface JoiningCompletion {
        void onSucceed();

        void onFailure(Error error);

        void onReceiveChallenge(AppChallenge challenge);

        void onReceiveChallenge(Password password);
    }
}
