package com.dorvarex.girgir.im.ui.session.holder

import com.girgir.proto.nano.FindYouMission

/** The advertisement row of the session list. */
class SessionAdItemHolder {
    companion object {
        /** What the row shows: the fake ad or the red packet, whether it was received, and whether the list shows flipped chats. */
        data class SessionAdData(
            val fakeAdBean: FindYouMission.FakeAdBean?,
            val hongBaoAd: FindYouMission.HongBaoAd?,
            val recvStatus: Int,
            val sessionFlipped: Boolean
        )
    }
}
