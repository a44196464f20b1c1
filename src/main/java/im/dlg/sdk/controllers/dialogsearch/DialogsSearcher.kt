/*
 * Finds dialogs matching a text query by combining three sources: local dialogs read through the
 * dialog list engine, peers and messages found on the server, and per-dialog message searches run
 * over pages of local dialogs. globalSearch merges the three Flowables and folds each emitted
 * batch into a running list with scan, so every emission carries all dialogs found so far,
 * observed on the Android main thread. A shared counter records how many sources have reported,
 * and when it reaches three the results view is told to clear and the counter resets. Message hits
 * become Dialog copies whose preview is the first matching text message.
 */
package im.dlg.sdk.controllers.dialogsearch

import im.dlg.runtime.promise.Callback
import im.dlg.core.entity.Dialog
import im.dlg.core.entity.Message
import im.dlg.core.entity.MessageType
import im.dlg.core.entity.PeerSearch
import im.dlg.core.entity.SearchResult
import im.dlg.core.entity.content.MessageContent
import im.dlg.core.entity.content.TextContent
import im.dlg.runtime.Logger2 as Logger
import im.dlg.runtime.MainThread
import im.dlg.runtime.lists.ListLoadCallback
import im.dlg.runtime.concurrency.Counter
import im.dlg.runtime.generic.concurrency.CounterImpl
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.runtime.generic.storage.AsyncListEngine
import im.dlg.sdk.controllers.search.SearchController
import im.dlg.sdk.controllers.search.SearchResultsView
import im.dlg.sdk.controllers.search2.EntityPager
import im.dlg.sdk.controllers.search2.SearchSource
import im.dlg.sdk.controllers.search.sort.SortWeights
import im.dlg.sdk.util.messenger

import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate

/**
 * Search source for dialogs
 */
internal class DialogsSearcher(
        displayList: DisplayList<Dialog>,
        view: SearchResultsView<Dialog>?)
    : SearchController<Dialog>(displayList) {

    /**
     * Optional; every use goes through a safe call, so with a null view the UI updates are simply
     * skipped.
     */
    private val view: SearchResultsView<Dialog>?
    private val dialogsAsyncEngine: AsyncListEngine<Dialog>
    /**
     * Number of sources that have reported for the current search; set to 0 at the start of
     * globalSearch and again after reaching 3 in finishLoading.
     */
    private val loadState: Counter

    init {
        this.view = view
        // The cast lets the local search and the pager read dialogs through the same engine; a
        // ClassCastException is thrown if the module's engine is not an AsyncListEngine.
        this.dialogsAsyncEngine = messenger()
                .moduleContext.messagesModule.dialogEngine as AsyncListEngine<Dialog>
        this.loadState = CounterImpl(0)
    }

    override fun globalSearch(query: String): Flowable<List<Dialog>> {

        // hideLoading runs on the caller's thread, while showLoading and showEmpty are posted
        // through MainThread.
        view?.hideLoading()
        MainThread.post(Runnable {
            view?.showLoading()
            view?.showEmpty()
        })

        // Restarts the count so this search needs its own three reports before clearResults is
        // posted.
        loadState.set(0)

        // scan is seeded with an empty list, so subscribers first get an empty list; a local batch
        // [A, B] followed by a server batch [C] then yields [A, B] and [A, B, C]. Dialogs found by
        // more than one source appear more than once.
        return Flowable.merge(
                // Initial search
                searchLocal(query).toFlowable()
                        .doAfterNext(Consumer<List<Dialog>> { finishLoading() }),

                // Server search
                searchWithFallback(query)       { searchServer(it) }
                        .doAfterNext(Consumer<List<Dialog>> { dialogs ->
                            MainThread.post(Runnable { view?.showEmpty() })
                            finishLoading()
                        }),

                // Message pages search
                loadMessageChunks(query)
                        .doOnComplete(Action { finishLoading() })
        ).scan(emptyList<Dialog>(), BiFunction<List<Dialog>, List<Dialog>, List<Dialog>> { found, more -> found + more })
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Called once after the local result, after each server emission and when the message stream
     * completes; the call that brings the count to 3 posts clearResults.
     */
    private fun finishLoading() {
        if (loadState.increment() == 3) {
            MainThread.post(Runnable { view?.clearResults() })
            loadState.set(0)
        }
    }

    /**
     * One-shot local lookup through SearchSource on the dialog engine; globalRequest returns it
     * unchanged.
     */
    private fun searchLocal(query: String): Single<List<Dialog>> {
        return Single.create(SearchSource(query, dialogsAsyncEngine))
    }

    /**
     * Every callback path ends in onSuccess, so a null peer list or an error from either server
     * call yields an empty list rather than an error in the merged stream.
     */
    private fun searchServer(query: String): Single<List<Dialog>> =
        Single.create(SingleOnSubscribe<List<Dialog>> { emitter ->
            MainThread.post(Runnable {

                // Both requests are started from the main thread, and the message search starts
                // only after the peer search returns a non-null list.
                messenger().findPeers(query)
                        .start(object: Callback<List<PeerSearch>> {
                            override fun onResult(peers: List<PeerSearch>?) {
                                if (peers != null) {
                                    messenger().findMessages(query)
                                            .start(object: Callback<List<SearchResult>> {
                                                override fun onResult(messages: List<SearchResult>?) {
                                                    // Peers decide which dialogs appear; the message
                                                    // results only supply avatars.
                                                    val dialogs = mergeResults(peers, messages)
                                                    emitter.onSuccess(dialogs)
                                                }

                                                override fun onError(e: Exception) {
                                                    Logger.error("DialogsSearcher", e)
                                                    emitter.onSuccess(emptyList())
                                                }
                                            })
                                } else {
                                    emitter.onSuccess(emptyList())
                                }
                            }

                            override fun onError(e: Exception) {
                                Logger.error("DialogsSearcher", e)
                                emitter.onSuccess(emptyList())
                            }
                        })
            })
        })

    /**
     * Builds one Dialog per peer, in peer order, weighted by peer type, with zero counters, empty
     * text content and a null status.
     */
    private fun mergeResults(peers: List<PeerSearch>, messages: List<SearchResult>?): List<Dialog> =
        peers.asSequence()
                .map { peer ->
                    Dialog(
                            peer.peer,
                            SortWeights.weightFor(peer.peer.peerType, true),
                            peer.title,
                            peer.subtitle,
                            messages?.firstOrNull { it.peer == peer.peer}?.avatar, // Avatar of the matching message search result, if any
                            0,
                            0,
                            MessageType.TEXT,
                            "",
                            TextContent.fromText("") as MessageContent,
                            null,
                            0,
                            0,
                            0,
                            0,
                            0,
                            false
                    )
                }
                .toList()

    /**
     * Pages dialogs ten at a time, flattens them, runs each dialog's message search through
     * flatMapMaybe, which does not keep the input order, and regroups hits into lists of up to
     * ten. Dialogs without a text hit are dropped.
     */
    private fun loadMessageChunks(query: String): Flowable<List<Dialog>> =
        EntityPager.create(dialogsAsyncEngine, 10)
                .flatMap(object: Function<List<Dialog>, Flowable<Dialog>> {
                    override fun apply(t: List<Dialog>): Flowable<Dialog> = Flowable.fromIterable(t)
                })
                .flatMapMaybe(Function<Dialog, Maybe<Dialog>> { dialog ->
                    loadMessages(query, dialog)
                })
                .buffer(10)

    /**
     * Searches the dialog's chat for the query; an empty result completes with nothing, otherwise
     * only the first message becomes a dialog.
     */
    private fun loadMessages(query: String, dialog: Dialog): Maybe<Dialog> =
        Single.create(SingleOnSubscribe<List<Message>> { emitter ->
            messenger().moduleContext.messagesModule.getChatSubject(dialog.peer).loadByQuery(query, ListLoadCallback { list, _, _ -> emitter.onSuccess(list) })
        })
                .filter(NonEmptyRecordsPredicate)
                .map(MessageRecordDecoder)
                .flatMap(Function<Message, Maybe<Dialog>> { message ->
                    makeTextDialog(dialog, message)
                })

    /**
     * Copies the dialog with the message's id, text, status, sender and date as its preview,
     * ranked with the unknown-peer weight; a non-text message gives an empty Maybe, so the dialog
     * is skipped.
     */
    private fun makeTextDialog(dialog: Dialog, message: Message): Maybe<Dialog> =
        if (message.content is TextContent) {
            val content: TextContent = message.content as TextContent
            Maybe.just(Dialog(
                    dialog.peer,
                    SortWeights.UnknownPeer.weight(),
                    dialog.title,
                    dialog.subtitle,
                    dialog.avatar,
                    dialog.unreadCount,
                    message.rid,
                    MessageType.TEXT,
                    content.text,
                    message.content,
                    message.status,
                    message.senderId,
                    message.date,
                    dialog.muteState,
                    dialog.pinnedDate,
                    dialog.archivedDate,
                    dialog.isFavourite
            ))
        } else {
            Maybe.empty()
        }

    /**
     * Local search only, with no server or message lookups and no change to the loading state.
     */
    override fun globalRequest(query: String): Single<List<Dialog>> {
        return searchLocal(query)
    }

    /**
     * Drops dialogs whose message query returned nothing.
     */
    private object NonEmptyRecordsPredicate: Predicate<List<Message>> {
        override fun test(v: List<Message>): Boolean = v.isNotEmpty()
    }

    /**
     * Takes the first message; it depends on NonEmptyRecordsPredicate running first, since index 0
     * throws on an empty list.
     */
    private object MessageRecordDecoder: Function<List<Message>, Message> {
        override fun apply(v: List<Message>): Message = v[0]
    }

    companion object {
    }
}
