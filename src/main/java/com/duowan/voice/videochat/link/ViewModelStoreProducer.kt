/*
 * Supplies a ViewModelStore on demand by asking the producer for an owner and returning that
 * owner's store.
 */
package com.duowan.voice.videochat.link

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        // The producer is called again on every invoke; nothing is cached.
        return ownerProducer().viewModelStore
    }
}
