package com.dorvarex.girgir.login

/**
 * The identity steps a scene asks for before it goes on (bind phone, real name, face check);
 * the callback hears whether they all passed.
 */
interface IRealIdentifySwitchVerify {

    fun needBindPhone(): Boolean

    fun setVerifyCompleteCallback(callback: ((Boolean) -> Unit)?)

    fun setVerifyCompleteCallback(callback: VerifyCompleteCallback) {
        setVerifyCompleteCallback { callback.onComplete(it) }
    }

    fun registerRealIdentifySwitchVerify(scene: Int, fromHome: Boolean)

    /** Starts the steps of scene, outside the home screen. */
    fun startVerify(scene: Int) {
        registerRealIdentifySwitchVerify(scene, false)
    }

    interface VerifyCompleteCallback {
        fun onComplete(needIdentify: Boolean)
    }
}
