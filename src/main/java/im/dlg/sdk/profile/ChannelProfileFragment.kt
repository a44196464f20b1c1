/*
 * Channel variant of the profile screen: it shows a member-count line and a members list, and
 * hides the creator line. setupViews first subscribes the count text to the group's member count.
 * It then places a members adapter inside a footer wrapper and attaches that wrapper to the
 * RecyclerView.
 */
package im.dlg.sdk.profile

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import im.dlg.core.entity.ProfileGroupItem as GroupMember
import im.dlg.sdk.R
import im.dlg.sdk.core.toValueObservable
import im.dlg.sdk.view.adapters.WrapperAdapter
import im.dlg.sdk.view.adapters.ItemListener

class ChannelProfileFragment : ProfileFragment() {

    override fun layoutResId() = R.layout.fragment_profile_channel

    override fun setupViews(res: View) {
        val countText = res.findViewById<TextView>(R.id.members_count)
        val observer = this.groupInfo().membersCount
        // startWith emits the current count at once, so the text is correct before any change
        // arrives. A count of zero hides the line.
        val disposable = observer.toValueObservable().startWith(observer.get()).subscribe({ count ->
            countText.visibility = if (count == 0) View.GONE else View.VISIBLE
            countText.text = getString(R.string.channel_members_count, this.groupInfo().membersCount.get().toString())
        })
        // Kept with the fragment's other subscriptions so it can be disposed together with them.
        disposables().add(disposable)

        this.setupMembersList(res)
    }

    private fun setupMembersList(view: View) {
        val membersList = view.findViewById<RecyclerView>(R.id.membersList)
        this.setupMembersContainer(membersList)

        // Clicks open the member. Long clicks return false so they are not consumed.
        this.setMembersAdapter(GroupMembersAdapter(this.groupInfo(), object : ItemListener<GroupMember> {
            override fun onItemClick(item: GroupMember) {
                openMember(item)
            }

            override fun onItemLongClick(item: GroupMember): Boolean {
                return false
            }
        }))

        // The RecyclerView is given the wrapper rather than the members adapter, so the list and
        // its footer share one adapter.
        setFooterAdapter(WrapperAdapter(membersAdapter()!!))

        membersList.setHasFixedSize(true)
        membersList.adapter = this.footerAdapter()
        membersList.layoutManager = LinearLayoutManager(activity)
    }

    override fun onRootCreated(root: View) {
        super.onRootCreated(root)
        requireActivity().findViewById<TextView>(R.id.created_by).visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun newInstance(chatId: Int): ProfileFragment {
            val bundle = Bundle()
            // The chat id is stored in the arguments bundle under the key chat_id, so it survives
            // fragment re-creation.
            bundle.putInt("chat_id", chatId)
            val fragment = ChannelProfileFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
