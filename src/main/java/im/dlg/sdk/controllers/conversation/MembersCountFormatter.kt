package im.dlg.sdk.controllers.conversation

import im.dlg.core.entity.ProfileGroupItem
import im.dlg.core.viewmodel.Group2 as GroupViewModel
import im.dlg.runtime.function.Converter
import im.dlg.sdk.util.Messengers

class MembersCountFormatter(private val group: GroupViewModel) : Converter<HashSet<ProfileGroupItem>, CharSequence> {
    /**
     * Ignores the passed set and uses the group's count; a null count throws.
     */
    override fun convert(data: HashSet<ProfileGroupItem>): String = Messengers.messenger().formatter.formatMembersCount(group.membersCount.get()!!)
}
