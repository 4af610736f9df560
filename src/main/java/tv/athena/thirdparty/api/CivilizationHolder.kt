package tv.athena.thirdparty.api

import app.log.LogFacade

/** Holds the sign-in module's log delegate; without one, lines go to the app log. */
object CivilizationHolder {
    private var logDelegate: IThirdPartyLog? = null

    fun setLogDelegate(delegate: IThirdPartyLog) {
        logDelegate = delegate
    }

    fun log(tag: String, message: String) {
        logDelegate?.log(tag, message) ?: LogFacade.info(tag, message)
    }
}
