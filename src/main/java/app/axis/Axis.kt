package app.axis

/** Another name of the service locator ([AxisCenter]). */
typealias Axis = tv.athena.core.axis.Axis
