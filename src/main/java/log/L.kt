package log

/** Another name of the app's logger (app.log.LogFacade). */
typealias L = app.log.LogFacade
