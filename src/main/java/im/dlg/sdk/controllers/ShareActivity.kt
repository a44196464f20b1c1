/*
 * Lets the user pick a chat to share content into, then opens ChatActivity in compose mode with
 * this activity's intent extras. Dialogs from the messenger's dialogs engine go into
 * dialogSubject, which backs the display list that DialogsAdapter renders. isPeerMember drops
 * chats the user may not post to. Search text either replaces that list with filtered
 * DialogsSearcher results or, when blank, reloads all dialogs. A row tap records pendingDialog and
 * calls selectPeer, which asks for storage permission when share URIs are present; after a grant,
 * onRequestPermissionsResult resumes confirmation from pendingDialog.
 */
package im.dlg.sdk.controllers

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import im.dlg.core.entity.Dialog
import im.dlg.core.entity.GroupType
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.PeerItem
import im.dlg.runtime.ListStorage
import im.dlg.runtime.MainThread as UiThread
import im.dlg.runtime.android.view.BindedListAdapter
import im.dlg.runtime.generic.mvvm.BindedDisplayList
import im.dlg.runtime.generic.mvvm.changes.ListChanges
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.conversation.ChatActivity
import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.controllers.dialogsearch.DialogsSearcher
import im.dlg.sdk.util.FontProvider
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.PermissionUtils
import im.dlg.sdk.util.addNegativeButton
import im.dlg.sdk.util.addPositiveButton
import im.dlg.sdk.util.inflateLayout
import im.dlg.sdk.util.showDialog
import im.dlg.sdk.view.AvatarView
import im.dlg.sdk.view.TextHighlighter
import im.dlg.sdk.view.adapters.ItemListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class ShareActivity : BaseActivity() {

    override fun getLayoutResId(): Int {
        return R.layout.activity_share
    }

    companion object

    private lateinit var favs: RecyclerView
    private var chatsList: RecyclerView? = null

    private var shareAdapter: ShareItemsAdapter? = null
    private lateinit var favouritesContainer: LinearLayout
    /**
     * When true, onCreateOptionsMenu hides the favourites container while search is expanded and
     * shows it again on collapse.
     */
    private var favsHiddenOnSearch = false

    /**
     * Last dialog row tapped, read after a storage permission grant to resume confirmShare; only
     * DialogsAdapter rows set it, and while it is null a grant does nothing.
     */
    private var pendingDialog: Dialog? = null

    private val dialogSubject = ListStorage.createList<Dialog>(Dialog.CREATOR)
    /**
     * A display list built over dialogSubject, initialized before being cast to the bound type
     * that DialogsAdapter and DialogsSearcher take.
     */
    private val dialogsList = ListStorage.createDisplayList(dialogSubject, false, "Dialog").let { it.initialize();it } as BindedDisplayList<Dialog>
    private val dialogsAdapter = DialogsAdapter(dialogsList)
    private val localDialogsFilter = DialogsSearcher(dialogsList, null)
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.share_mode_toolbar_title)
        setupViews()
    }

    /**
     * Wires both RecyclerViews and starts loading dialogs; the favourites adapter starts with an
     * empty list.
     */
    private fun setupViews() {
        favouritesContainer = findViewById(R.id.favs_container)
        favs = findViewById<RecyclerView>(R.id.favs)
        favs.layoutManager = LinearLayoutManager(this)
        shareAdapter = ShareItemsAdapter(arrayListOf())

        favs.adapter = shareAdapter

        chatsList = findViewById<RecyclerView>(R.id.chats)

        val messenger = Messengers.messenger()

        // Each loaded dialog is first added, then removed by engineId if isPeerMember rejects it,
        // so only postable chats stay in dialogSubject; the refresh after a removal is posted so
        // it runs on the UI thread whichever thread delivers the callback.
        messenger.moduleContext?.messagesModule?.dialogsEngine?.loadAllItems { dialog ->
            dialogSubject.addOrUpdateItem(dialog)
            if (!isPeerMember(dialog.peer)) {
                dialogSubject.removeItem(dialog.engineId)
                UiThread.post {
                    dialogsAdapter.notifyDataSetChanged()
                }
            }
        }
        chatsList?.layoutManager = LinearLayoutManager(this)
        chatsList?.adapter = dialogsAdapter
    }

    /**
     * Decides whether a peer is a valid share target: groups need membership, channels also need
     * the current user as owner, and every other peer type passes.
     */
    fun isPeerMember(peer: Peer): Boolean {
        when (peer.peerType) {
            PeerType.GROUP -> {
                val groupVm = Messengers.groups().get(peer.peerId)
                return when (groupVm.groupType) {
                    GroupType.CHANNEL -> {
                        // only the channel owner may share into a channel
                        val ownerId = groupVm.ownerId.get()
                        val myId = Messengers.myUid()
                        // A null ownerId fails the check, and so does an owner who is no longer a
                        // member, since isMember must also be true.
                        ownerId != null && ownerId == myId && groupVm.isMember.get()
                    }
                    else -> groupVm.isMember.get()
                }
            }
            else -> return true
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.compose, menu)

        val searchMenu = menu.findItem(R.id.search)
        searchMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW or MenuItem.SHOW_AS_ACTION_IF_ROOM)
        val searchView = searchMenu.actionView as SearchView
        searchView.setIconifiedByDefault(true)
        if (favsHiddenOnSearch) {
            searchMenu.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    favouritesContainer.visibility = View.GONE
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    favouritesContainer.visibility = View.VISIBLE
                    return true
                }
            })
        }
        // Every text change reruns the search; submit returns false so the SearchView keeps its
        // default submit handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(text: String): Boolean {
                searchDialogs(text)
                return true
            }

            override fun onQueryTextSubmit(s: String): Boolean {
                return false
            }
        })
        return true
    }

    /**
     * A null or empty normalized query counts as no search. A real query runs the searcher on Rx's
     * single scheduler, delivers on the main thread, drops non-member chats and replaces the whole
     * display list in one change.
     */
    private fun searchDialogs(query: String) {
        val normQuery = SearchMatcher.normalizeQuery(query)
        if (normQuery != null && normQuery.isNotEmpty()) {
            val disposable = localDialogsFilter.search(normQuery)
                .subscribeOn(io.reactivex.schedulers.Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<List<Dialog>> {
                    dialogsList.applyChange(ListChanges.replace(it.filter { dialog -> isPeerMember(dialog.peer) }), true)
                }, ErrorLogger)
            disposables.add(disposable)
            // The adapter gets the lowercased normalized query for title highlighting, and
            // setQuery also rebinds every row.
            dialogsAdapter.setQuery(normQuery.toLowerCase())
        } else {
            // With no usable query, all dialogs are reloaded into dialogSubject instead of
            // replacing dialogsList.
            Messengers.messenger().moduleContext.messagesModule.dialogsEngine.loadAllItems { dialog ->
                // As in setupViews: only chats the user may post to are share targets.
                if (isPeerMember(dialog.peer)) dialogSubject.addOrUpdateItem(dialog)
            }
            // The raw text is passed here, so highlighting switches off only when that text is
            // empty, for example after the field is cleared.
            dialogsAdapter.setQuery(query.toLowerCase())
        }
    }

    /**
     * Storage permission is needed only when the launching intent carries send_uri or
     * send_uri_multiple; a share with neither goes straight to confirmation. Otherwise a missing
     * permission triggers a request with code 1232, which onRequestPermissionsResult matches, and
     * confirmation waits for the grant.
     */
    fun selectPeer(title: String, peer: Peer) {
        val sendUri = intent.getStringExtra("send_uri")
        val sendUris = intent.getStringArrayExtra("send_uri_multiple")

        if (sendUri == null && sendUris == null) {
            confirmShare(title, peer)
        } else {
            val activity = this
            if (PermissionUtils.hasStoragePermission(activity)) {
                confirmShare(title, peer)
            } else {
                PermissionUtils.requestStoragePermission(activity, 1232)
            }
        }
    }

    /**
     * Shows an OK/Cancel dialog naming the target, and touching outside cancels it.
     */
    private fun confirmShare(title: String, peer: Peer) {
        showDialog {
            setMessage(getString(R.string.confirm_share, title))
            addPositiveButton(getString(R.string.dialog_ok)) { which ->
                val intent = Intent(context, ChatActivity::class.java)
                intent.putExtra("chat_peer", peer.uniqueId)
                intent.putExtra("compose", true)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                // Every extra of the launching intent, share URIs included, is copied so
                // ChatActivity receives the shared content alongside chat_peer and compose.
                intent.putExtras(getIntent().getExtras())
                startActivity(intent)

                // Finishing takes the picker off the back stack, so backing out of the chat does
                // not return here.
                finish()
            }
            addNegativeButton(getString(R.string.dialog_cancel)) { dialog, which ->
                dialog.dismiss()
            }
        }.setCanceledOnTouchOutside(true)
    }

    /**
     * Only request 1232 with its first result granted resumes sharing. An empty grantResults
     * array, as delivered when the request is interrupted, or a denial leaves the screen
     * unchanged.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1232 &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pendingDialog?.let {
                confirmShare(it.dialogTitle, it.peer)
            }
        }
    }

    /**
     * Adapter for the favourites list: a tap calls selectPeer directly without setting
     * pendingDialog, and long presses are not consumed.
     */
    inner class ShareItemsAdapter(private val list: ArrayList<PeerItem>) :
        RecyclerView.Adapter<ShareViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            val context: Context = parent.context
            val convertView = inflateLayout(context, R.layout.item_contact, parent, false)

            return ShareViewHolder(convertView)
        }

        override fun onBindViewHolder(holder: ShareViewHolder, position: Int) {
            holder.bindContact(list[position], object : ItemListener<PeerItem> {
                override fun onItemClick(item: PeerItem) {
                    selectPeer(item.title, item.peer)
                }

                override fun onItemLongClick(item: PeerItem): Boolean {
                    return false
                }
            })

        }

        override fun getItemCount(): Int {
            return list.size
        }
    }

    /**
     * Adapter for the chats list, driven by dialogsList; query holds the current highlight text.
     */
    inner class DialogsAdapter(private val dialogsList: BindedDisplayList<Dialog>) : BindedListAdapter<Dialog, ShareViewHolder>(dialogsList) {

        private var query = ""

        fun setQuery(value: String) {
            query = value
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShareViewHolder {
            val convertView = inflateLayout(viewGroup.context, R.layout.item_contact, viewGroup, false)

            return ShareViewHolder(convertView)
        }

        override fun onBindViewHolder(holder: ShareViewHolder, index: Int, item: Dialog) {
            // The dialog is read from dialogsList by index; a tap records it as pendingDialog
            // before selectPeer so a later permission grant can resume with it.
            holder.bindDialog(dialogsList.getItem(index), query, object : ItemListener<Dialog> {
                override fun onItemClick(item: Dialog) {
                    pendingDialog = item
                    selectPeer(item.dialogTitle, item.peer)
                }

                override fun onItemLongClick(item: Dialog): Boolean {
                    return false
                }
            })
        }

        /**
         * Resets the avatar when a row is recycled, pairing with the bindDialog avatar binding
         * before the row is reused.
         */
        override fun onViewRecycled(holder: ShareViewHolder) {
            holder.unbind()
        }

    }

    /**
     * Row holder shared by both adapters, built on item_contact; the checkbox and fast_title views
     * of that layout always stay hidden here.
     */
    inner class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val avatar: AvatarView = itemView.findViewById<AvatarView>(R.id.avatar)
        private val title: TextView = itemView.findViewById<TextView>(R.id.title)
        private val fastTitle: TextView = itemView.findViewById<TextView>(R.id.fast_title)
        private val checkbox: CheckBox = itemView.findViewById<CheckBox>(R.id.checkbox)

        init {
            checkbox.visibility = View.GONE
            fastTitle.visibility = View.GONE
            fastTitle.typeface = FontProvider.typeface()
            title.typeface = FontProvider.typeface()
        }

        fun bindContact(dialog: PeerItem, clickListener: ItemListener<PeerItem>) {
            itemView.setOnClickListener { clickListener.onItemClick(dialog) }
            itemView.setOnLongClickListener { clickListener.onItemLongClick(dialog) }
            avatar.bindPeer(dialog)
            title.text = dialog.title
        }

        /**
         * An empty query shows the plain title; otherwise TextHighlighter marks the query within
         * the title using a fixed colour value.
         */
        fun bindDialog(dialog: Dialog, query: String, clickListener: ItemListener<Dialog>) {
            itemView.setOnClickListener { clickListener.onItemClick(dialog) }
            itemView.setOnLongClickListener { clickListener.onItemLongClick(dialog) }
            avatar.bindDialog(dialog)
            if (query.isEmpty()) {
                title.text = dialog.dialogTitle
            } else {
                title.text = TextHighlighter.highlight(dialog.dialogTitle, query, -0xfd8843)
            }
        }

        fun unbind() {
            avatar.reset()
        }
    }
}
