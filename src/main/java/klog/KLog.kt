package klog

/** Another name of the app's logger (app.log.LogFacade). */
typealias KLog = app.log.LogFacade
