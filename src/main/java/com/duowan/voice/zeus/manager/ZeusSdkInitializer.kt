/*
 * Starts the channel SDK with the app context, app id, a token provider, the IM country key and
 * fixed arguments; it must run before the live SDK calls that rely on it.
 */
package com.duowan.voice.zeus.manager

import android.app.Application
import com.duowan.voice.zeus.thunder.LiveSdkManager
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.im.IIMChatService
import app.axis.AxisServices
import tv.athena.live.api.UdbTokenProvider
import tv.athena.live.basesdk.channel.ChannelSDKManager

object ZeusSdkInitializer {
    fun initSdk() {
        ChannelSDKManager.init(
            AppManager.getAppContext() as Application,
            LiveSdkManager.getAppId(),
            UdbTokenProvider { Auth.getAcrossBusinessOtpToken("signap") }, //这里获取跨账号的token
            AxisServices.getService(IIMChatService::class.java)?.countryKey
                ?: "cn/private/share", true, "cn"

        )
    }
}
