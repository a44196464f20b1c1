package im.dlg.sdk.controllers.search

interface SearchView2<T> {
    fun showResults(items: List<T>) {}
    fun showEmpty() {}
    fun showLoading() {}
    fun hideLoading() {}
    fun clearResults()
}
