package tv.athena.thirdparty.api

import android.net.Uri

/** What a provider hands back after its sign-in: the token (or code) and the user's profile. */
class ThirdPartyUserInfo(
    val token: String,
    val openId: String,
    val name: String,
    val gender: Int,
    val headUrl: Uri,
    val extInfo: String
) {
    /** Authorization code, for providers that give a code instead of a token. */
    var code: String = ""

    override fun toString(): String =
        "ThirdPartyUserInfo(openId=$openId, name=$name, gender=$gender, headUrl=$headUrl)"
}
