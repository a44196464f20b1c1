/*
 * Runs a contact search against two sources at once: the local contacts engine through
 * SearchSource, and a remote user search through the messenger. Both streams are merged, so each
 * one's results arrive as soon as they are ready. A shared counter records how many sources
 * finished with an empty list. When both have, the listener is told to clear its results. Remote
 * errors are turned into empty lists, so the merged stream does not fail on them.
 */
package im.dlg.sdk.controllers.search.contacts

import im.dlg.core.entity.Contact
import im.dlg.runtime.promise.Callback
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.runtime.MainThread
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.runtime.generic.storage.AsyncListEngine
import im.dlg.runtime.generic.concurrency.CounterImpl
import im.dlg.runtime.concurrency.Counter
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.search.SearchController
import im.dlg.sdk.controllers.search.SearchResultsView
import im.dlg.sdk.controllers.search2.SearchSource
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Search controller for contacts, merging local and remote results
 */

class ContactSearchController(displayList: DisplayList<Contact>, private val listener: SearchResultsView<Contact>?) : SearchController<Contact>(
    displayList) {

    companion object

    private val messenger = DialogSDK.get().messenger
    private val contactEngine = messenger.moduleContext.contactsModule.contactsEngine as AsyncListEngine<Contact>
    /**
     * Counts sources that returned an empty list in the current search, and it reaches 2 only when
     * both local and remote are empty.
     */
    private val loadingCounter: Counter = CounterImpl(0)

    /**
     * This request path uses only the local source.
     */
    override fun globalRequest(query: String): Single<List<Contact>> {
        return createLocalSearch(query)
    }

    override fun globalSearch(query: String): Flowable<List<Contact>> {
        // Listener calls are posted to the main thread because the search streams may emit on
        // other threads.
        MainThread.post {
            listener?.showEmpty()

            listener?.showLoading()
        }

        // Reset before the new streams start, so counts from an earlier search do not carry into
        // this one.
        loadingCounter.set(0)

        val local = createLocalSearch(query)
                .toFlowable()
                .doOnNext { list ->
                    if (list.isEmpty()) {
                        finishLoading()
                    }
                }

        val remote = searchWithFallback(query) { remoteSearch(it) }
                .doOnNext { list ->
                    MainThread.post {
                        // Every remote emission resets the view to its empty state, whatever the
                        // list contains.
                        listener?.showEmpty()
                    }

                    if (list.isEmpty()) {
                        finishLoading()
                    }
                }

        // Emissions arrive in whichever order the sources finish, not local first.
        return Flowable.merge(local, remote)
    }

    private fun createLocalSearch(query: String) = Single.create(SearchSource(query, contactEngine))

    private fun finishLoading() {
        // Local empty raises the count to 1, and remote empty then raises it to 2, which clears
        // the results and resets the count. If either source has results, the count never reaches
        // 2.
        if (loadingCounter.increment() == 2) {
            MainThread.post {
                listener?.clearResults()
            }

            loadingCounter.set(0)
        }
    }

    private fun remoteSearch(query: String) = Single.create<List<Contact>> { emitter ->
        MainThread.post {
            // The request is started on the main thread, and the Single completes from the
            // callback.
            messenger.searchUsers(query).execute(object : Callback<Array<ContactRecord>> {
                override fun onResult(result: Array<ContactRecord>?) {
                    emitter.onSuccess(toContactList(result))
                }

                // Because an error yields an empty list, a failed remote search counts as an empty
                // source for finishLoading.
                override fun onError(e: Exception?) {
                    // Error occurred during search. Pass an empty list.
                    emitter.onSuccess(emptyList())
                }
            })
        }
    }

    private fun toContactList(contacts: Array<ContactRecord>?): MutableList<Contact> {
        val resultList: MutableList<Contact> = mutableListOf()
        if (contacts != null) {
            for (contact in contacts) {
                // Each record becomes a Contact with -1 in the second slot. The display name falls
                // back from the local name to the name, and then to "Unknown(<id>)". For id 7 with
                // both names null, that gives "Unknown(7)".
                resultList.add(Contact(contact.id, -1, contact.avatar.value, contact.localName.value ?: contact.name.value
                ?: "Unknown(${contact.id})", contact.name.value))
            }
        }

        return resultList
    }
}
