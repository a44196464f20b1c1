package im.dlg.sdk.controllers.search

import io.reactivex.Flowable

interface Searchable<T> {

    /** Called once when the search opens: the screen shows its results and gives the filter each query goes to. */
    fun getController(): SearchFilter<T>

    /** Called when the search closes: the screen shows its own list again. */
    fun reset()

    interface SearchFilter<T> {
        fun search(query: String?): Flowable<List<T>>
    }
}
