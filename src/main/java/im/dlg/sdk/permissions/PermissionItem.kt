/*
 * Describes one permission row by its string and drawable resource ids and its manifest name.
 */
package im.dlg.sdk.permissions

data class PermissionItem(val title: Int, val titleGranted: Int,
                          val description: Int, val manifestName: String,
                          val icon: Int)
