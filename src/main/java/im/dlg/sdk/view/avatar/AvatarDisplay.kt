package im.dlg.sdk.view.avatar

import im.dlg.core.viewmodel.ContactRecord
import im.dlg.core.viewmodel.GroupVM

/***
 * Интерфейс для отображения аватара. Аватар может быть бумажный(Placeholder)
 * либо полноценная аватарка, если были получены все данные
 */
interface AvatarDisplay {

    fun reset()
    fun bindUser(user: ContactRecord)
    fun bindGroup(group: GroupVM)
    fun hide()
}
