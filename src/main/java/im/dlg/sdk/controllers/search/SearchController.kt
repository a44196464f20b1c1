/*
 * Mirrors a global search into the shared display list. search clears the list and normalizes the
 * query. An empty query applies an empty result; otherwise it subscribes to the subclass's
 * globalSearch and applies each emitted list with a sort chosen by content. searchWithFallback
 * lets subclasses skip short queries and merge the results of a split query.
 */
package im.dlg.sdk.controllers.search

import android.text.TextUtils
import im.dlg.core.entity.ContactEntry
import im.dlg.core.entity.Dialog as Dialog2
import im.dlg.runtime.Logger2
import im.dlg.runtime.bser.BserObject
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.runtime.collections.display.utils.DisplayListUtils
import im.dlg.runtime.model.Identifiable
import im.dlg.sdk.DialogSDK
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction

abstract class SearchController<T>(val displayList: DisplayList<T>)
    : Searchable.SearchFilter<T> where T : BserObject, T : Identifiable {

    /**
     * Only its minimum query length for a global request is read here, in searchWithFallback.
     */
    private val config: SearchConfiguration = DialogSDK.get().presenceManager

    private fun clearDisplayList() {
        if (displayList.size > 0) {
            displayList.clear()
        }
    }

    override fun search(query: String?): Flowable<List<T>> {
        clearDisplayList()
        val normalizedQuery = SearchMatcher.normalizeQuery(query)
        // TextUtils.isEmpty is true for null as well as "", so the !! below cannot see null.
        return if (TextUtils.isEmpty(normalizedQuery)) {
            applyResults(emptyList())
            Flowable.just(emptyList())
        } else {
            globalSearch(normalizedQuery!!)
                .doOnNext(::applyResults)
                .doOnCancel { Logger2.debug("D&M-Search", "search canceled for \"$query\"") }
        }
    }

    protected abstract fun globalSearch(query: String): Flowable<List<T>>

    abstract fun globalRequest(query: String): Single<List<T>>

    protected fun searchWithFallback(query: String,
                                     globalRequestSingle: (String) -> Single<List<T>>):
            Flowable<List<T>> {
        // With a threshold of 3, "ab" emits one empty list and sends no request, while "abc" is
        // sent.
        return if (query.length >= config.countCharConditionForGlobalSearch) {
            val (isSplit, second) = SearchMatcher.buildQuery(query)
            // zip waits for both requests and fails if either fails; the lists are concatenated,
            // so duplicates stay.
            if (isSplit) {
                // Results for the original and the alternative query are merged
                Single.zip(globalRequestSingle(query), globalRequestSingle(second),
                    BiFunction { t1: List<T>, t2: List<T> ->
                        return@BiFunction t1 + t2
                    }).toFlowable()
            } else {
                globalRequestSingle(query).toFlowable()
            }
        } else {
            Flowable.just(emptyList())
        }
    }

    private fun applyResults(list: List<T>) {
        // Check order matters: any contact entry picks the contact sort even when unread dialogs
        // are present.
        when {
            list.any { it is ContactEntry } -> {
                displayList.update(DisplayListUtils.sortForContacts(list))
            }
            list.any { it is Dialog2 && it.unreadCount != 0 } -> {
                displayList.update(DisplayListUtils.sortForUnread(list))
            }
            else -> {
                displayList.update(DisplayListUtils.sort(list))
            }
        }
    }
}
