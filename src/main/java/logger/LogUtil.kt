package logger

/** Another name of the app's logger (app.log.LogFacade). */
typealias LogUtil = app.log.LogFacade
