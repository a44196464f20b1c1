/*
 * Shows a group's members in a RecyclerView, sorted by user id and refreshed from the group's
 * observable member set. The init block subscribes on the main thread and rebuilds the SortedList
 * on every change, and the list's callback forwards inserts and removals to this adapter. Each row
 * binds the user's presence, avatar, name and an admin flag. The list is capped at five rows until
 * setExpanded(true) is called. releaseResources must be called when the adapter is done, to drop
 * the subscription and the presence bindings.
 */
package im.dlg.sdk.profile

import android.support.v7.util.SortedList
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.util.SortedListAdapterCallback
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import im.dlg.core.entity.ProfileGroupItem as GroupMember
import im.dlg.core.entity.GroupPermission
import im.dlg.core.entity.GroupType
import im.dlg.core.viewmodel.GroupVM
import im.dlg.runtime.mvvm.ValueModel as MvvmValue
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.fragment.Binder
import im.dlg.sdk.core.toValueObservable
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.setVisibleIf
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.sdk.view.avatar.AvatarView

class GroupMembersAdapter(
        private val groupInfo: GroupVM,
        private val clickListener: ItemListener<GroupMember>
) : RecyclerView.Adapter<GroupMembersAdapter.MemberViewHolder>() {

    /**
     * Read by getItemCount; while false, the list is limited to five rows.
     */
    private var hasExpandedMembers: Boolean = false

    /**
     * Owns the presence bindings made in bind, so releaseResources can drop them together.
     */
    private val binder = Binder()

    // Members
    private val members: MvvmValue<HashSet<GroupMember>>
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // Sorted List
    private val sortedMembers: SortedList<GroupMember>

    init {
        this.members = groupInfo.members
        // Members are ordered by ascending id. A member counts as changed only when its
        // permissions differ, so changes to other fields don't redraw the row.
        this.sortedMembers = SortedList(GroupMember::class.java, object : SortedListAdapterCallback<GroupMember>(this) {
            override fun compare(o1: GroupMember, o2: GroupMember): Int {
                return o1.id.compareTo(o2.id)
            }

            override fun areItemsTheSame(item1: GroupMember, item2: GroupMember): Boolean {
                return item1.id == item2.id
            }

            override fun areContentsTheSame(oldItem: GroupMember, newItem: GroupMember): Boolean {
                return (oldItem.id == newItem.id
                        && oldItem.permissions == newItem.permissions)
            }
        })

        // startWith delivers the current set first, so the list is filled as soon as the
        // subscription starts. Updates are moved to the main thread because they change adapter
        // state.
        val disposable = members.toValueObservable().startWith(members.get()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ groupMembers ->
            sortedMembers.beginBatchedUpdates()
            sortedMembers.clear()

            if (groupInfo.groupType == GroupType.CHANNEL) {
                // In a channel only the current user is listed, if present
                var adminMember = groupMembers!!.firstOrNull { member -> member.id == Messengers.currentUserId() }
                if (adminMember != null) {
                    sortedMembers.addAll(listOf(adminMember!!))
                } else {
                    // If the current user is not among them, every channel member is listed.
                    sortedMembers.addAll(groupMembers!!)
                }
            } else {
                sortedMembers.addAll(groupMembers!!)
            }
            sortedMembers.endBatchedUpdates()
        })
        disposables.add(disposable)
    }

    fun setExpanded(isExpanded: Boolean) {
        this.hasExpandedMembers = isExpanded
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_group_member, parent, false)!!
        return MemberViewHolder(view)
    }

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val member = sortedMembers.get(position)
        holder.bind(member)
    }

    /**
     * Uses the member's user id as the row id.
     */
    override fun getItemId(position: Int): Long {
        val member = sortedMembers.get(position)
        return member.id.toLong()
    }

    override fun onViewRecycled(holder: MemberViewHolder) {
        holder.unbind()
    }

    // Collapsed list shows at most five members
    override fun getItemCount(): Int = if (hasExpandedMembers) sortedMembers.size() else if (sortedMembers.size() <= 5) sortedMembers.size() else 5

    /**
     * Stops the binder's presence bindings and the member subscription. After this call, the list
     * no longer follows membership changes.
     */
    internal fun releaseResources() {
        this.binder.unbindAll()
        this.disposables.clear()
    }

    // Members Holder

    inner class MemberViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        // Views
        private val nameView: TextView = rootView.findViewById(R.id.name)
        private val adminFlagView: TextView = rootView.findViewById(R.id.admin_flag)
        private val avatarView: AvatarView = rootView.findViewById(R.id.avatar)
        private val onlineView: TextView
        private val rootLayout:LinearLayout
        private var presenceBinding: im.dlg.sdk.controllers.fragment.binding.PresenceBinding? = null

        init {
            this.onlineView = rootView.findViewById(R.id.online)
            this.rootLayout = rootView.findViewById(R.id.rootLay)
            avatarView.init(DisplayUtils.dpToPx(42f), 24f)
        }

        fun bind(memberData: GroupMember) {
            val contact = Messengers.users().get(memberData.id)
            Messengers.users().loadUser(memberData.id)
            // Presence is bound through the adapter's binder, and the binding is kept so unbind
            // can release it when the row is recycled.
            presenceBinding = binder.bind(contact.presence, PresenceText(onlineView))
            avatarView.bind(contact)
            nameView.text = contact.name.get()

            itemView.setOnClickListener { clickListener.onItemClick(memberData) }

            // Flag the creator, and in groups also members with rights beyond sending and inviting
            adminFlagView.setVisibleIf {
                when (groupInfo.groupType) {
                    GroupType.CHANNEL -> {
                        groupInfo.creatorId.get() == memberData.id
                    }
                    GroupType.GROUP -> {
                        val permissions = listOf(GroupPermission.SEND_MESSAGE, GroupPermission.INVITE)
                        if (groupInfo.creatorId.get() == memberData.id) {
                            true
                        } else {
                            // Example: a member with only SEND_MESSAGE and INVITE keeps the flag
                            // hidden, while any other permission shows it. Other group types never
                            // show the flag.
                            memberData.permissions.any { !permissions.contains(it) }
                        }
                    }
                    else -> {
                        false
                    }
                }
            }
        }

        fun unbind() {
            // Called from onViewRecycled, so a reused row drops the previous user's avatar and
            // presence.
            avatarView.reset()

            if (presenceBinding != null) {
                presenceBinding?.unbind()
            }
        }
    }
}
