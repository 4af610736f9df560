package applog

/** Another name of the app's logger (app.log.LogFacade). */
typealias AppLog = app.log.LogFacade
