/*
 * Immutable record of a beauty file: integer id and type, plus a nullable name and path.
 */
package app.beauty

data class BeautyFile(
    val id: Int,
    val name: String?,
    val type: Int,
    val filePath: String?)
