package axis

/** Another name of the service locator (app.axis.AxisCenter). */
typealias Axis = tv.athena.core.axis.Axis
