package im.dlg.sdk.controllers.search

import io.reactivex.Flowable

interface Searchable<T> {

    fun getController(): SearchFilter<T>

    fun reset()

    interface SearchFilter<T> {
        fun search(query: String?): Flowable<List<T>>
    }
}
