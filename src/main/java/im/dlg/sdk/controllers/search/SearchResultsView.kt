/*
 * Callbacks a results screen implements; every one except clearResults defaults to doing nothing.
 */
package im.dlg.sdk.controllers.search

interface SearchResultsView<T> {
    fun showResults(items: List<T>) {}
    fun showEmpty() {}
    fun showLoading() {}
    fun hideLoading() {}
    fun clearResults()
}
