/*
 * Shows the dialog list and switches it into a search mode backed by a separate search display
 * list. Calling getController enters search mode: it resets that list, subscribes to its changes,
 * swaps the RecyclerView adapter and returns the searcher. Calling reset leaves search mode and
 * undoes those steps in mirror order. Result updates arrive through onCollectionChanged and the
 * SearchResultsView callbacks, which toggle the collection, the empty view, the title, the
 * subtitle and the progress bar. Binding goes through cacheIndex, which gives each dialog a
 * position taken from three per-state caches.
 */
package im.dlg.ui.elegant.views.fragments

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import im.dlg.core.entity.Dialog as Dialog2
import im.dlg.runtime.actors.messages.Void
import im.dlg.runtime.platform.AppContextProvider as AndroidContext
import im.dlg.runtime.android.view.BindedListAdapter
import im.dlg.runtime.eventbus.Event
import im.dlg.runtime.function.Function
import im.dlg.runtime.generic.mvvm.BindedDisplayList
import im.dlg.runtime.generic.mvvm.ChangeList
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.sdk.R as SdkR
import im.dlg.sdk.controllers.Intents
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.controllers.activity.controllers.MainPhoneController
import im.dlg.sdk.controllers.contacts.InviteActivity
import im.dlg.sdk.controllers.dialogs.BaseDialogsFragment
import im.dlg.sdk.controllers.search.SearchResultsView
import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.controllers.search.Searchable
import im.dlg.sdk.controllers.search.dialogs.DialogState.DELIVERED
import im.dlg.sdk.controllers.search.dialogs.DialogState.PENDING
import im.dlg.sdk.controllers.search.dialogs.DialogState.READ
import im.dlg.sdk.controllers.search.dialogs.DialogState.SENT
import im.dlg.sdk.controllers.search.dialogs.DialogState.UNSENT
import im.dlg.sdk.controllers.dialogsearch.DialogsSearcher
import im.dlg.sdk.core.SharingState.isForwarding
import im.dlg.sdk.core.SharingState.isSharing
import im.dlg.sdk.util.Messengers.messenger
import im.dlg.sdk.util.inflateLayout
import im.dlg.sdk.util.setSearchVisible
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.views.messages.DialogHolder

class DialogSearchFragment : BaseDialogsFragment<DialogHolder>(), DisplayList.ChangeListener<Dialog2>,
        Searchable<Dialog2>, SearchResultsView<Dialog2> {
    
    companion object
    
    /**
     * True only between getController and reset; binding, long-click handling and list callbacks
     * all check it.
     */
    private var searchActive: Boolean = false
    
    /**
     * Built over the search list, not the regular dialogs list, so swapping adapters changes which
     * data the RecyclerView shows.
     */
    private val searchAdapter: BindedListAdapter<Dialog2, DialogHolder> by lazy {
        onCreateAdapter(dialogSearchList, activity)
    }
    
    /**
     * Caches for the unsent/pending, sent/delivered and read state groups; each holds the index
     * and dialog recorded for that group until onSearchReset clears it.
     */
    private var cacheA: Pair<Int, Dialog2>? = null
    
    private var cacheB: Pair<Int, Dialog2>? = null
    
    private var cacheC: Pair<Int, Dialog2>? = null
    
    private val controller: MainPhoneController? by lazy {
        (activity as? DialogMainActivity)?.controller as? MainPhoneController
    }
    
    /**
     * Every scroll state change calls setSearchVisible with a lambda that yields false; it is
     * attached only while searching.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        
        override fun onScrollStateChanged(recyclerView: RecyclerView, i: Int) {
            setSearchVisible(searchView) { false }
        }
    }
    
    /**
     * The apply block reads value on the Lazy itself, so the list is built and initialized when
     * the fragment is constructed, not on first use.
     */
    private val dialogSearchList: BindedDisplayList<Dialog2> by lazy {
        messenger().buildDialogsSearchList()
    }.apply { value.initialize() } // initializing
    
    private val listListener = object : DisplayList.Listener<Dialog2> {

        // Outside search mode any removal resets the search list; during a search the removals are
        // left alone.
        override fun onItemsRemoved(ids: LongArray) {
            if (!searchActive) {
                dialogSearchList.reset()
            }
        }
    }
    
    /**
     * Building the searcher also registers listListener, so the listener is attached only once
     * getController has run; onDestroyView removes it.
     */
    private val searcher: DialogsSearcher by lazy {
        dialogSearchList.addListener(listListener)
        DialogsSearcher(dialogSearchList, this)
    }
    
    private val searchView: SearchView?
        get() = controller?.searchView
    
    private val titleText: TextView?
        get() = controller?.titleText
    
    private val subtitleText: TextView?
        get() = controller?.subtitleText
    
    private val emptyView: View?
        get() = controller?.emptyView
    
    private val progressBar: ProgressBar?
        get() = controller?.progressBar

    /** The view's subscription to settings changes; ended with the view. */
    private var settingsEvents: io.reactivex.disposables.Disposable? = null
    
    override fun onViewInflated(res: View) {
        super.onViewInflated(res)
        // The compose intent carries edit_type 0 and is handed to the activity's controller rather
        // than started here.
        setClickListener(res, R.id.composeFab, View.OnClickListener { view ->
            (activity as DialogMainActivity).controller?.handleFabClick(view,
                    Intents.composeIntent(AndroidContext.getContext()).putExtra("edit_type", 0))
        })
        res.findViewById<TextView>(R.id.text_welcome).text =
                getString(R.string.main_empty_welcome, getString(R.string.app_name))
        res.findViewById<Button>(R.id.button_add_contact).setOnClickListener {
            startActivity(Intents.addContactIntent(activity))
        }
        res.findViewById<Button>(R.id.button_share).setOnClickListener {
            startActivity(Intent(activity, InviteActivity::class.java))
        }
        // The adapter refresh is posted to the main looper because Android views may be touched
        // only on the main thread. The subscribe lambda returns Void.INSTANCE because it must
        // yield a value.
        val handler = Handler(context?.mainLooper)
        settingsEvents = messenger().subscribeToEvent("settings_changed").subscribe {
            handler.post {
                if (dialogsAdapter != null) {
                    dialogsAdapter.notifyDataSetChanged()
                }
            }
            Void.INSTANCE
        }
        // The compose button is hidden while content is being shared or forwarded.
        fab.visibility = if (isSharing.get() || isForwarding.get()) View.GONE else View.VISIBLE
    }
    
    override fun getController(): Searchable.SearchFilter<Dialog2> {
        searchActive = true
        
        with(dialogSearchList) {
            reset()
            addChangeListener(this@DialogSearchFragment)
        }
        // Auto-update is turned off so that onCollectionChanged, which this fragment now receives,
        // is what calls notifyDataSetChanged.
        searchAdapter.setAutoUpdate(false)
        with(collection) {
            adapter = searchAdapter
            addOnScrollListener(scrollListener)
        }
        setDialogsMode(false)
        controller?.searchView?.setQueryHint(getString(SdkR.string.main_search_dialogs_hint))
        return searcher
    }
    
    private fun onSearchReset() {
        cacheA = null
        cacheB = null
        cacheC = null
    }
    
    /**
     * Clearing the caches here means index recording starts fresh on the next search.
     */
    override fun reset() {
        searchActive = false
        onSearchReset()
        
        with(dialogSearchList) {
            removeChangeListener(this@DialogSearchFragment)
            reset()
        }
        // The progress bar is hidden explicitly because a search may have been cancelled while it
        // was loading.
        progressBar?.visibility = View.GONE
        with(collection) {
            adapter = dialogsAdapter
            removeOnScrollListener(scrollListener)
        }
        setDialogsMode(true)
        showView(collection)
    }
    
    override fun onDestroyView() {
        settingsEvents?.dispose()
        dialogSearchList.removeListener(listListener)
        super.onDestroyView()
    }
    
    override fun onCollectionChanged(update: ChangeList<Dialog2>?) {
        // Changes can still arrive after leaving search mode, and they are ignored so the regular
        // list is not altered.
        if (!searchActive) return
        searchAdapter.notifyDataSetChanged()
        val query = searchView?.query?.toString()
        val normalized = SearchMatcher.normalizeQuery(query)
        
        // With no results after loading, the collection is hidden. The empty view and subtitle
        // appear only when the normalized query is non-null and blank; a null query shows nothing
        // more.
        if (dialogSearchList.size == 0 && isLoaded) {
            hideView(collection)
            normalized?.let {
                if (it.isBlank()) {
                    showView(emptyView)
                    showAnimated(subtitleText, true)
                    hideAnimated(titleText, true)
                }
            }
        } else {
            showView(collection)
            goneView(titleText)
            goneView(subtitleText)
            goneView(emptyView)
        }
    }
    
    override fun hideLoading() {
        progressBar?.visibility = View.GONE
    }
    
    override fun showLoading() {
        progressBar?.visibility = View.VISIBLE
    }
    
    /**
     * Unlike onCollectionChanged, this shows the title and hides the subtitle. It acts only when
     * nothing is loading, so clearResults hides the progress bar first to let the check pass.
     */
    override fun showEmpty() {
        if (dialogSearchList.size == 0 && isLoaded &&
                progressBar?.visibility == View.GONE) {
            showView(emptyView)
            showAnimated(titleText, true)
            hideAnimated(subtitleText, true)
        } else {
            goneView(titleText)
            goneView(subtitleText)
            goneView(emptyView)
        }
    }
    
    override fun clearResults() {
        hideLoading()
        showEmpty()
    }
    
    override fun onDialogLongClick(peer: Dialog2?): Boolean {
        // During a search, long clicks are consumed with false and never reach the base handler.
        return if (!searchActive) super.onDialogLongClick(peer) else false
    }
    
    override fun onCreateAdapter(displayList: BindedDisplayList<Dialog2>, activity: Activity?): BindedListAdapter<Dialog2, DialogHolder> {
        return object : BindedListAdapter<Dialog2, DialogHolder>(displayList) {
            override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): DialogHolder {
                return DialogHolder(viewGroup.context.inflateLayout(R.layout.item_dialog_row, viewGroup, false),
                        clickedListener, this)
            }
            
            override fun onBindViewHolder(dialogHolder: DialogHolder, i: Int, item: Dialog2) {
                cacheIndex(item, i)?.let { dialogHolder.bind(item, !searchActive, searchActive, it) }
            }
            
            override fun onBindViewHolder(holder: DialogHolder, i: Int, payloads: MutableList<Any>) {
                // A non-empty payload triggers a partial update using only the first payload as a
                // Boolean; a null cast result is passed through as it is. An empty payload list
                // falls back to a full bind.
                if (payloads.isNotEmpty()) holder.updateState(payloads[0] as? Boolean)
                else onBindViewHolder(holder, i)
            }
            
            override fun onViewRecycled(holder: DialogHolder) {
                holder.unbind()
            }
        }
    }
    
    /**
     * Returns the index stored for the dialog's state group. A group's cache is overwritten only
     * when it is empty or holds this same dialog (by equals). For example, unsent dialog d1 bound
     * at 3 stores (3,d1). Pending d2 bound at 7 then gets 3. Rebinding d1 at 5 stores and returns
     * 5. A state outside the three groups gives -1, which is still passed to bind.
     */
    private fun cacheIndex(peer: Dialog2, newIndex: Int): Int? {
        val updateCache = { cache: Pair<Int, Dialog2>? ->
            if (cache == null || cache.second == peer) Pair(newIndex, peer) else cache
        }
        
        return when {
            peer.stateId == UNSENT.id || peer.stateId == PENDING.id -> {
                cacheA = updateCache(cacheA)
                cacheA?.first
            }
            peer.stateId == SENT.id || peer.stateId == DELIVERED.id -> {
                cacheB = updateCache(cacheB)
                cacheB?.first
            }
            peer.stateId == READ.id -> {
                cacheC = updateCache(cacheC)
                cacheC?.first
            }
            else -> -1
        }
    }
}
