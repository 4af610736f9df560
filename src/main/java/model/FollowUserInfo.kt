/*
 * Pairs a GirgirUser.UserInfo with an integer followStatus; both properties can be reassigned.
 */
package model

import com.girgir.proto.nano.GirgirUser

class FollowUserInfo(var user: GirgirUser.UserInfo, var followStatus: Int)
