/*
 * Converts a group's member set into the localized members-count string, reading the count from
 * the group view model rather than the set; a null count throws.
 */
package im.dlg.sdk.controllers.conversation

import im.dlg.core.entity.ProfileGroupItem
import im.dlg.core.viewmodel.GroupVM as GroupViewModel
import im.dlg.runtime.function.Converter
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R

class MembersCountFormatter(private val group: GroupViewModel) : Converter<HashSet<ProfileGroupItem>, CharSequence> {
    override fun convert(data: HashSet<ProfileGroupItem>): String = DialogSDK.get().application.getString(R.string.group_members, group.membersCount.get()!!.toString())
}
