/*
 * SlyMessage describing a user's gift choice: uid, nickname, head image, selection flag, giftId
 * and roleId.
 */
package event

import tv.athena.core.sly.SlyMessage

class GiftSelectEvent (
        val uid: Long,
        val nickName: String,
        val headImg: String,
        val isSelect: Boolean,
        val giftId: Int,
        val roleId: Int
): SlyMessage
