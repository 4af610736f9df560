package axis

/** Another name of the service locator (app.axis.AxisCenter). */
typealias ServiceManager = ServiceHub
