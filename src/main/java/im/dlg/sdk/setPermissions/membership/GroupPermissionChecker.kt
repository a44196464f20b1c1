package im.dlg.sdk.setPermissions.membership

import im.dlg.core.entity.GroupPermission
import im.dlg.core.viewmodel.GroupVM
import im.dlg.sdk.util.Messengers

class GroupPermissionChecker(private val groupInfo: GroupVM) : PermissionChecker {
    // Permissions of the current user's membership in the group, or null if the user is not a member
    fun getAdminPermissions(): List<GroupPermission>? =
        groupInfo.members.get().find { it.userId == Messengers.currentUserId() }?.permissions?.toList()

    override fun hasPermission(permission: GroupPermission): Boolean {
        return if (groupInfo.ownerId.get() == Messengers.currentUserId()) {
            true
        } else {
            getAdminPermissions()?.contains(permission) ?: return false
        }
    }
}
