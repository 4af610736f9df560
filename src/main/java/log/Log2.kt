package log

/** Another name of the app's logger (app.log.LogFacade). */
typealias Log2 = app.log.LogFacade
