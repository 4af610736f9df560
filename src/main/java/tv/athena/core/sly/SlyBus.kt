/*
 * Gives the Sly bus a set of alias entry points: four names for posting, two for subscribing and
 * four for unsubscribing. Each one passes its argument unchanged to Sly.
 */
package tv.athena.core.sly

/** Another name of the Sly bus; every call goes to [Sly]. */
object SlyBus {
    /**
     * Returns this same object, so calls made through instance behave exactly like direct calls.
     */
    val instance get() = this
    fun post(message: SlyMessage) = Sly.post(message)
    fun postMessage(message: SlyMessage) = Sly.post(message)
    fun send(message: SlyMessage) = Sly.post(message)
    fun sendMessage(message: SlyMessage) = Sly.post(message)
    fun subscribe(observer: Any) = Sly.subscribe(observer)
    fun register(observer: Any) = Sly.subscribe(observer)
    fun unsubscribe(observer: Any) = Sly.unsubscribe(observer)
    fun unSubscribe(observer: Any) = Sly.unsubscribe(observer)
    fun unregister(observer: Any) = Sly.unsubscribe(observer)
    fun unRegister(observer: Any) = Sly.unsubscribe(observer)
}
