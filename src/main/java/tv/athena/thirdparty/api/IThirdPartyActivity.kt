package tv.athena.thirdparty.api

import tv.athena.core.interceptor.ActivityResultCallback

/** An activity that hands its activity results to the sign-in flow. */
interface IThirdPartyActivity {
    fun registerActivityResultInterceptor(callback: ActivityResultCallback)
}
