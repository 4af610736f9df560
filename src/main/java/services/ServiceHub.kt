package services

/** Another name of the service locator (app.axis.AxisCenter). */
typealias ServiceHub = axis.ServiceHub
