/*
 * Gift-selection SlyMessage whose fields all default: zeros, empty strings, false, and
 * DefaultConfig.defaultRoleId for roleId.
 */
package event

import tv.athena.core.sly.SlyMessage
import config.DefaultConfig

class RoleGiftEvent(
        val uid: Long = 0,
        val nickName: String = "",
        val headImg: String = "",
        val isSelect: Boolean = false,
        val giftId: Int = 0,
        val roleId: Int = DefaultConfig.defaultRoleId
): SlyMessage
