/*
 * Converts an interconnect user into a new interconnect info by copying uid, sid, ssid, nickname,
 * avatar, gender and signature; its other fields stay as constructed.
 */
package com.duowan.voice.zeus

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect

fun Lpfm2ClientInterconnect.InterconnectUser.toInterconnectInfo(): Lpfm2ClientInterconnect.InterconnectInfo {
    val data = Lpfm2ClientInterconnect.InterconnectInfo()
    data.uid = this.uid
    data.sid = this.sid
    data.ssid = this.ssid
    data.nickname = this.nickname
    data.avatar = this.avatar
    data.gender = this.gender
    data.signature = this.signature
    return data
}
