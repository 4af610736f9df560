package proto

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientBase

/** A live-platform answer succeeded when its code is 0; a missing answer did not. */
fun Lpfm2ClientBase.BaseResp?.isSuccess(): Boolean = this != null && code == 0
