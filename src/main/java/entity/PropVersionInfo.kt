package entity

/** The version and visibility of a cached gift detail (a row of prop_detail_data, four columns). */
data class PropVersionInfo(
    val propId: Int,
    val channelId: Int,
    val version: Int,
    val visible: Boolean
)
