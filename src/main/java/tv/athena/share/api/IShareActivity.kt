package tv.athena.share.api

import tv.athena.core.interceptor.ActivityResultCallback

/** An activity that hands its activity results to the share that started them. */
interface IShareActivity {
    fun registerActivityResultInterceptor(callback: ActivityResultCallback)
}
