/*
 * Runs the chat list screen. It builds one display list over the messages module's dialogs engine
 * and hands it to the adapter a subclass makes. The list is started only after the load listener
 * is attached, so its first change sets isLoaded. The empty view depends on three things together:
 * dialogs mode, the loaded flag and a zero-length list. updateEmpty is run again whenever the list
 * changes or the mode is switched. Row clicks go through clickedListener into the open
 * onDialogClick and onDialogLongClick, so subclasses can change the actions while rows only
 * forward the events.
 */
package im.dlg.sdk.controllers.dialogs

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import im.dlg.core.entity.Dialog
import im.dlg.runtime.ListStorage
import im.dlg.runtime.android.view.BindedListAdapter
import im.dlg.runtime.collections.display.DisplayList
import im.dlg.runtime.generic.mvvm.BindedDisplayList
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.fragment.ContentFragment
import im.dlg.sdk.util.messenger
import im.dlg.sdk.view.adapters.ItemListener

/**
 * The chat list: every dialog of the messages module (newest first, following each change), in
 * the rows a subclass makes (onCreateAdapter). A click opens the chat, a long click offers to
 * add it to or remove it from the favourites and to clear it. The list is refreshed from the
 * server when the fragment is made.
 */
abstract class BaseDialogsFragment<VH : RecyclerView.ViewHolder> : ContentFragment() {

    /**
     * Read on each use rather than stored, so every access goes through messenger() at that
     * moment.
     */
    private val messages
        get() = messenger().modules.messagesModule

    /**
     * Made on first use in onCreateView, with the false argument and the "dialogs" name passed to
     * ListStorage as they stand. The same list is kept for the fragment's life, so a second
     * onCreateView calls initialize on it again.
     */
    private val dialogsList: BindedDisplayList<Dialog> by lazy {
        ListStorage.createDisplayList(messages.dialogsEngine, false, "dialogs")
    }

    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var dialogsAdapter: BindedListAdapter<Dialog, VH>
        private set

    lateinit var collection: RecyclerView
        private set

    /**
     * setDialogsMode writes its visibility, so that call must come after onCreateView.
     */
    lateinit var fab: View
        private set

    /**
     * Nullable so that a layout without the empty view leaves updateEmpty with nothing to do.
     */
    private var emptyView: View? = null

    /** Whether the list has been loaded from storage once. */
    var isLoaded = false
        private set

    /**
     * Starts in dialogs mode, so the empty view can show as soon as the list loads with no rows.
     */
    private var dialogsMode = true

    /**
     * Public so that subclasses' rows can report clicks; it only forwards to the open handlers, so
     * overriding those changes the behaviour of every row.
     */
    val clickedListener: ItemListener<Dialog> = object : ItemListener<Dialog> {
        override fun onItemClick(item: Dialog) {
            onDialogClick(item)
        }

        override fun onItemLongClick(item: Dialog): Boolean = onDialogLongClick(item)
    }

    /**
     * Any change, including the first one after initialize, marks the list loaded; until then
     * updateEmpty keeps the empty view hidden, so a list that has not loaded yet is not shown as
     * empty.
     */
    private val loadListener = object : DisplayList.Listener<Dialog> {
        override fun onChanged() {
            isLoaded = true
            updateEmpty()
        }
    }

    abstract fun onCreateAdapter(displayList: BindedDisplayList<Dialog>, activity: Activity?): BindedListAdapter<Dialog, VH>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        messages.refreshDialogs()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val res = inflater.inflate(R.layout.fragment_dialogs, container, false)
        collection = res.findViewById(R.id.collection)
        fab = res.findViewById(R.id.composeFab)
        emptyView = res.findViewById(R.id.empty_dialogs)
        collection.layoutManager = LinearLayoutManager(context)
        dialogsAdapter = onCreateAdapter(dialogsList, activity)
        collection.adapter = dialogsAdapter
        // Attached before initialize so the first change is heard, and removed in onDestroyView so
        // a destroyed view's emptyView is no longer updated.
        dialogsList.addListener(loadListener)
        dialogsList.initialize()
        // Runs last, when collection, fab and the adapter are all set.
        onViewInflated(res)
        return res
    }

    /** Called once the view is made; subclasses set up their parts of it. */
    open fun onViewInflated(res: View) {
    }

    override fun onDestroyView() {
        dialogsList.removeListener(loadListener)
        super.onDestroyView()
    }

    open fun onDialogClick(dialog: Dialog) {
        startActivity(ConversationIntents.createIntent(dialog.peer, false, requireContext()))
    }

    /**
     * A null dialog returns false, so the long click is not consumed. The favourite state is read
     * once, when the menu opens, and both the label and the action of item 0 use that value. Item
     * 0 toggles the favourite, and any other index clears the history.
     */
    open fun onDialogLongClick(peer: Dialog?): Boolean {
        val dialog = peer ?: return false
        val favourite = messenger().isFavourite(dialog.peer)
        val items = arrayOf(getString(if (favourite) R.string.dialogs_remove_favourite else R.string.dialogs_add_favourite),
                getString(R.string.dialogs_clear_history))
        AlertDialog.Builder(requireContext())
                .setTitle(dialog.dialogTitle)
                .setItems(items) { _, which ->
                    when (which) {
                        0 -> if (favourite) messenger().unfavourite(dialog.peer) else messenger().favourite(dialog.peer)
                        else -> messages.clearHistory(dialog.peer)
                    }
                }
                .show()
        return true
    }

    /** Dialogs mode shows the chats and the compose button; the other mode (search) hides them. */
    fun setDialogsMode(enabled: Boolean) {
        dialogsMode = enabled
        // Turning the mode off hides the compose button and, through updateEmpty, the empty view;
        // turning it on brings both back according to the current list.
        fab.visibility = if (enabled) View.VISIBLE else View.GONE
        updateEmpty()
    }

    private fun updateEmpty() {
        // For example, mode on, loaded and size 0 gives VISIBLE; the same empty list before its
        // first change, or in search mode, gives GONE.
        emptyView?.visibility = if (dialogsMode && isLoaded && dialogsList.size == 0) View.VISIBLE else View.GONE
    }

    fun setClickListener(res: View, id: Int, listener: View.OnClickListener) {
        // An id that is not found is ignored.
        res.findViewById<View>(id)?.setOnClickListener(listener)
    }

    fun goneView(view: View?) {
        view?.visibility = View.GONE
    }

    fun showAnimated(view: View?, animate: Boolean) {
        view ?: return
        // An already visible view is left alone, so a repeated call does not restart the fade from
        // alpha 0.
        if (view.visibility == View.VISIBLE) {
            return
        }
        view.visibility = View.VISIBLE
        if (animate) {
            view.alpha = 0f
            view.animate().alpha(1f).start()
        }
    }

    fun hideAnimated(view: View?, animate: Boolean) {
        view ?: return
        if (!animate) {
            view.visibility = View.INVISIBLE
            return
        }
        // The view becomes INVISIBLE only when the fade ends, and alpha is reset to 1 so that a
        // later show without animation is fully opaque. INVISIBLE keeps the view's space in the
        // layout, unlike goneView.
        view.animate().alpha(0f).withEndAction {
            view.visibility = View.INVISIBLE
            view.alpha = 1f
        }.start()
    }
}
