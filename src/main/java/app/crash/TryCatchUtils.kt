/*
 * Entry points that hand a block to the registered ITryCatchCreashService; the listener and
 * doCatching forms both funnel into the first tryCatch.
 */
package app.crash

import com.dorvarex.girgir.framework.crash.ITryCatchCreashService

import app.axis.AxisServices

object TryCatchUtils {

    fun tryCatch(catchMetchod:() -> Unit, function: ((e:Throwable)->Unit)? = null){
        // When no service is registered, the block is never run and nothing is reported.
        AxisServices.getService(ITryCatchCreashService::class.java)?.let {
            it.tryCatchMethod(catchMetchod, function)
        }
    }

    /** Told of what [tryCatch] caught. */
    interface OnTryCatchListener {
        fun onCatchExceptionListener(e: Throwable)
    }

    fun tryCatch(catchMetchod: () -> Unit, listener: OnTryCatchListener) =
        tryCatch(catchMetchod) { listener.onCatchExceptionListener(it) }

    /** The callers' other name for [tryCatch]. */
    fun doCatching(catchMetchod: () -> Unit, function: ((e: Throwable) -> Unit)? = null) = tryCatch(catchMetchod, function)

}
