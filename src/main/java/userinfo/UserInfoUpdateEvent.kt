package userinfo

/** Posted on the Sly bus when the profile of user uid has changed, so that cached copies refresh. */
data class UserInfoUpdateEvent(val uid: Long)
