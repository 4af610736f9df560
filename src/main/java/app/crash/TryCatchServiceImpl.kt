/*
 * Runs a block and, if it throws, logs the stack trace through LogFacade and passes the exception
 * to an optional callback; registered as the ITryCatchCreashService implementation.
 */
package app.crash

import com.dorvarex.girgir.framework.crash.ITryCatchCreashService
import com.yy.sdk.crashreport.ReportUtils

import app.log.LogFacade
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = ITryCatchCreashService::class)
class TryCatchServiceImpl : ITryCatchCreashService {
    override fun tryCatchMethod(catchMetchod: () -> Unit, function: ((e: Throwable) -> Unit)?) {
        try {
            catchMetchod.invoke()
        }catch (e:Exception){
            reportException(e)
            function?.invoke(e)
        }
    }


    fun reportException(e:Throwable){
        LogFacade.info("TryCatchUtils", "此为tryCatch后的崩溃，请务必处理 :${ReportUtils.getStackTrace(e)}")
    }
}
