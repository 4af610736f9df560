package tv.athena.util

/** Another name of the dp helper. */
typealias DimensUtils = DensityUtil
