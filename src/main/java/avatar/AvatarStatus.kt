package avatar

/** Another name of the avatar review state (commonresource.bean.AvatarStatus). */
typealias AvatarStatus = com.dorvarex.girgir.commonresource.bean.AvatarStatus
