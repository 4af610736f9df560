package service

/** Another name of the service locator (app.axis.AxisCenter). */
typealias ServiceManager = ServiceAccess
