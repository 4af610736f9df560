package tv.athena.share.impl

import tv.athena.core.interceptor.ActivityResultCallback
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.IShareActivity

/** An AeFragmentActivity seen as an [IShareActivity]: its activity results reach the share. */
internal class FragmentShareActivity(private val activity: AeFragmentActivity) : IShareActivity {
    override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
        activity.registerActivityResultCallback(callback)
    }
}
