/*
 * SlyBridge routes posted messages to generated binder objects. subscribe finds an observer's
 * @MessageBinding methods and loads one binder class per declaring class. It indexes each binder's
 * subscriptions by exact event class in handlersByEventType, while handlersByObserver remembers
 * the binders for unsubscribe. dispatch takes a snapshot of the handlers for a message's class and
 * either calls each one on the posting thread or posts it to the main thread or a dedicated IO
 * thread, optionally delayed. The read/write lock guards the event-type index across these paths.
 */
package tv.athena.core.sly

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import tv.athena.annotation.MessageBinding

object SlyBridge : Handler.Callback {
    //拦截器
    var interceptor: Sly.SubscribeInterceptor? = null

    //IO线程
    private val ioThread = HandlerThread("SlyBridgeIOThread")

    //主线程Handler
    private val mainHandler = Handler(Looper.getMainLooper(), this)

    //IO线程Handler
    private val ioHandler: Handler

    private val handlersByEventType = ConcurrentHashMap<Class<*>, HashMap<IMessageHandler, Subscription>>()
    private val handlersByObserver = ConcurrentHashMap<Any, ArrayList<IMessageHandler>>()
    /**
     * Fair read/write lock: dispatch takes the read side, while register and unregister take the
     * write side.
     */
    private val lock = ReentrantReadWriteLock(true)

    init {
        // The thread must be started before its looper is read to build ioHandler.
        ioThread.start()
        ioHandler = Handler(ioThread.looper, this)
    }


    /**
     * 是否存在订阅方法
     */
    private fun hasMessageBinding(observer: Any): Boolean {
        // Class.methods lists public methods only, inherited ones included, so non-public
        // annotated methods are not found.
        return observer.javaClass.methods.any { it.getAnnotation(MessageBinding::class.java) != null }
    }

    /**
     * 订阅
     */
    fun subscribe(observer: Any): Boolean {
        interceptor?.apply {
            // A true from the interceptor vetoes the subscription before any binder is loaded.
            if (interceptor(observer)) return false
        }
        // An observer already in handlersByObserver is not bound again, and the call returns
        // false.
        if (handlersByObserver[observer] == null && hasMessageBinding(observer)) {
            val methods = observer.javaClass.methods
            val annotationMethods = methods.filter { it.getAnnotation(MessageBinding::class.java) != null }
            // One binder per declaring class: for example, an observer of class B extending A,
            // both with annotated methods, loads A$$SlyBinder and B$$SlyBinder, each constructed
            // with the observer and this bridge.
            annotationMethods.map { it.declaringClass.name }.toHashSet().forEach {
                try {
                    val binder = Class.forName("${it}\$\$SlyBinder")
                    val constructor = binder.getDeclaredConstructor(
                            Class.forName(it), SlyBridge::class.java
                    )
                    constructor.isAccessible = true
                    val handler = constructor.newInstance(observer, this@SlyBridge)
                    if (handler is IMessageHandler) {
                        synchronized(observer) {
                            val list = handlersByObserver[observer] ?: ArrayList()
                            list.add(handler)
                            handlersByObserver[observer] = list
                        }
                        register(handler)
                    } else {
                        return false
                    }
                } catch (e: Exception) {
                    Log.e("SlyBridge", "$observer subscribe sly fail, the reason is ${e.message}")
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * delay is in milliseconds and applies only to asynchronous delivery; sync handlers run at
     * once.
     */
    open class Subscription(var eventType: Class<*>, var mainThread: Boolean, var sync: Boolean, var delay: Long)

    // The other names the binders use for a subscription.
    class MessageInfo(e: Class<*>, m: Boolean, s: Boolean, d: Long) : Subscription(e, m, s, d)
    class MessageEntry(e: Class<*>, m: Boolean, s: Boolean, d: Long) : Subscription(e, m, s, d)
    class MessageOption(e: Class<*>, m: Boolean, s: Boolean, d: Long) : Subscription(e, m, s, d)
    class MessageSubscription(e: Class<*>, m: Boolean, s: Boolean, d: Long) : Subscription(e, m, s, d)
    class MessageDef(e: Class<*>, m: Boolean, s: Boolean, d: Long) : Subscription(e, m, s, d)
    class MessageSpec(e: Class<*>, m: Boolean, s: Boolean, d: Long) : Subscription(e, m, s, d)

    interface IMessageHandler {
        fun handlerMessage(msg: Message)
        fun messages(): ArrayList<out Subscription?>
    }

    /**
     * Lookup uses the message's exact runtime class, so a subscription to a supertype does not
     * receive messages of its subclasses.
     */
    fun dispatch(obj: SlyMessage) {
        lock.readLock().lock()
        // Handlers run on a copy taken under the read lock, after it is released, so a sync handler
        // may subscribe or unsubscribe (which takes the write lock) on this thread.
        val allHandler = try {
            //从事件订阅列表取出所有订阅方
            handlersByEventType[obj.javaClass]?.let { HashMap(it) }
        } finally {
            lock.readLock().unlock()
        }
        allHandler?.let { handlers ->
            val allHandlerIterator = handlers.iterator()
            while (allHandlerIterator.hasNext()) {
                val subscribe = allHandlerIterator.next()
                val sync = subscribe.value.sync
                val mainThread = subscribe.value.mainThread
                val delay = subscribe.value.delay
                // Each handler gets its own Message wrapper carrying the posted object, so queued
                // deliveries do not share one Message.
                val message = Message()
                message.obj = obj
                if (sync) {
                    subscribe.key.handlerMessage(message)
                } else {
                    if (mainThread) {
                        // The Runnable becomes the message's callback, which Handler runs directly
                        // instead of consulting handleMessage.
                        val msg = Message.obtain(mainHandler) {
                            subscribe.key.handlerMessage(message)
                        }
                        if (delay > 0) {
                            mainHandler.sendMessageDelayed(msg, delay)
                        } else {
                            mainHandler.sendMessage(msg)
                        }
                    } else {
                        val msg = Message.obtain(ioHandler) {
                            subscribe.key.handlerMessage(message)
                        }
                        if (delay > 0) {
                            ioHandler.sendMessageDelayed(msg, delay)
                        } else {
                            ioHandler.sendMessage(msg)
                        }
                    }
                }
            }
        }
    }

    fun register(handler: IMessageHandler) {
        lock.writeLock().lock()
        handler.messages().filterNotNull().forEach { subscription ->
            val temp: HashMap<IMessageHandler, Subscription> = handlersByEventType[subscription.eventType] ?: HashMap()
            // Keyed by handler, so if one binder lists two subscriptions for the same event class,
            // the later one replaces the earlier.
            temp[handler] = subscription
            handlersByEventType[subscription.eventType] = temp
        }
        lock.writeLock().unlock()
    }

    fun unregister(handler: IMessageHandler) {
        lock.writeLock().lock()
        handler.messages().filterNotNull().forEach { subscription ->
            handlersByEventType[subscription.eventType]?.let { hashMap: HashMap<IMessageHandler, Subscription> ->
                hashMap.remove(handler)
            }
        }
        lock.writeLock().unlock()
    }

    fun unsubscribe(observer: Any): Boolean {
        if (handlersByObserver[observer] != null) {
            // Removing the entry first lets the observer subscribe again later. Each of its
            // binders is then dropped from every event type it listed.
            val handlers = handlersByObserver.remove(observer)
            handlers?.apply {
                synchronized(observer) {
                    handlers.forEach {
                        unregister(it)
                    }
                    handlers.clear()
                }
            }
            return true
        }
        return false
    }

    /**
     * Only sees messages without a callback, which dispatch never sends; returning true marks them
     * handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        return true
    }
}
