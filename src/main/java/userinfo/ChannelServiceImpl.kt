package userinfo

import com.girgir.proto.nano.GirgirUser
import tv.athena.core.sly.SlyMessage

/** Posted when the server accepted an edit of the current user's info; carries the new info. */
class ChannelServiceImpl(val userInfo: GirgirUser.UserInfo) : SlyMessage
