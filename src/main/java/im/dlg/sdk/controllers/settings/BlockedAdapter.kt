/*
 * Lists the blocked users handed in, one row per User. Each row shows the avatar and name of the
 * user model looked up by that user's id, and its unblock button passes that model to the
 * listener.
 */
package im.dlg.sdk.controllers.settings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import im.dlg.core.entity.User
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.R
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.avatar.AvatarView

/**
 * Blocked users, each with an unblock button that tells the listener.
 */
class BlockedAdapter(private var users: List<User>, private val listener: Listener)
    : RecyclerView.Adapter<BlockedAdapter.Holder>() {

    interface Listener {
        fun onUnblock(user: ContactRecord)
    }

    /**
     * Keeps the given list reference as it is and redraws every row.
     */
    fun setItems(items: List<User>) {
        users = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_blocked, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The name is read once at bind time and not observed, so a rename shows only after the
        // row is bound again; the click listener is set again on each bind, so a recycled row
        // reports its current user.
        val user = Messengers.users().get(users[position].id)
        holder.avatar.init(0, 18f)
        holder.avatar.bind(user)
        holder.name.text = user.name.get()
        holder.unblock.setOnClickListener { listener.onUnblock(user) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: AvatarView = view.findViewById(R.id.avatar)
        val name: TextView = view.findViewById(R.id.name)
        val unblock: Button = view.findViewById(R.id.unblock)
    }
}
