package im.dlg.sdk.controllers.search.calls

import android.telephony.PhoneNumberUtils
import im.dlg.core.entity.ContactKind
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.controllers.callList.CallItemViewModel
import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.controllers.search.SearchMatcher.TypeCredential
import im.dlg.sdk.controllers.search.SearchView2
import im.dlg.sdk.controllers.search.Searchable
import im.dlg.sdk.core.calls.CallPeerKind
import im.dlg.sdk.util.Messengers
import io.reactivex.Flowable

class CallListFilter(
    private val items: List<CallItemViewModel>,
    private val listener: SearchView2<CallItemViewModel>
) : Searchable.SearchFilter<CallItemViewModel> {
    override fun filter(query: String?): Flowable<MutableList<CallItemViewModel>> {
        listener.hideLoading()

        if (query != null && query.isNotEmpty()) {
            val filtered = items.filter {
                if (PhoneNumberUtils.isGlobalPhoneNumber(query)) {
                    matchesPhoneNumber(query, it)
                } else {
                    matchesName(query, it)
                }
            }
            listener.showResults(filtered)
            if (filtered.isEmpty()) {
                listener.clearResults()
            }
        } else {
            // Too short for searching
            listener.showResults(items)
        }
        return Flowable.empty<MutableList<CallItemViewModel>>()
    }

    private fun matchesName(query: String, m: CallItemViewModel): Boolean {
        val normalizedQuery = SearchMatcher.normalizeQuery(query) ?: return false
        val isSelfCaller = m.item.caller.id == Messengers.currentUserId()
        val avatarProvider =
            if (m.item.callee.kind == CallPeerKind.GROUP || isSelfCaller) m.item.callee else m.item.caller
        val type = PeerType.valueOf(avatarProvider.kind.toString())
        val names = listOf(
            m.item.name,
            SearchMatcher.getPeerTitle(TypeCredential.PrimaryNameCredential, type, avatarProvider.id),
            SearchMatcher.getPeerTitle(TypeCredential.SecondaryNameCredential, type, avatarProvider.id)
        )
        val isMatching = names.any { name ->
            SearchMatcher.matchesPeer(type, name, normalizedQuery)
        }
        return isMatching
    }

    private fun matchesPhoneNumber(query: String, m: CallItemViewModel): Boolean {
        val normalizedQuery = SearchMatcher.normalizeQuery(query) ?: return false
        if (m.item.callee.kind != CallPeerKind.PRIVATE) {
            return false
        }
        val avatarProvider =
            if (m.item.caller.id == Messengers.currentUserId()) m.item.callee else m.item.caller
        val peerId = avatarProvider.id
        val user = Messengers.messenger().getEntity(peerId) as ContactRecord
        val userPhone = user.contacts.get().find {
            it.kind == ContactKind.PHONE
        }?.value
        return userPhone?.contains(normalizedQuery) == true
    }
}
