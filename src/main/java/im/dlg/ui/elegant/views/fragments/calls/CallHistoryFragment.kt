/*
 * Shows the call history list, swaps it for a search results list while search is active, and runs
 * an action mode for deleting selected entries. CallHistoryViewModel drives most of this: its
 * items LiveData fills both adapters, its selection LiveData opens or closes the action mode, and
 * its peer-to-open LiveData starts a call. Item clicks reach the view model through itemListener.
 * Search views are borrowed from the hosting activity's MainPhoneController. Placing a call needs
 * the record-audio permission; after the permission is granted, the peer is read again from the
 * view model.
 */
package im.dlg.ui.elegant.views.fragments.calls

import android.Manifest
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ActionMode
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import im.dlg.core.entity.Peer
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.controllers.activity.controllers.MainPhoneController
import im.dlg.sdk.controllers.activity.controllers.StateListener
import im.dlg.sdk.controllers.callList.CallHistoryViewModel
import im.dlg.sdk.controllers.callList.CallItemViewModel
import im.dlg.sdk.controllers.fragment.FloatingActionButtons
import im.dlg.sdk.controllers.search.SearchResultsView
import im.dlg.sdk.controllers.search.Searchable
import im.dlg.sdk.controllers.search.calls.CallListFilter
import im.dlg.sdk.core.modules.calls.getCallPresenter
import im.dlg.sdk.databinding.FragmentCallsHistoryBinding
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.PermissionUtils
import im.dlg.sdk.util.setSearchVisible as setSearchFocus
import im.dlg.sdk.util.ViewUtils
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.ui.elegant.R

class CallHistoryFragment : Fragment(), StateListener, Searchable<CallItemViewModel>, SearchResultsView<CallItemViewModel> {

    companion object

    // Ui
    private var searching = false
    /**
     * Set in onCreateView and null before that, so every use goes through a safe call.
     */
    private var binding: FragmentCallsHistoryBinding? = null

    /**
     * Both are created in onCreate, so the adapter exists before onCreateView attaches it to the
     * list.
     */
    private var viewModel: CallHistoryViewModel? = null
    private var listAdapter: CallListAdapter? = null
    /**
     * Non-null only while the selection mode is shown; updateActionMode checks it so a second mode
     * is never stacked on the first.
     */
    private var actionMode: ActionMode? = null

    /* ************************************************************************************ */
    /* *********************************** Search delegate ********************************** */
    /* ************************************************************************************ */
    private val controller: MainPhoneController? by lazy {
        (activity as? DialogMainActivity)?.controller as? MainPhoneController
    }

    /**
     * Lazy because requireContext only works once the fragment is attached. It differs from
     * listAdapter only in the last constructor argument.
     */
    private val searchAdapter by lazy { CallListAdapter(requireContext(), this, itemListener, true) }

    /**
     * A getter, so each read builds a new CallListFilter over the list adapter's items at that
     * moment, or over an empty list when the adapter is null.
     */
    private val searcher get() = CallListFilter(listAdapter?.getItems().orEmpty(), this)

    /**
     * Finishing or showing results hides the search overlay; clearing results shows it again.
     */
    override fun hideLoading() = setSearchVisible(false)
    override fun clearResults() = setSearchVisible(true)
    override fun showResults(items: List<CallItemViewModel>) {
        setSearchVisible(false)
        searchAdapter.setItems(items.toMutableList())
    }

    /* ************************************************************************************ */
    /* ******************************* Fragment life cycle ********************************** */
    /* ************************************************************************************ */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(CallHistoryViewModel::class.java)

        listAdapter = CallListAdapter(requireContext(), this, itemListener, false)

        // Feeds every emission to both adapters, so the search adapter starts out mirroring the
        // full list; a null emission becomes an empty list.
        viewModel?.getItems()?.observe(this, Observer {
            searchAdapter.setItems(it.orEmpty().toMutableList())
            listAdapter?.setItems(it.orEmpty().toMutableList())
        })

        viewModel?.getItems()?.observe(this, Observer {
            listAdapter?.setItems(it.orEmpty().toMutableList())
        })

        // The selection flag may be null, and updateActionMode treats null like false.
        viewModel?.getSelectionLive()?.observe(this, Observer {
            selection -> updateActionMode(selection)
        })

        // The action mode subtitle shows the selected count; with no active mode this does
        // nothing.
        viewModel?.getSelectedCountLive()?.observe(this, Observer {
            count -> actionMode?.setSubtitle(count?.toString())
        })

        // A null peer is ignored inside startCall.
        viewModel?.getPeerToOpenLive()?.observe(this, Observer {
            peer -> startCall(peer)
        })

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Binding
        binding = FragmentCallsHistoryBinding.inflate(inflater, container, false)

        // Setup list
        val layoutManager = LinearLayoutManager(context)
        binding?.list?.setHasFixedSize(true)
        binding?.list?.layoutManager = layoutManager
        binding?.list?.adapter = listAdapter

        // On every scroll event the view model receives the adapter position of the last visible
        // row and decides what to do with it.
        binding?.list?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                viewModel?.onScrolled(layoutManager.findLastVisibleItemPosition())
            }
        })

        // Lets LiveData bound in the layout update the views only while this fragment's lifecycle
        // is active.
        binding?.setLifecycleOwner(this)
        binding?.setViewModel(viewModel)

        // The floating button opens a conversation intent with the USER_CALL action, launched from
        // the tapped view.
        FloatingActionButtons.applyStyle(binding?.addContact, im.dlg.sdk.R.drawable.ic_call_white, View.OnClickListener {
            val newCallIntent = ConversationIntents.createIntent(requireContext())
            newCallIntent.action = "USER_CALL"
            (activity as? DialogMainActivity)?.startActivityFromView(it, newCallIntent)
        })

        return binding?.root
    }

    /* ************************************************************************************ */
    /* ************************************** Search ***************************************** */
    /* ************************************************************************************ */

    override fun getController(): Searchable.SearchFilter<CallItemViewModel> {
        // Entering search switches the list to the search adapter and adds scrollListener, so
        // scrolling results drops focus from the search field; reset undoes both.
        searching = true
        binding?.list?.adapter = searchAdapter
        binding?.list?.addOnScrollListener(scrollListener)

        controller?.searchView?.queryHint = getString(im.dlg.sdk.R.string.main_search_calls_hint)
        return searcher
    }

    /**
     * Leaving search restores the full-list adapter and removes the search scroll listener.
     */
    override fun reset() {
        searching = false

        binding?.list?.adapter = listAdapter
        binding?.list?.removeOnScrollListener(scrollListener)
    }

    /**
     * Any change of scroll state passes a lambda returning false to setSearchFocus for the
     * activity's search view.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            setSearchFocus(controller?.searchView) { false }
        }
    }

    // ui
    private fun setSearchVisible(show: Boolean) {
        // Does nothing when the host activity has no MainPhoneController or it lacks either view.
        if (controller?.searchOverlay == null || controller?.searchContainer == null) return

        // Showing reveals the overlay before the container; hiding reverses that order.
        if (show) {
            ViewUtils.show(controller?.searchOverlay)
            ViewUtils.showView(controller?.searchContainer, true)
        } else {
            ViewUtils.hideView(controller?.searchContainer, true)
            ViewUtils.hide(controller?.searchOverlay)
        }
    }

    /* ************************************************************************************* */
    /* ****************************************** Items ************************************** */
    /* ************************************************************************************* */

    private val itemListener = object : ItemListener<CallItemViewModel> {
        // Plain clicks go to the view model both in and out of search.
        override fun onItemClick(item: CallItemViewModel) {
            viewModel?.onItemClick(item)
        }

        override fun onItemLongClick(item: CallItemViewModel): Boolean {
            // During search a long click returns false, leaving it unconsumed, so selection can
            // only start from the full list.
            if (!searching) {
                viewModel?.onItemLongClick(item)
                return true
            }

            return false
        }
    }

    /* ************************************************************************************ */
    /* ************************************ Action mode ************************************* */
    /* ************************************************************************************ */

    private fun updateActionMode(selecting: Boolean?) {
        if (selecting == true) {
            if (actionMode == null) {
                startActionMode()
            }
        } else {
            // Finishing the mode triggers onDestroyActionMode, which clears the view-model
            // selection; the field is then nulled so a later true starts a fresh mode.
            actionMode?.finish()
            actionMode = null
        }
    }

    private fun startActionMode() {
        // Null when the activity is not an AppCompatActivity; the field then stays null and the
        // next true selection tries again.
        actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {

                // Ids 1001 and 1002 must match the branches in onActionItemClicked.
                menu.add(Menu.NONE, 1001, Menu.NONE, im.dlg.sdk.R.string.call_menu_history_selected_items_delete)
                        .setIcon(R.drawable.delete)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

                // The clear-all entry is never placed on the bar itself.
                menu.add(Menu.NONE, 1002, Menu.NONE, im.dlg.sdk.R.string.call_menu_history_all_items_delete)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_NEVER)

                return true
            }

            // Returning false tells the framework the menu was left unchanged.
            override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

            override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean  {
                return when (item.itemId) {
                    1001 -> {
                        viewModel?.deleteSelected()
                        true
                    }

                    1002 -> {
                        viewModel?.clearHistory()
                        true
                    }

                    else -> false
                }
            }


            // Clears the view-model selection however the mode ends, whether by the user or
            // through finish in updateActionMode.
            override fun onDestroyActionMode(mode: ActionMode) {
                viewModel?.clearSelection()
            }

        })

    }

    /* ************************************************************************************* */
    /* ******************************************* Call ************************************** */
    /* ************************************************************************************* */


    /**
     * Starts a call to [peer], asking for the microphone permission first when it is missing.
     * */
    private fun startCall(peer: Peer?) {
        // Nothing happens for a null peer.
        if (peer == null) return

        if (PermissionUtils.hasRecordAudioPermission(activity)) {
            placeCall(peer)
        } else {
            // Request code 439 must equal the one checked in onRequestPermissionsResult; the call
            // itself is not placed here.
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 439)
        }
    }

    private fun placeCall(peer: Peer) {
        // requireActivity throws if the fragment is no longer attached.
        Messengers.messenger().getCallPresenter(peer).perform(requireActivity())
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Other request codes and any denied permission are ignored, so no call is placed.
        if (requestCode == 439 && PermissionUtils.allGranted(grantResults)) {
            // The peer is not stored by startCall; it is read back from the LiveData's current
            // value, and a null value places no call.
            viewModel?.getPeerToOpenLive().let { peer -> peer?.value?.let { placeCall(it) } }
        }
    }

    override fun onStateChanged(state: StateListener.State) {
        // Pausing drops any selection through the view model; every other state is ignored.
        if (state == StateListener.State.ON_PAUSE) {
            viewModel?.resetSelection()
        }
    }

}
