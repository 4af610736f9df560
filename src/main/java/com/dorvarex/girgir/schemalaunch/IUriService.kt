package com.dorvarex.girgir.schemalaunch

import android.app.Activity

/**
 *  固定路由
 */
interface IUriService {


    fun handlerUri(uriStr: String?, param: UriParam? = null)

    /**
     * These two overloads differ only by the trailing fromStartActivity, which has no default. A
     * call that leaves it out resolves to the shorter overload below.
     */
    fun handlerUri(uriStr: String?, isDeny: Boolean = false, param: UriParam? = null, needOnLauncher: Boolean = false, fromStartActivity: Boolean)
    fun handlerUri(uriStr: String?, isDeny: Boolean = false, param: UriParam? = null, needOnLauncher: Boolean = false)

    fun handlerUriDirect(activity: Activity, uriStr: String?, needOnLauncher: Boolean = false)

    fun isVideoMatchUri(uri: String): Boolean

    val webValue: String

    val homeHost: String

    val IMValue: String

    val webHost: String

    val entranceRoomValue:String

    val bindPhoneValue:String

    val caldeTorValue:String

    val videoMatchNewValue:String

    val vistorHost: String

    val imChatHost: String

    val openGiftBarHost: String

    val showChargeDialogHost: String

    val walletHost: String

    val profileEditorValue: String

    val profileEditorHost: String

    val keFuValue: String

    val dynamicPublishHost: String

    val sweetKissDialogHost: String

    val sweetKissPath: String

    val videoChatCallHost: String

    val imFlippedChatHost: String

    val imInviteFlippedChatHost: String

    val imInviteFlippedChatUpHost: String

    val imSweetKissMsgClickHost: String

    val imSweetKissUpGradeMsgClickHost: String

    val imCallVideoHost: String

    val commonSettingHost: String

    val commonSettingPath: String
    fun decodeIndexExist(uri: String): DecodedIndex?

    /** handlerUri with every option at its default; callers name it so. */
    fun handlerUriDefaults(uriStr: String?) = handlerUri(uriStr, null as UriParam?)

    /** Fills [uri]'s slots with [args] and handles the result. */
    fun handlerGirgirRouterJump(uri: GirgirUriConstant, vararg args: Any?) =
        handlerUri(String.format(uri.value, *args), null as UriParam?)

    /**
     * Does the same as handlerUriDefaults: only the string is passed, and every other option keeps
     * its default.
     */
    fun goToUri(uriStr: String?) = handlerUri(uriStr, null as UriParam?)

    /** Opens an http(s) page [url] in the app's web screen. */
    fun toSubWeb(url: String)

    /**
     * A lower-camel alias that forwards to IMValue, so both names return the same string.
     */
    val imValue: String
        get() = IMValue
}
