/*
 * Builds a GroupPermissionsViewModel for the fixed group and user ids, whatever class is
 * requested, through an unchecked cast.
 */
package im.dlg.sdk.setPermissions

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class ViewModelFactory internal constructor(private val groupId: Long, private val userId: Long) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return GroupPermissionsViewModel(groupId, userId) as T
    }
}
