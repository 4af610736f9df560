/*
 * Immutable value holding a permission's name, title, description text and integer resource.
 */
package model

data class PermissionBean(
        val permissionName: String,
        val permissionTitle: String,
        val describe: String,
        val resource: Int
)
