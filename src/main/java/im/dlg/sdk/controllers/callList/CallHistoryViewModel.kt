/*
 * Holds the state of the call-history screen: it observes the stored call list, wraps each entry
 * in a CallItemViewModel and publishes the items, emptiness, selection mode, selected count and
 * peer to open as LiveData. Changes to stored history arrive through updateCalls and rebuildItems,
 * which rebuild the id map and keep only those selected ids that still exist. A click either
 * toggles selection or resolves the other party of the call into a Peer to open. Scrolling near
 * the end asks the history module for more, and the observer registered in init is removed in
 * onCleared.
 */
package im.dlg.sdk.controllers.callList

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel

import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.sdk.core.calls.CallHistoryDao
import im.dlg.sdk.core.calls.CallHistoryItem
import im.dlg.sdk.core.calls.CallHistoryModule
import im.dlg.sdk.core.calls.Peer as CallPeer
import im.dlg.sdk.core.calls.CallPeerKind
import im.dlg.sdk.core.modules.calls.callHistoryModule
import im.dlg.sdk.core.modules.calls.callsStorage
import im.dlg.sdk.util.messenger
import im.dlg.sdk.util.myUid

import org.jetbrains.anko.doAsync

class CallHistoryViewModel : ViewModel() {

    private val items = MutableLiveData<List<CallItemViewModel>>()
    private val selectionLive = MutableLiveData<Boolean>()
    private val selectedCountLive = MutableLiveData<Int>()
    private val peerToOpenLive = MutableLiveData<Peer>()
    private val emptyLive = MutableLiveData<Boolean>()
    private val callHistory: LiveData<List<CallHistoryItem>> = callRepository.getAll()
    private val historyObserver = Observer<List<CallHistoryItem>> { updateCalls(it) }
    /**
     * Posts only on a real change, so repeated writes of the same value do not notify observers
     * again.
     */
    private var selecting: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                selectionLive.postValue(field)
            }
        }
    /**
     * Ids rather than wrappers, because rebuildItems replaces every wrapper on each history update
     * and then swaps in a filtered copy of this list.
     */
    private var selectedIds = arrayListOf<Long>()
    /**
     * Lets clearSelection and deleteSelected reach the current wrapper for a stored id; it is
     * refilled on every rebuild.
     */
    private val itemsById = hashMapOf<Long, CallItemViewModel>()

    init {
        emptyLive.value = false
        // observeForever is not bound to any lifecycle, so the observer stays registered until
        // onCleared removes it.
        callHistory.observeForever(historyObserver)
        callHistoryModule.refresh() // the history actor starts on its first message: the first page, unless loaded before
    }

    override fun onCleared() {
        callHistory.removeObserver(historyObserver)
    }

    val callsLoaded: LiveData<Boolean>
        get() = callHistoryModule.loaded

    private val callHistoryModule: CallHistoryModule
        get() = messenger().callHistoryModule()

    private val callRepository: CallHistoryDao
        get() = messenger().callsStorage().getCallHistoryDao()

    fun onScrolled(pos: Int) {
        // A position of -1 is ignored.
        if (pos == -1) return

        callHistory.value?.let {
            // The last five loaded rows trigger a load: with 40 calls loaded, positions 35 to 39
            // call refresh, and each further scroll inside that range calls it again.
            if (pos >= (it.size - 5)) {
                callHistoryModule.refresh()
            }
        }
    }

    fun getItems(): LiveData<List<CallItemViewModel>> = items

    fun getSelectionLive(): LiveData<Boolean> = selectionLive

    fun getSelectedCountLive(): LiveData<Int> = selectedCountLive

    fun getPeerToOpenLive(): LiveData<Peer> = peerToOpenLive

    fun getEmptyLive(): LiveData<Boolean> = emptyLive

    fun resetSelection() {
        clearSelection()
    }

    fun clearSelection() {
        // Wrappers are unmarked before the ids are dropped, because the ids are needed to find
        // them.
        selectedIds.forEach { itemsById[it]?.selectedData?.postValue(false) }
        selectedIds.clear()
        selecting = false
    }

    fun onItemClick(item: CallItemViewModel) {
        if (selecting) {
            toggleSelection(item)
        } else {
            var bdPeer: CallPeer? = null

            // When the current user started the call, the peer to open is the recipient; otherwise
            // it is the initiator.
            if (item.item.initiator.peerId.toInt() == myUid()) {
                bdPeer = item.item.recipient
            } else {
                bdPeer = item.item.initiator
            }

            // The when covers every CallPeerKind, so a new kind will not compile until it is
            // mapped here.
            val peer = Peer(when (bdPeer.type) {
                CallPeerKind.PRIVATE -> PeerType.PRIVATE
                CallPeerKind.GROUP -> PeerType.GROUP
                CallPeerKind.PRIVATE_ENCRYPTED -> PeerType.PRIVATE_ENCRYPTED
                CallPeerKind.SIP -> PeerType.SIP
            }, bdPeer.peerId.toInt(), bdPeer.stringId)
            peerToOpenLive.postValue(peer)
        }
    }

    fun onItemLongClick(item: CallItemViewModel) {
        toggleSelection(item)
    }

    fun deleteSelected() {
        val calls = arrayListOf<CallHistoryItem>()

        // The calls are gathered before clearSelection empties selectedIds; ids without a current
        // wrapper are skipped.
        selectedIds.forEach { itemsById[it]?.let { calls += it.item } }

        // The delete runs off the main thread, and the changed list returns through the history
        // observer to updateCalls.
        doAsync {
            callRepository.delete(calls)
        }

        clearSelection()
    }

    fun clearHistory() {
        callHistoryModule.clear()
        clearSelection()
    }

    private fun toggleSelection(item: CallItemViewModel) {
        val shouldDisable = item.item.id in selectedIds
        val shouldEnable = !shouldDisable

        if (shouldEnable) {
            selectedIds.add(item.item.id)
        } else {
            selectedIds.remove(item.item.id)
        }

        item.selectedData.postValue(shouldEnable)
        // Selection mode follows the set: removing the last selected id leaves selection mode.
        selecting = selectedIds.isNotEmpty()
        selectedCountLive.postValue(selectedIds.size)
    }

    private fun updateCalls(newCalls: List<CallHistoryItem>?) {
        // A null list resets the selection, the id map and the items, and reports the screen as
        // empty.
        if (newCalls == null) {
            selectedIds.clear()
            itemsById.clear()
            selecting = false
            items.postValue(null)
            emptyLive.postValue(true)
        } else {
            rebuildItems(newCalls)
            emptyLive.postValue(newCalls.isEmpty())
        }
    }

    private fun rebuildItems(newCalls: List<CallHistoryItem>) {
        val newItems = arrayListOf<CallItemViewModel>()
        val newSelectedIds = arrayListOf<Long>()

        // Selection survives a rebuild only for ids still present: if 3 and 7 were selected and
        // the new list holds only 3, selectedIds becomes [3].
        itemsById.clear()

        newCalls.forEach {
            val item = CallItemViewModel(it)
            if (it.id in selectedIds) {
                // The flag is set before the list is posted, so a view bound to the new wrapper
                // sees it immediately.
                item.selectedData.value = true
                newSelectedIds += it.id
            } else {
                item.selectedData.value = false
            }

            newItems += item
            itemsById[it.id] = item
        }

        items.postValue(newItems)
        selectedIds = newSelectedIds
    }
}
