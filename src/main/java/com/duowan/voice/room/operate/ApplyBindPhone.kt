/*
 * Waits for one bind-phone success event and passes it to its OpApplyLink, then unsubscribes
 * itself, so each registration is dropped after the first event arrives.
 */
package com.duowan.voice.room.operate

import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

class ApplyBindPhone(val opApplyLink: OpApplyLink) {

    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        opApplyLink.onBindPhoneSuccess(event)
        unregister()
    }

    fun register() {
        Sly.subscribe(this)
    }

    fun unregister() {
        Sly.unsubscribe(this)
    }
}
