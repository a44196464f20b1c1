/*
 * Builds the profile screen of a group or channel inside GroupInfoActivity. The screen has a
 * header with the avatar, title and creator label, info rows for the about text, notifications,
 * favourites and invite link, and footer rows (show more, leave) added below the member list.
 * onCreate resolves the group view model from the "chat_id" argument and builds the permission
 * checker. onViewCreated then binds the main info and header, sets up the add-member row, calls
 * the subclass hook onViewReady, attaches the app bar scroll behaviour and lastly binds the
 * footer. Subscriptions share one CompositeDisposable that onDestroyView disposes, and subclasses
 * must set both adapters by onViewReady for footer rows to be added.
 */
package im.dlg.sdk.profile

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewSwitcher
import im.dlg.core.entity.Peer
import im.dlg.core.entity.GroupPermission
import im.dlg.core.entity.ProfileGroupItem
import im.dlg.core.entity.GroupType
import im.dlg.core.viewmodel.GroupVM as Group
import im.dlg.runtime.function.ResultCallback
import im.dlg.runtime.actors.messages.Void
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.Style
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.controllers.fragment.preview.ViewAvatarActivity
import im.dlg.sdk.controllers.group.AddMemberActivity
import im.dlg.sdk.controllers.group.GroupInfoActivity
import im.dlg.sdk.controllers.group.EditGroupActivity
import im.dlg.sdk.core.toValueObservable
import im.dlg.sdk.setPermissions.membership.PermissionChecker
import im.dlg.sdk.setPermissions.membership.GroupPermissionChecker
import im.dlg.sdk.setPermissions.GroupPermissionsDialog
import im.dlg.sdk.util.AppBarLayoutNotEmptyScrollBehavior
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.MessageTextHelper
import im.dlg.sdk.util.groups
import im.dlg.sdk.util.messenger
import im.dlg.sdk.util.myUid
import im.dlg.sdk.util.users
import im.dlg.sdk.view.adapters.WrapperAdapter
import im.dlg.sdk.view.avatar.AvatarView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlin.properties.Delegates

/**
 * Abstract base: subclasses give the layout through getLayoutRes and may override onViewReady and
 * the open bind methods to change individual sections.
 */
abstract class GroupProfileFragment : BaseFragment() {

    companion object

    /**
     * Set in onCreate by casting the host activity, so hosting this fragment in any other activity
     * throws ClassCastException there.
     */
    protected lateinit var groupActivity: GroupInfoActivity
    protected lateinit var groupInfo: Group
    /**
     * Wraps groupInfo; it is asked for UPDATE_INFO (menu, avatar editing), SET_PERMISSIONS and
     * KICK (member menu).
     */
    protected lateinit var groupPermissionManager: PermissionChecker

    /**
     * Always read with a safe call, so while it is unset the show-more and leave rows are silently
     * not added.
     */
    protected var listAdapter: WrapperAdapter? = null
        private set

    protected var membersAdapter: GroupMembersAdapter? = null
        private set

    /** The adapter of the members themselves; the list shows it through listAdapter. */
    protected fun setMembersAdapter(adapter: GroupMembersAdapter) {
        membersAdapter = adapter
    }

    /** The adapter the member list shows: the members with the footer rows below them. */
    protected fun setListAdapter(adapter: WrapperAdapter) {
        listAdapter = adapter
    }

    /**
     * Filled asynchronously by loadInviteLink; the copy and share handlers read whatever value is
     * current at click time, which is null until the request has returned.
     */
    private var inviteLink: String? = null

    /**
     * Read from the "chat_id" argument in onCreate; it falls back to 0 when the fragment has no
     * arguments.
     */
    protected var chatId: Int = 0
        private set

    /**
     * Builds a new group peer from chatId on each call; used for the notification and favourite
     * calls.
     */
    protected fun getPeer() = Peer.group(chatId)

    /**
     * Disposed in onDestroyView; RxJava disposes at once anything added to a CompositeDisposable
     * after it has been disposed.
     */
    protected val disposables = CompositeDisposable()

    protected abstract fun getLayoutRes(): Int

    /**
     * Called from onViewCreated after the main info, header and add-member row are bound but
     * before the app bar behaviour and the footer, so it is the place for subclasses to set the
     * adapters that bindFooter needs.
     */
    protected open fun onViewReady(rootView: View) {
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupActivity = getActivity() as GroupInfoActivity

        chatId = arguments?.getInt("chat_id") ?: 0
        // Looks the group view model up by id; the permission checker and every later binding
        // depend on this instance.
        groupInfo = groups().get(chatId.toLong())
        groupPermissionManager = GroupPermissionChecker(groupInfo)
        // startWith emits the current member set first, so the menu state is checked once at once
        // and again on every later membership change.
        groupInfo.members
                .toValueObservable().startWith(groupInfo.members.get()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { groupMembers: HashSet<ProfileGroupItem> ->
                    val updatePermissionsEnabled = groupPermissionManager.hasPermission(GroupPermission.UPDATE_INFO)
                    // The menu is toggled and redrawn only when the UPDATE_INFO result differs
                    // from the current state, e.g. when a member is granted the permission the
                    // result changes from false to true and the menu is enabled.
                    if (updatePermissionsEnabled != hasOptionsMenu()) {
                        setHasOptionsMenu(updatePermissionsEnabled)
                        groupActivity.invalidateOptionsMenu()
                    }
                }
                .addTo(disposables)
    }

    /**
     * Compares the current creator id with the signed-in user's id.
     */
    protected fun isCreator() = groupInfo.creatorId.get() == myUid()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                getLayoutRes(),
                container,
                false)
    }

    /**
     * Assigned in bindHeader; reading it before then throws IllegalStateException.
     */
    protected var avatarView: AvatarView by Delegates.notNull()
    private var style: Style = DialogSDK.get().style

    protected fun isMember(): Boolean = groupInfo.isMember.get()

    /**
     * True when the group currently has a share link value at all, regardless of membership.
     */
    protected fun hasInviteLink() = groupInfo.shareLink.get() != null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The main info is bound before the header; both must run before onViewReady so that
        // subclasses see a fully bound view.
        bindMainInfo(view)
        bindHeader(view)
        val addMemberContainer = view.findViewById<LinearLayout>(R.id.members_add_container)
        // Only members get the add-member action; it passes chatId under the "GROUP_ID" extra, and
        // for non-members the row is removed from layout.
        if (isMember()) {
            addMemberContainer.setOnClickListener {_ ->
                startActivity(
                        Intent(getActivity(), AddMemberActivity::class.java)
                                .putExtra("GROUP_ID", chatId)
                )
            }
        } else {
            addMemberContainer.visibility = View.GONE
        }
        onViewReady(view)
        // The app bar and list are looked up in the activity, not in this fragment's view:
        // groupList is tried first and membersList second, and when neither exists the app bar
        // keeps its existing behaviour.
        val appbarLayout = requireActivity().findViewById<AppBarLayout>(R.id.appBarLayout)
        var recyclerView = requireActivity().findViewById<RecyclerView>(R.id.groupList)
        if (recyclerView == null) {
            recyclerView = requireActivity().findViewById(R.id.membersList)
        }
        if (recyclerView != null) {
            // The cast assumes the app bar is a direct child of a CoordinatorLayout.
            val params = appbarLayout.layoutParams as CoordinatorLayout.LayoutParams
            params.behavior = AppBarLayoutNotEmptyScrollBehavior(appbarLayout, recyclerView)
        }
        // The footer and the options menu are set up only for members or when a share link exists,
        // matching the visibility rule in bindMainInfo.
        if (isMember() || hasInviteLink()) {
            setHasOptionsMenu(true)
            bindFooter(view)
        }
    }

    /**
     * Hides the whole info block for users who are neither members nor have a share link;
     * otherwise the individual rows are bound.
     */
    protected open fun bindMainInfo(view: View) {
        val mainContainer = view.findViewById<LinearLayout>(R.id.main_info_container)
        if (!isMember() && !hasInviteLink()) {
            mainContainer.visibility = View.GONE
        } else {
            mainContainer.visibility = View.VISIBLE
            bindInfoRows(view)
        }
    }

    /**
     * Chooses the label of the favourite row: the remove text when the peer is a favourite, the
     * add text otherwise.
     */
    fun TextView.setFavouriteTitle(isFavourite: Boolean) {
        setText(if (isFavourite) R.string.profile_favourite_remove else R.string.profile_favourite_add)
    }

    /**
     * Asks for confirmation with the word for channel or group and the group name. On success the
     * host activity is finished, and on error the exception message is shown as a toast.
     */
    private fun showLeaveGroupDialog() {
        val groupHuman = if (groupInfo.type == GroupType.CHANNEL)
            getString(R.string.dialog_channel)
        else getString(R.string.dialog_group)
        AlertDialog.Builder(groupActivity)
                .setMessage(getString(R.string.alert_leave_group_message, groupHuman, groupInfo.name.get()))
                .setPositiveButton(R.string.alert_leave_group_yes) { dialog, which ->
                    execute(messenger().leaveGroup(chatId),
                            R.string.progress_common,
                            object : ResultCallback<Group> {
                                override fun onError(e: Exception) {
                                    Toast.makeText(groupActivity, e.message, Toast.LENGTH_SHORT).show()
                                }

                                override fun onResult(d: Group?) {
                                    groupActivity.finish()
                                }
                            })
                }
                .setNegativeButton(R.string.dialog_cancel, null)
                .show()
                .setCanceledOnTouchOutside(true)
    }


    /**
     * The edit title, photo and about items are visible only with UPDATE_INFO; the leave item is
     * always shown, titled for a channel or a group.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.group_info, menu)
        val updatePermissionsEnabled = groupPermissionManager.hasPermission(GroupPermission.UPDATE_INFO)
        menu.findItem(R.id.editTitle)?.setVisible(updatePermissionsEnabled)
        menu.findItem(R.id.changePhoto)?.setVisible(updatePermissionsEnabled)
        menu.findItem(R.id.changeAbout)?.setVisible(updatePermissionsEnabled)
        val leaveItem = menu.findItem(R.id.leave)
        leaveItem?.setVisible(true)
        leaveItem.setTitle(getString(
                if (groupInfo.type == GroupType.CHANNEL)
                    R.string.channel_menu_leave
                else
                    R.string.group_menu_leave
        ))
    }

    /**
     * Routes the selected item to its screen or dialog; the base class result is returned even
     * after an item was handled here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.getItemId()
        if (itemId == R.id.editTitle) {
            if (groupInfo.type == GroupType.CHANNEL) {
                startActivity(EditGroupActivity.editTitle(chatId, groupActivity))
            } else {
                startActivity(EditGroupActivity.editTitle(chatId, groupActivity))
            }
        } else if (itemId == R.id.changePhoto) {
            changeAvatar()
        } else if (itemId == R.id.changeAbout) {
            startActivity(EditGroupActivity.editAbout(chatId, groupActivity))
        } else if (itemId == R.id.leave) {
            showLeaveGroupDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Binds the header views that live in the activity's top container, not in this fragment's
     * layout.
     */
    open fun bindHeader(view: View) {
        val topContainerView = requireActivity().findViewById<View>(R.id.top_container)

        avatarView = topContainerView.findViewById<View>(R.id.avatar) as AvatarView
        // Channels get a smaller avatar: 96/1.5 = 64 dp with text size 32, against 96 dp and 48
        // for groups.
        if (groupInfo.type == GroupType.CHANNEL) {
            avatarView.init(DisplayUtils.dpToPx(96f / 1.5f), 48f / 1.5f)
        } else {
            avatarView.init(DisplayUtils.dpToPx(96f), 48f)
        }
        avatarView.bind(groupInfo)

        // changeAvatar decides whether anything opens, so tapping is harmless for users without an
        // avatar to view or permission.
        avatarView.setOnClickListener {
            changeAvatar()
        }
        bindText(topContainerView.findViewById(R.id.title) as TextView, groupInfo.name)
        val createdByLabel = topContainerView.findViewById<TextView>(R.id.created_by)
        // startWith emits the current creator id first when it is non-null, so the label is filled
        // right away. The handler re-reads creatorId instead of using the emitted value.
        groupInfo.creatorId
                .toValueObservable().startWith(listOfNotNull(groupInfo.creatorId.get()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (isCreator()) {
                        createdByLabel.setText(R.string.group_created_by_you)
                    } else {
                        // The creator's name is bound as an observer, and each name update is
                        // posted onto the label's thread.
                        val creator = users().get(groupInfo.creatorId.get().toLong())
                        bind(creator.name, Observer<String> { res, sub ->
                            createdByLabel.post { createdByLabel.setText(getString(R.string.group_created_by, res)) }
                        })
                    }
                }
                .addTo(disposables)
    }

    /**
     * Adds footer rows below the member list through listAdapter; it needs membersAdapter to be
     * set for the show-more row.
     */
    open fun bindFooter(view: View) {
        val context = getContext()
        // The "show more" button is offered to members of a group and to the creator of a channel
        if ((isMember() && groupInfo.type == GroupType.GROUP) ||
                (isCreator() && groupInfo.type == GroupType.CHANNEL)) {
            val adapter = membersAdapter
            if (adapter != null) {
                // The show-more row appears only above five members: 6 members adds it, 5 does
                // not. Clicking it expands the members adapter and removes the row, so it works
                // once.
                if (groupInfo.membersCount.get() > 5) {
                    val showMoreButton = View.inflate(context, R.layout.show_more_button, null)
                    val showMoreButtonLable = showMoreButton.findViewById<TextView>(R.id.show_more)
                    showMoreButtonLable.setVisibility(View.VISIBLE)
                    showMoreButtonLable.setText(getString(R.string.profile_list_show_more))
                    showMoreButton.setOnClickListener {
                        adapter.setExpanded(true)
                        listAdapter?.removeBottomView(showMoreButton)
                    }
                    listAdapter?.addBottomView(showMoreButton)
                }
            }
        }
        // Only members get the leave row in the list, whereas the leave menu item is always
        // visible.
        if (isMember()) {
            addLeaveButton(view)
        }
    }

    /**
     * Inflates the leave row, labels it for a channel or a group, and adds it to the list footer,
     * where it opens the same confirmation as the menu.
     */
    private fun addLeaveButton(view: View) {
        val leaveView = View.inflate(view.getContext(), R.layout.leave_button, null)
        val leaveButton = leaveView.findViewById<TextView>(R.id.leave)
        leaveButton.visibility = View.VISIBLE
        leaveButton.text = getString(
                if (groupInfo.type == GroupType.CHANNEL)
                    R.string.channel_menu_leave
                else
                    R.string.group_menu_leave)
        leaveButton.setOnClickListener { showLeaveGroupDialog() }
        listAdapter?.addBottomView(leaveView)
    }

    open fun bindInfoRows(view: View) {
        val aboutInfoContainer = view.findViewById<LinearLayout>(R.id.about_info)
        // The about observer posts onto the view. A null or empty text hides the about block, and
        // any other text is shown with spans built by MessageTextHelper.
        bind(groupInfo.about, Observer<String> { about, sub -> view.post {
            if (about != null && about.length > 0) {
                val aboutText = view.findViewById<TextView>(R.id.about)
                aboutText.setText(MessageTextHelper.buildSpannable(about, view.context))
                aboutInfoContainer.visibility = View.VISIBLE
            } else {
                aboutInfoContainer.visibility = View.GONE
            }
        } })

        val notificationsContainer = view.findViewById<LinearLayout>(R.id.notifications_container)
        // Hidden for users who see the group only through a share link. Otherwise the switch
        // starts from the current setting, and every toggle writes the new value for this peer.
        if (hasInviteLink() && !isMember()) {
            notificationsContainer.visibility = View.GONE
        } else {
            notificationsContainer.visibility = View.VISIBLE
            val notificationSwitch = view.findViewById<SwitchCompat>(R.id.notifications_switcher)
            notificationSwitch.setChecked(messenger().isNotificationsEnabled(getPeer()))
            notificationSwitch.setOnCheckedChangeListener { compoundButton: CompoundButton, value: Boolean -> messenger().changeNotificationsEnabled(getPeer(), value) }
        }

        val favouritesContainer = view.findViewById<LinearLayout>(R.id.favourites_container)
        // Favourites are offered only to members. The icon changes as soon as the row is clicked,
        // but the title changes only after the request succeeds; errors are ignored.
        if (isMember()) {
            favouritesContainer.visibility = View.VISIBLE
            val title = view.findViewById<TextView>(R.id.favourites_title)
            val icon = view.findViewById<ImageView>(R.id.favourites_icon)
            val favouriteSet = messenger().isFavourite(getPeer())
            title.setFavouriteTitle(favouriteSet)
            icon.setImageResource(if (!favouriteSet) R.drawable.ic_star else R.drawable.ic_star_fill)
            favouritesContainer.setOnClickListener {
                // The favourite state is queried again at click time rather than using
                // favouriteSet, so repeated clicks alternate correctly.
                if (messenger().isFavourite(getPeer())) {
                    icon.setImageResource(R.drawable.ic_star)
                    messenger().unfavourite(getPeer())
                            .then(object : ResultCallback<Void> {
                                override fun onResult(d: Void?) {
                                    title.setFavouriteTitle(false)
                                }

                                override fun onError(e: Exception) {

                                }
                            })
                } else {
                    icon.setImageResource(R.drawable.ic_star_fill)
                    messenger().favourite(getPeer())
                            .then(object : ResultCallback<Void> {
                                override fun onResult(d: Void?) {
                                    title.setFavouriteTitle(true)
                                }

                                override fun onError(e: Exception) {

                                }
                            })
                }
            }
        } else {
            favouritesContainer.visibility = View.GONE
        }

        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val linkContainer = view.findViewById<ViewSwitcher>(R.id.link_enabled_switcher)
        // The link request starts here, so the copy and share handlers below can run before
        // inviteLink is filled.
        loadInviteLink(chatId)
        val inviteLinkContainer = view.findViewById<RelativeLayout>(R.id.link_enabled)
        inviteLinkContainer.setOnClickListener {
            // Copies the current link as plain text. showNext then advances the ViewSwitcher to
            // its next child on each click.
            val clip = ClipData.newPlainText(null, inviteLink)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(getActivity(), getString(R.string.invite_link_copied), Toast.LENGTH_SHORT).show()
            linkContainer.showNext()
        }
        val shareButton = view.findViewById<ImageView>(R.id.share)
        // Shares the link through a chooser; the chooser starts only if some activity can handle
        // the plain-text send intent.
        shareButton.setOnClickListener {
            val sendIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_TEXT, inviteLink)
                type = "text/plain"
            }

            val shareIntent = Intent.createChooser(sendIntent, getString(R.string.invite_link_chooser_title))
            if (sendIntent.resolveActivity(groupActivity.packageManager) != null) {
                startActivity(shareIntent)
            }
        }

    }


    /**
     * Releases the members adapter and disposes every subscription from onCreate and bindHeader
     * together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        membersAdapter?.releaseResources()
        disposables.dispose()
    }

    /**
     * Opens the avatar viewer only when an avatar exists or the user is the creator: e.g. a
     * non-creator tapping a group with no avatar gets nothing. The "changes_allowed" extra carries
     * the UPDATE_INFO check.
     */
    fun changeAvatar() {
        val image = groupInfo.avatar.get()
        if (image != null || isCreator()) {
            startActivity(
                    ViewAvatarActivity.viewGroupAvatar(groupInfo.groupId, getActivity())
                            .putExtra(
                                    "changes_allowed",
                                    groupPermissionManager.hasPermission(GroupPermission.UPDATE_INFO)
                            )
            )
        }
    }

    /**
     * requestInviteLink may return null, in which case nothing is requested and inviteLink stays
     * as it was. A failure shows a toast, and a result is stored for the copy and share handlers.
     */
    private fun loadInviteLink(groupId: Int) {
        val link = messenger().requestInviteLink(groupId)
        if (link != null) {
            link.then(object : ResultCallback<String> {
                        override fun onError(e: Exception) {
                            Toast.makeText(getActivity(), getString(R.string.invite_link_error_get_link), Toast.LENGTH_SHORT).show()
                        }

                        override fun onResult(result: String) {
                            inviteLink = result
                        }
                    })
        }
    }

    /**
     * Tapping your own row does nothing; for other members a list dialog is built from the user's
     * permissions.
     */
    fun showMemberMenu(groupMember: ProfileGroupItem) {
        if (groupMember.uid == myUid()) {
            return
        }

        val contact = users().get(groupMember.uid.toLong())
        // The dialog is built only when the member's user record is found.
        if (contact != null) {
            val name = contact.name.get()
            var permissionsOffered = false
            AlertDialog.Builder(groupActivity)
                    .setItems(ArrayList<CharSequence>().apply {
                        add(getString(R.string.group_context_message, name))
                        add(getString(R.string.group_context_view, name))
                        // The creator can never be given permissions or be removed through this
                        // menu, whatever the current user's permissions.
                        fun canManageMember(): Boolean {
                            val permissionAvailable = groupPermissionManager.hasPermission(GroupPermission.SET_PERMISSIONS)
                            val userIsCreator = groupMember.uid == groupInfo.creatorId.get()
                            return permissionAvailable && !userIsCreator
                        }

                        // Items are always message (0) and view profile (1), then optionally set
                        // permissions and then remove; permissionsOffered records whether the
                        // permissions item exists.
                        if (canManageMember()) {
                            add(getString(R.string.group_context_set_permissions, name))
                            permissionsOffered = true
                        }

                        fun canKickMember(): Boolean {
                            val permissionAvailable = groupPermissionManager.hasPermission(GroupPermission.KICK)
                            val userIsCreator = groupMember.uid == groupInfo.creatorId.get()
                            return permissionAvailable && !userIsCreator
                        }

                        if (canKickMember()) {
                            add(getString(R.string.group_context_remove, name))
                        }
                    }.toTypedArray(), { _, index ->
                        when (if (index == 2 && !permissionsOffered) 3 else index) {
                            0 -> startActivity(ConversationIntents.createIntent(Peer.user(contact.id), true, groupActivity))
                            1 -> DialogSDK.get().openProfile(groupActivity, contact.id)
                            2 -> {
                                // Opens the permissions dialog as a child fragment of this
                                // fragment.
                                GroupPermissionsDialog.newInstance(
                                        groupMember.uid.toLong(),
                                        groupMember.uid + 1,
                                        chatId.toLong()
                                ).show(childFragmentManager, "SetGroupPermissionsDialogTag")
                            }
                            3 -> {
                                // Removal asks for confirmation first; success needs no UI update
                                // here, and a failure shows the unable-to-kick toast.
                                AlertDialog.Builder(groupActivity)
                                        .setMessage(getString(R.string.alert_group_remove_text, contact.name.get()!!, groupInfo.name.get()))
                                        .setPositiveButton(R.string.alert_group_remove_yes) { _, _ ->
                                            execute(
                                                    messenger().kickMember(
                                                            chatId,
                                                            contact.id),
                                                    R.string.progress_common,
                                                    object : ResultCallback<Group> {
                                                        override fun onResult(d: Group?) {

                                                        }

                                                        override fun onError(e: Exception) {
                                                            Toast.makeText(groupActivity, R.string.toast_unable_kick, Toast.LENGTH_SHORT).show()
                                                        }
                                                    })
                                        }
                                        .setNegativeButton(R.string.dialog_cancel, null)
                                        .show()
                                        .setCanceledOnTouchOutside(true)
                            }
                        }
                    }).show().setCanceledOnTouchOutside(true)
        }
    }
}
