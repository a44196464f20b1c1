/*
 * Shows a group chat's profile: the member list, a header line with the member count and online
 * count, and message and call buttons in the host activity's top bar. onViewReady builds the list
 * from a members adapter wrapped in a WrapperAdapter. It also subscribes to a combined presence
 * and member-count stream, and the subscription goes into the base class's disposables. bindHeader
 * first lets the base class bind the header, then tints and wires the two buttons. Tapping any
 * member except the current user opens the member menu.
 */
package im.dlg.sdk.profile

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import im.dlg.core.entity.Peer
import im.dlg.core.entity.ProfileGroupItem
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.core.toValueObservable
import im.dlg.sdk.util.DrawableUtils
import im.dlg.sdk.core.modules.calls.callModule
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.sdk.view.adapters.WrapperAdapter
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_profile_group.*
import kotlin.properties.Delegates

class GroupChatProfileFragment : GroupProfileFragment() {

    companion object {

        @JvmStatic
        fun create(chatId: Int): GroupProfileFragment {
            // The id goes into the arguments bundle under "chat_id", so Android restores it when
            // it recreates the fragment.
            val args = android.os.Bundle()
            args.putInt("chat_id", chatId)

            val res = GroupChatProfileFragment()
            res.arguments = args
            return res
        }
    }

    /**
     * The notNull delegate throws IllegalStateException if the field is read before onViewReady
     * assigns it.
     */
    private var recyclerView: RecyclerView by Delegates.notNull()

    override fun getLayoutRes(): Int = R.layout.fragment_profile_group

    override fun onViewReady(res: View) {
        recyclerView = groupList
        setMembersAdapter(GroupMembersAdapter(groupInfo, object : ItemListener<ProfileGroupItem> {

            override fun onItemClick(item: ProfileGroupItem) {
                // Tapping your own row does nothing, so no member menu opens for yourself.
                if (item.id == Messengers.myUid()) {
                    return
                }

                showMemberMenu(item)
            }

            override fun onItemLongClick(item: ProfileGroupItem): Boolean {
                return false
            }
        }))
        // The !! relies on setMembersAdapter having stored the adapter on the line above; the
        // wrapper is the adapter the RecyclerView actually shows.
        setListAdapter(WrapperAdapter(membersAdapter!!))

        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = listAdapter

        val layoutManager = LinearLayoutManager(groupActivity)
        recyclerView.layoutManager = layoutManager

        val memberCount = members_count

        // combineLatest emits only after both sources have emitted, and startWith seeds each
        // source with its current value, so the header fills in at once. Each emission is a pair
        // of (presence, member count).
        val subscribe = Observables.combineLatest(
            groupInfo.presence.toValueObservable().startWith(groupInfo.presence.get()), groupInfo.membersCount.toValueObservable().startWith(groupInfo.membersCount.get()))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(Consumer { res ->
                // Shown again once members come (after a zero count hid them).
                memberCount.visibility = View.VISIBLE
                recyclerView.visibility = View.VISIBLE
                // Example: count 0 hides the header and the list; presence 0 with 12 members shows
                // the plain members text with "12"; presence 3 with 12 members uses both numbers.
                if (res.second == 0) {
                    memberCount.visibility = View.GONE
                    recyclerView.visibility = View.GONE
                } else if (res.first == 0) {
                    memberCount.text = getString(R.string.group_members, res.second.toString())
                } else {
                    memberCount.text = getString(R.string.group_members_count, res.first.toString(), res.second.toString())
                }
            })

        // Adding the subscription to disposables lets the base class dispose of it, so these views
        // stop receiving updates after that.
        subscribe.addTo(disposables)

    }

    override fun bindHeader(root: View) {
        super.bindHeader(root)

        val buttons = groupActivity.findViewById(R.id.top_buttons) as LinearLayout
        buttons.visibility = View.VISIBLE

        val messageBtn = buttons.findViewById(R.id.message_btn) as TextView
        // Index 0 is the left compound drawable; it is tinted with the SDK main colour and set
        // back in the same left slot.
        val drawable = DrawableUtils.tint(messageBtn.compoundDrawables[0], DialogSDK.get().style.mainColor)
        messageBtn.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        messageBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = ConversationIntents.groupIntent(chatId, true, groupActivity)
                startActivity(intent)
            }
        })

        val callBtn = buttons.findViewById(R.id.call_btn) as Button
        val callDrawable = DrawableUtils.tint(callBtn.compoundDrawables[0], DialogSDK.get().style.mainColor)
        callBtn.setCompoundDrawablesWithIntrinsicBounds(callDrawable, null, null, null)

        // Disabling call buttons when call is not available
        if (!DialogSDK.get().storage.callsEnabled || !DialogSDK.get().storage.canCallGroup(groupInfo)) {
            callBtn.alpha = 0.5f
            // In this case no click listener is set, so the dimmed button does nothing when
            // tapped.
            callBtn.isEnabled = false
        } else {
            callBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The call is placed to the group peer built from groupInfo.id.
                    Messengers.messenger().callModule
                        .getCallPresenter(Peer.group(groupInfo.id))
                        .perform(groupActivity)
                }
            })
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
