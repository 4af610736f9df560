package log

/** Another name of the app's logger (app.log.LogFacade). */
typealias MLog = app.log.LogFacade
