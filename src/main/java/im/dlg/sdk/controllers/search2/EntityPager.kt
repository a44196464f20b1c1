/*
 * Turns the ListEngine's callback-based loading into a Flowable of pages. Subscribing stores the
 * emitter and requests the first page, and the listener emits each page before completing or
 * asking for the next. Loading therefore runs without regard to downstream demand, and the BUFFER
 * strategy holds pages that have not yet been consumed.
 */
package im.dlg.sdk.controllers.search2

import im.dlg.runtime.bser.BserObject as BserEntity
import im.dlg.runtime.lists.ListLoadCallback
import im.dlg.runtime.lists.SortedListItem
import im.dlg.runtime.storage.engine.ListEngine

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe

// Emits the engine's items page by page; the next page starts after the last item of the previous one,
// and a page shorter than pageSize completes the stream.
class EntityPager<T>(private val engine : ListEngine<T>, private val pageSize : Int) : FlowableOnSubscribe<List<T>>
        where T: BserEntity, T: SortedListItem {

    private lateinit var emitter : FlowableEmitter<List<T>>

    private val listener = object : ListLoadCallback<T> {
        override fun onLoaded(list: List<T>, topKey: Long, bottomKey: Long) {
            emitter.onNext(list)
            // With pageSize 20, a full page of 20 loads again after its last sort key, while a
            // page of 7 ends the stream; an empty page is still emitted before completing.
            if (pageSize > list.size) {
                emitter.onComplete()
            } else {
                val last = list[list.size - 1]
                loadPage(last.sortKey(), emitter)
            }
        }
    }

    override fun subscribe(e: FlowableEmitter<List<T>>) {
        emitter = e
        engine.loadFirst(pageSize, listener)
    }

    private fun loadPage(id : Long, pageEmitter : FlowableEmitter<List<T>>) {
        engine.loadAfter(id, pageSize, listener)
    }

    companion object Factory {
        fun <T> create(engine : ListEngine<T>, pageSize : Int) : Flowable<List<T>>
                where T: BserEntity, T: SortedListItem {
            return Flowable.create(EntityPager<T>(engine, pageSize), BackpressureStrategy.BUFFER)
        }
    }
}
