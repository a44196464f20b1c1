/*
 * Defines one query: whether a given group permission is granted.
 */
package im.dlg.sdk.setPermissions.membership

import im.dlg.core.entity.GroupPermission

interface PermissionChecker {

    fun hasPermission(permission: GroupPermission): Boolean

}
