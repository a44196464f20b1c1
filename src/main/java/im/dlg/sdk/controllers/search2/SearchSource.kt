/*
 * Runs a one-shot search over a ListEngine as a Single: it loads the engine's items, keeps those
 * whose peer credentials match the query and emits the result once. Dialogs and users are matched
 * by phone number, or by name, secondary name, description and email through SearchMatcher, while
 * items of other types pass unfiltered. Matching dialogs whose last message is not text are
 * emitted as copies carrying an empty text message.
 */
package im.dlg.sdk.controllers.search2

import android.telephony.PhoneNumberUtils

import im.dlg.core.entity.Dialog as Dialog2
import im.dlg.core.entity.MessageType
import im.dlg.core.entity.PeerType
import im.dlg.core.entity.User
import im.dlg.core.entity.content.TextContent
import im.dlg.runtime.bser.BserObject as BserEntity
import im.dlg.runtime.lists.ListLoadCallback
import im.dlg.runtime.lists.SortedListItem
import im.dlg.runtime.storage.engine.ListEngine

import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential.DescriptionCredential
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential.EmailCredential
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential.PhoneCredential
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential.PrimaryNameCredential
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential.SecondaryNameCredential
import im.dlg.sdk.controllers.search.sort.SortWeights

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class SearchSource<T>(private val query: String, private val engine: ListEngine<T>) : SingleOnSubscribe<List<T>>
        where T : BserEntity, T : SortedListItem {

    override fun subscribe(emitter: SingleEmitter<List<T>>) {
        search(emitter)
    }

    private fun search(emitter: SingleEmitter<List<T>>) {
        // The search query is not passed to the engine; all filtering happens locally in matches.
        engine.loadByQuery("", object : ListLoadCallback<T> {
            override fun onLoaded(list: List<T>, topKey: Long, bottomKey: Long) {
                // For a dialog with a non-text message the copy replaces it; for every other item
                // the cast fails or yields null, and the original item is kept.
                emitter.onSuccess(list.asSequence()
                        .filter { matches(it, query) }
                        .map { (if (it is Dialog2 && it.messageType != MessageType.TEXT) buildCopy(it) else null) as? T ?: it }
                        .toList())
            }
        })
    }

    private fun matches(item: T, query: String?): Boolean {
        // A null query matches nothing, but items that are neither dialogs nor users are accepted
        // before any credential check.
        if (query != null) {
            val peerId: Int
            val peerType: PeerType
            if (item is Dialog2) {
                peerId = item.peer.peerId
                peerType = item.peer.peerType
            } else if (item is User) {
                peerId = item.id
                peerType = PeerType.PRIVATE
            } else {
                return true
            }

            return matchesCredentials(peerId, peerType, query)
        }
        return false
    }

    private fun matchesCredentials(peerId: Int, peerType: PeerType, query: String): Boolean {
        // The phone branch applies only to private peers whose query looks like a global phone
        // number; every other query is matched by name, description and email instead.
        if (peerType == PeerType.PRIVATE && PhoneNumberUtils.isGlobalPhoneNumber(query)) {
            val title = SearchMatcher.getPeerTitle(PhoneCredential, peerType, peerId.toLong())
            // A plain substring test on the phone title: "+1555" matches "+15551234"; a missing
            // title is no match.
            return title?.contains(this.query) ?: false
        } else {
            val peerCredentials = listOf(
                    SearchMatcher.getPeerTitle(PrimaryNameCredential, peerType, peerId.toLong()),
                    SearchMatcher.getPeerTitle(SecondaryNameCredential, peerType, peerId.toLong()),
                    SearchMatcher.getPeerTitle(DescriptionCredential, peerType, peerId.toLong()),
                    SearchMatcher.getPeerTitle(EmailCredential, peerType, peerId.toLong()))
            // One matching credential of the four is enough for the item to pass.
            return peerCredentials.any { peerTitle -> SearchMatcher.matchesPeer(peerType, peerTitle, query) }
        }
    }

    // Copy of the dialog whose last message is replaced by an empty text message
    private fun buildCopy(dialog: Dialog2): Dialog2 {
        val peer = dialog.peer
        // The sort weight is recomputed from the peer type rather than copied from the original
        // dialog.
        val weight = SortWeights.weightFor(dialog.peer.peerType, false)

        val title = dialog.title
        val subtitle = dialog.subtitle
        val avatar = dialog.avatar
        val lastMessageDate = dialog.lastMessageDate
        val messageType = MessageType.TEXT
        val content = TextContent.create("")
        val messageState = dialog.messageState
        val counter = dialog.counter
        val rid = dialog.rid
        val sort = dialog.sort
        val pinned = dialog.isPinned
        // Title, avatar, state, counter, rid, sort and pin are copied; the remaining positional
        // arguments get zero or empty values, so their order must follow the Dialog constructor.
        return Dialog2(peer, weight, title, subtitle, avatar, 0, lastMessageDate, messageType,
                "", content, messageState, 0, 0L, counter, rid, sort, pinned)
    }
}
