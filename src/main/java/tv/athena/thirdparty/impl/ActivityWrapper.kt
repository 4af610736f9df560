/*
 * Adapts an AeFragmentActivity to IThirdPartyActivity by forwarding interceptor registration to
 * its own activity-result callback list. ThirdPartyImpl.wrapActivity builds one when the activity
 * given is an AeFragmentActivity.
 */
package tv.athena.thirdparty.impl

import tv.athena.core.interceptor.ActivityResultCallback
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyActivity

/**
 * 主要用于兼容IThirdPartyActivity，如果是使用AeFragmentActivity作为参数，则使用当前类进行包装
 */
internal class ActivityWrapper(val activity: AeFragmentActivity) : IThirdPartyActivity {

    override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
        activity.registerActivityResultCallback(callback)
    }
}
