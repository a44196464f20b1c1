package im.dlg.sdk.controllers.activity.controllers

import android.os.Bundle
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.view.View
import im.dlg.runtime.Logger2
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.controllers.activity.pager.MainPagerController
import im.dlg.sdk.controllers.search.Searchable
import im.dlg.sdk.view.adapters.HomePagerAdapter
import io.reactivex.disposables.Disposable

/**
 * The main screen on a phone: the tabbed pages with a search in the toolbar. Opening the search asks
 * the open page (when it is Searchable) for its filter and sends it every typed text; closing the search,
 * or moving to another page, resets the page. The search's cover, note and progress lie over the pages.
 * The pages that are StateListeners hear when the screen resumes and pauses.
 */
open class MainPhoneController(activity: DialogMainActivity) : MainPagerController(activity) {

    var searchView: SearchView? = null
        private set

    /** Covers the open page while the search shows nothing of its own. */
    var searchOverlay: View? = null
        private set

    /** The note that nothing is found (title) or what to type (subtitle). */
    var searchContainer: View? = null
        private set

    var titleText: TextView? = null
        private set

    var subtitleText: TextView? = null
        private set

    var progressBar: ProgressBar? = null
        private set

    val emptyView: View?
        get() = searchContainer

    private var searchable: Searchable<*>? = null
    private var filter: Searchable.SearchFilter<*>? = null
    private var running: Disposable? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The pager is put in a frame of its own, so the search's views can lie over it.
        val parent = pager.parent as ViewGroup
        val index = parent.indexOfChild(pager)
        val frame = FrameLayout(activity)
        parent.removeView(pager)
        parent.addView(frame, index, pager.layoutParams)
        frame.addView(pager, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        activity.layoutInflater.inflate(R.layout.view_main_search, frame, true)
        searchOverlay = frame.findViewById(R.id.main_search_overlay)
        searchContainer = frame.findViewById(R.id.main_search_container)
        titleText = frame.findViewById(R.id.main_search_title)
        subtitleText = frame.findViewById(R.id.main_search_subtitle)
        progressBar = frame.findViewById(R.id.main_search_progress)

        val search = SearchView(ContextThemeWrapper(activity, R.style.ThemeOverlay_AppCompat_Dark_ActionBar))
        toolbar.addView(search, Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END))
        search.setOnSearchClickListener { startSearch() }
        search.setOnCloseListener {
            stopSearch()
            false
        }
        search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                search(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                search(query)
                search.clearFocus()
                return true
            }
        })
        searchView = search
    }

    override fun onResume() {
        super.onResume()
        notifyPages(StateListener.State.ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        notifyPages(StateListener.State.ON_PAUSE)
    }

    override fun onBackPressed(): Boolean {
        if (searchable != null) {
            closeSearch()
            return true
        }
        return super.onBackPressed()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        if (searchable != null) {
            closeSearch()
        }
    }

    private fun pages(): List<Any> {
        val adapter = pagerAdapter as? HomePagerAdapter ?: return emptyList()
        // A page the fragment manager restored (after the activity was made anew) is found under the
        // pager adapter's tag; until then the adapter's own fragment is the page.
        return (0 until adapter.count).map {
            activity.supportFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${adapter.getItemId(it)}")
                    ?: adapter.getItem(it)
        }
    }

    private fun notifyPages(state: StateListener.State) {
        pages().forEach { (it as? StateListener)?.onStateChanged(state) }
    }

    private fun startSearch() {
        val page = pages().getOrNull(pager.currentItem) as? Searchable<*> ?: return
        titleText?.visibility = View.VISIBLE
        subtitleText?.visibility = View.GONE
        searchable = page
        filter = page.getController()
    }

    private fun search(query: String?) {
        val current = filter ?: return
        running?.dispose()
        running = current.search(query).subscribe({}, { Logger2.error(TAG, it) })
    }

    private fun stopSearch() {
        running?.dispose()
        running = null
        filter = null
        searchOverlay?.visibility = View.GONE
        searchContainer?.visibility = View.GONE
        progressBar?.visibility = View.GONE
        searchable?.reset()
        searchable = null
    }

    /** Empties and folds the toolbar's search, which ends the search (its close listener). */
    private fun closeSearch() {
        val search = searchView
        if (search == null) {
            stopSearch()
            return
        }
        search.setQuery("", false)
        search.isIconified = true
        if (searchable != null) {
            stopSearch()
        }
    }

    companion object {
        private const val TAG = "MainPhoneController"
    }
}
