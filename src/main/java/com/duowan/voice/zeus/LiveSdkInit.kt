/*
 * Configures LiveSdk with the Hydra instance and a provider lambda that builds common parameters
 * whenever the SDK calls it.
 */
package com.duowan.voice.zeus

import com.duowan.voice.zeus.manager.CommonParamsManager
import com.hydra.Hydra
import tv.athena.livesdk.LiveSdk

/**
 * @suppress
 */
object LiveSdkInit {
    fun init() {
        LiveSdk.apply {
            setParamsProvider {
                CommonParamsManager.getCommonParams(true)
            }
            setHydra(Hydra.hydra())
        }
    }
}
