package logger

/** Another name of the app's logger (app.log.LogFacade). */
typealias LoggerAssist = app.log.LogFacade
