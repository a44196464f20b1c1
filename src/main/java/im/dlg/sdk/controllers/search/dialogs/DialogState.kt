package im.dlg.sdk.controllers.search.dialogs

import im.dlg.core.entity.MessageState

/**
 * The state of a chat row's last message, by the id Dialog.stateId gives. Unsent, pending and sent
 * are the stored message states; delivered and read are not stored with the message, so their ids
 * follow the stored ones.
 */
enum class DialogState(val id: Int) {
    UNSENT(MessageState.ERROR.value),
    PENDING(MessageState.PENDING.value),
    SENT(MessageState.SENT.value),
    DELIVERED(5),
    READ(6)
}
