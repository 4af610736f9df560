package app.crash

import com.dorvarex.girgir.framework.crash.ITryCatchCreashService

import app.axis.AxisServices

object TryCatchUtils {

    fun tryCatch(catchMetchod:() -> Unit, function: ((e:Throwable)->Unit)? = null){
        // If no ITryCatchCreashService is registered, catchMetchod never runs.
        AxisServices.getService(ITryCatchCreashService::class.java)?.let {
            it.tryCatchMethod(catchMetchod, function)
        }
    }

}
