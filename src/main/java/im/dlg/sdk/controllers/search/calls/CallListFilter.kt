/*
 * Filters a fixed list of call items against a query and delivers the results to the listener
 * instead of through the returned stream, which never emits. A query that looks like a global
 * phone number is matched against the other party's phone contact. Any other query is matched
 * against the call's display name and the peer's primary and secondary titles. Both matchers first
 * pick the peer that represents the call, based on the call kind and on whether the current user
 * started it.
 */
package im.dlg.sdk.controllers.search.calls

import android.telephony.PhoneNumberUtils
import im.dlg.core.entity.ContactKind
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.controllers.callList.CallItemViewModel
import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential
import im.dlg.sdk.controllers.search.SearchResultsView
import im.dlg.sdk.controllers.search.Searchable
import im.dlg.sdk.core.calls.CallPeerKind
import im.dlg.sdk.util.Messengers
import io.reactivex.Flowable

class CallListFilter(
    private val items: List<CallItemViewModel>,
    private val listener: SearchResultsView<CallItemViewModel>
) : Searchable.SearchFilter<CallItemViewModel> {
    override fun search(query: String?): Flowable<List<CallItemViewModel>> {
        listener.hideLoading()

        // A null or empty query shows every item unfiltered.
        if (query != null && query.isNotEmpty()) {
            val filtered = items.filter {
                // The phone-number test depends only on the query, so every item in one search
                // takes the same branch.
                if (PhoneNumberUtils.isGlobalPhoneNumber(query)) {
                    matchesPhoneNumber(query, it)
                } else {
                    matchesName(query, it)
                }
            }
            listener.showResults(filtered)
            // A search with no matches still passes the empty list to showResults, and then also
            // calls clearResults.
            if (filtered.isEmpty()) {
                listener.clearResults()
            }
        } else {
            // Too short for searching
            listener.showResults(items)
        }
        // Results go only through the listener, so callers receive a stream that completes without
        // any item.
        return Flowable.empty<List<CallItemViewModel>>()
    }

    private fun matchesName(query: String, m: CallItemViewModel): Boolean {
        val normalizedQuery = SearchMatcher.normalizeQuery(query) ?: return false
        val isSelfCaller = m.item.initiator.peerId == Messengers.currentUserId().toLong()
        // For a group call, or a call the current user started, the recipient is the peer to
        // match; otherwise the initiator is.
        val avatarProvider =
            if (m.item.recipient.type == CallPeerKind.GROUP || isSelfCaller) m.item.recipient else m.item.initiator
        // The call peer kind is mapped to the core PeerType by constant name, and valueOf throws
        // IllegalArgumentException if no constant has that name.
        val type = PeerType.valueOf(avatarProvider.type.toString())
        val names = listOf(
            m.item.displayName,
            SearchMatcher.getPeerTitle(TypeCredential.PrimaryNameCredential, type, avatarProvider.peerId),
            SearchMatcher.getPeerTitle(TypeCredential.SecondaryNameCredential, type, avatarProvider.peerId)
        )
        val isMatching = names.any { name ->
            SearchMatcher.matchesPeer(type, name, normalizedQuery)
        }
        return isMatching
    }

    private fun matchesPhoneNumber(query: String, m: CallItemViewModel): Boolean {
        val normalizedQuery = SearchMatcher.normalizeQuery(query) ?: return false
        // Only calls with a private recipient can match by phone number, so group calls are
        // excluded here.
        if (m.item.recipient.type != CallPeerKind.PRIVATE) {
            return false
        }
        val avatarProvider =
            if (m.item.initiator.peerId == Messengers.currentUserId().toLong()) m.item.recipient else m.item.initiator
        val peerId = avatarProvider.peerId
        val user = Messengers.messenger().getUser(peerId.toInt())
        // Only the first contact of kind PHONE is checked.
        val userPhone = user.contacts.get().find {
            it.kind == ContactKind.PHONE
        }?.value
        // The match is a substring test, and a user with no phone contact never matches.
        return userPhone?.contains(normalizedQuery) == true
    }
}
