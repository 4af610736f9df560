/*
 * Base feed row that holds a reassignable user info record.
 */
package app.feed

import com.girgir.proto.nano.GirgirUser

abstract class BaseUserItem(public var user: GirgirUser.UserInfo) : BaseListItem()
