package logging

/** Another name of the app's logger class, log.LogUtil (every call goes to app.log.LogFacade). */
typealias LogUtil = log.LogUtil
