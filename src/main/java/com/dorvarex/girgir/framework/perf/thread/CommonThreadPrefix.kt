/*
 * Groups known thread name strings into four enums, each entry holding a value and an alias. The
 * companion ThreadPrefixAccessor gives one list per group. Each public property returns its
 * private backing ArrayList itself, so a caller that adds or removes elements changes what every
 * later caller sees.
 */
package com.dorvarex.girgir.framework.perf.thread

class CommonThreadPrefix {

    companion object ThreadPrefixAccessor {
        val sdkList: ArrayList<HuanJuSDK>
            get() = SDK_LIST
        val openSourceList: ArrayList<OpenSource>
            get() = OPEN_SOURCES
        val mediaList: ArrayList<Media>
            get() = MEDIA_TYPES
        val systemThreadList: ArrayList<System>
            get() = SYSTEM_THREADS

        /**
         * Holds all seven HuanJuSDK entries in declaration order.
         */
        private val SDK_LIST: ArrayList<HuanJuSDK> = arrayListOf<HuanJuSDK>(
            HuanJuSDK.HIIDO,
            HuanJuSDK.HYDRA,
            HuanJuSDK.HUMMER,
            HuanJuSDK.ABTEST,
            HuanJuSDK.SLY,
            HuanJuSDK.SVGA_PARSER,
            HuanJuSDK.YYPUSH
        )

        private val OPEN_SOURCES: ArrayList<OpenSource> = arrayListOf<OpenSource>(
            OpenSource.OKHTTP,
            OpenSource.LEAKCANARY,
            OpenSource.OKIO,
            OpenSource.GLIDE
        )

        /**
         * Lists every System entry, but puts ANONYMOUS before TIMER, unlike the order in which the
         * enum declares them.
         */
        private val SYSTEM_THREADS: ArrayList<System> = arrayListOf<System>(
            System.MAIN,
            System.CHROME,
            System.ASYNC_TASK,
            System.BINDER,
            System.FINALIZER,
            System.WIFI,
            System.RENDER_THREAD,
            System.HEAP_TASK_DAEMON,
            System.REFERENCE_QUEUE_DAEMON,
            System.FINALIZER_DAEMON,
            System.FINALIZER_WATCHDOG_DAEMON,
            System.JDWP,
            System.ANONYMOUS,
            System.TIMER
        )

        private val MEDIA_TYPES:ArrayList<Media> = arrayListOf<Media>(
            Media.AUDIO,
            Media.MEDIA
        )
    }

    /**
     * Values keep their case as written ("Sly" beside "hmr"), so a case-sensitive comparison
     * treats "sly" as different. Alias is empty for every entry in all four enums except
     * System.ANONYMOUS.
     */
    enum class HuanJuSDK(val value: String, val alias:String) {
        HIIDO("hiido", ""),
        HYDRA("hydra",""),
        HUMMER("hmr",""),
        ABTEST("ab",""),
        SLY("Sly", ""),
        SVGA_PARSER("SVGAParser",""),
        YYPUSH("yypush","")
    }

    enum class OpenSource(val value:String, val alias: String) {
        OKHTTP("OkHttp",""),
        LEAKCANARY("LeakCanary",""),
        OKIO("okio", ""),
        GLIDE("glide", "")
    }

    enum class Media(val value:String, val alias: String) {
        AUDIO("Audio",""),
        MEDIA("Media","")
    }

    /**
     * Inside CommonThreadPrefix this name hides java.lang.System, so code here must fully qualify
     * the JVM class.
     */
    enum class System(val value:String, val alias: String) {
        MAIN("main", ""),
        CHROME("Chrome",""),
        ASYNC_TASK("AsyncTask", ""),
        BINDER("Binder", ""),
        FINALIZER("Finalizer", ""),
        WIFI("WiFi",""),
        RENDER_THREAD("RenderThread", ""),
        HEAP_TASK_DAEMON("HeapTaskDaemon",""),
        REFERENCE_QUEUE_DAEMON("ReferenceQueueDaemon",""),
        FINALIZER_DAEMON("FinalizerDaemon",""),
        FINALIZER_WATCHDOG_DAEMON("FinalizerWatchdogDaemon",""),
        JDWP("JDWP",""),
        TIMER("Timer",""),
        /**
         * "Thread-" is the start of the default name Java gives threads created without one, such
         * as "Thread-0".
         */
        ANONYMOUS("Thread-", "anonymous thread")
    }

}
