package revenuelog

/** Another name of the app's logger (app.log.LogFacade). */
typealias Logger = app.log.LogFacade
