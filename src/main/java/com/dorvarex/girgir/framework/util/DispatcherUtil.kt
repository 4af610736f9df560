package com.dorvarex.girgir.framework.util

import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.Executors

object DispatcherUtil {

    private var dispatcher: CoroutineDispatcher = Dispatchers.Default

    @Synchronized
    fun getDispatcher(): CoroutineDispatcher {
        // The pool is created on the first call that reads a positive DEFAULT_SCOPE_NUM. If the
        // value is zero or less, Dispatchers.Default is kept and the config is read again on the next call.
        if (dispatcher == Dispatchers.Default) {
            var tmpDispatcher: CoroutineDispatcher = dispatcher
            val scopeNum = AppConfigV2.getInt(AppConfigKey.DEFAULT_SCOPE_NUM)
            Logger.i("DEFAULT_SCOPE_NUM", scopeNum.toString())
            if (scopeNum > 0) {
                // Once replaced, this fixed pool of scopeNum threads is returned on every later
                // call.
                tmpDispatcher = Executors.newFixedThreadPool(scopeNum).asCoroutineDispatcher()
            }
            dispatcher = tmpDispatcher
        }
        Logger.i("DEFAULT_SCOPE_NUM", dispatcher.toString())
        return dispatcher
    }
}
