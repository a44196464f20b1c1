/*
 * A RecyclerView adapter over a list of ContactRecord that setItems replaces as a whole and then
 * redraws. Picks are kept by user id in selected, separately from the list. Because of that, a
 * pick survives setItems, so a user hidden by a filter stays picked and shows checked again when
 * it reappears. toggle flips one id and redraws all rows. Clicks and long clicks go straight to
 * the listener.
 */
package im.dlg.sdk.controllers.contacts

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.sdk.R
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.sdk.view.avatar.AvatarView

/**
 * Rows of users (avatar, name, nickname); with selectable, a check box shows which are picked.
 * The contacts screen and the member pickers use it.
 */
class UsersAdapter(private val selectable: Boolean, private val listener: ItemListener<ContactRecord>)
    : RecyclerView.Adapter<UsersAdapter.Holder>() {

    private var users: List<ContactRecord> = emptyList()
    /**
     * Public and mutable. It holds ids rather than records, so a pick still matches when the same
     * user comes back as a new record object.
     */
    val selected = LinkedHashSet<Int>()

    fun setItems(items: List<ContactRecord>) {
        users = items
        notifyDataSetChanged()
    }

    /** Picks or unpicks the user; returns whether the user is now picked. */
    fun toggle(user: ContactRecord): Boolean {
        // remove returning true means the id was picked and is now dropped, so the result is
        // false; otherwise add returns true. For example, id 7 absent gives true, and toggling 7
        // again gives false.
        val picked = if (selected.remove(user.id)) false else selected.add(user.id)
        notifyDataSetChanged()
        return picked
    }

    override fun getItemCount(): Int = users.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_person, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users[position]
        holder.avatar.init(0, 18f)
        holder.avatar.bind(user)
        holder.name.text = user.name.get()
        // A nick "ann" shows as "@ann"; no nick sets an empty string, which clears text left over
        // from a recycled row.
        holder.nick.text = user.nick.get()?.let { "@$it" } ?: ""
        holder.check.visibility = if (selectable) View.VISIBLE else View.GONE
        // Set on every bind because holders are reused across positions.
        holder.check.isChecked = selected.contains(user.id)
        holder.itemView.setOnClickListener { listener.onItemClick(user) }
        holder.itemView.setOnLongClickListener { listener.onItemLongClick(user) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val avatar: AvatarView = view.findViewById(R.id.avatar)
        val name: TextView = view.findViewById(R.id.name)
        val nick: TextView = view.findViewById(R.id.online)
        val check: CheckBox = view.findViewById(R.id.checkbox)
    }
}
