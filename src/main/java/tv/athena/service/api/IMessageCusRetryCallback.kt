package tv.athena.service.api

import android.os.Bundle
import com.google.protobuf.nano.MessageNano

/**
 * An [IMessageCallback] that gives its own timeout ("timeout", ms) and retries
 * ("retrystrategy", a list with one entry per retry).
 */
interface IMessageCusRetryCallback<T : MessageNano> : IMessageCallback<T> {
    fun getRetryStrategy(): Bundle
}
