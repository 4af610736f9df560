/*
 * Forwards bus messages to a RealIdentifySwitchVerify instance. messages() declares the four event
 * types this handler receives. handlerMessage() tests the message payload against each type in
 * turn and calls the matching handler on the target.
 */
package com.dorvarex.girgir.login.realidentify

import android.os.Message
import com.dorvarex.girgir.caldetor.api.FaceCartifySuccessEvent
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.RealNameCertifySuccessEvent
import com.dorvarex.girgir.webview.api.WebViewSkipEvent
import java.lang.ref.WeakReference
import java.util.ArrayList
import tv.athena.core.sly.SlyBridge

internal class `RealIdentifySwitchVerify$$SlyBinder`(verify: RealIdentifySwitchVerify, private val messageDispatcher: SlyBridge) : SlyBridge.IMessageHandler {

    /**
     * Held weakly so the binder never keeps the verifier alive; once it has been collected,
     * incoming messages are dropped.
     */
    private val target: WeakReference<RealIdentifySwitchVerify> = WeakReference<RealIdentifySwitchVerify>(verify)

    override fun handlerMessage(message: Message) {
        // A collected target ends handling here, before any payload is inspected.
        val target = target.get() ?: return
        (message.obj as? BindPhoneSuccessEvent)?.let {
            target.onBindPhoneSuccessEvent(it)
        }
        (message.obj as? WebViewSkipEvent)?.let {
            target.onWebViewSkipEvent(it)
        }
        (message.obj as? RealNameCertifySuccessEvent)?.let {
            target.onRealNameCertifySuccessEvent(it)
        }
        (message.obj as? FaceCartifySuccessEvent)?.let {
            target.onFaceCartifySuccessEvent(it)
        }
    }

    override fun messages(): ArrayList<SlyBridge.Subscription> {
        return arrayListOf<SlyBridge.Subscription>()
                .apply {
                    add(SlyBridge.Subscription(BindPhoneSuccessEvent::class.java, true, false, 0L))
                    add(SlyBridge.Subscription(WebViewSkipEvent::class.java, true, false, 0L))
                    add(SlyBridge.Subscription(RealNameCertifySuccessEvent::class.java, true, false, 0L))
                    add(SlyBridge.Subscription(FaceCartifySuccessEvent::class.java, true, false, 0L))
                }
    }
}
