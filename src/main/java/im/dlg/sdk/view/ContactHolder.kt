/*
 * RecyclerView row holder that renders one contact: its avatar, its name (highlighted against a
 * search query when one is given), an optional fast-title label and, in selectable lists, a
 * checkbox. The child views are looked up once, at construction. bind is called for each item and
 * replaces both click handlers, so a recycled holder forwards clicks for the contact it currently
 * shows.
 */
package im.dlg.sdk.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import im.dlg.core.entity.ContactEntry
import im.dlg.core.entity.Peer
import im.dlg.core.viewmodel.PeerItem
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.R
import im.dlg.sdk.util.FontProvider
import im.dlg.sdk.view.adapters.ItemListener

class ContactHolder(itemView: View, private val selectable: Boolean) : RecyclerView.ViewHolder(itemView) {

    private var avatar: AvatarView = itemView.findViewById(R.id.avatar)
    private var title: TextView = itemView.findViewById(R.id.title)
    private var fastTitle: TextView = itemView.findViewById(R.id.fast_title)
    private var checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
    private var contentView: View = itemView.findViewById(R.id.view)

    init {
        // Checkbox visibility is fixed for the holder's lifetime; bind only updates the checked
        // state, and only when selectable.
        this.checkBox.visibility = if (selectable) View.VISIBLE else View.GONE
        this.fastTitle.typeface = FontProvider.typeface()
        this.title.typeface = FontProvider.typeface()
    }

    fun bind(contact: ContactEntry, showFastTitle: Boolean, fastTitleText: String?, query: String, isChecked: Boolean, hideFastTitle: Boolean, clickListener: ItemListener<ContactEntry>) {
        this.itemView.setOnClickListener(ContactClickListener(clickListener, contact))

        this.itemView.setOnLongClickListener(ContactLongClickListener(clickListener, contact))
        // hideFastTitle takes priority over showFastTitle. A shown label with null text becomes
        // INVISIBLE, which keeps its space, whereas GONE collapses it.
        if (hideFastTitle) {
            fastTitle.visibility = View.GONE
        } else if (showFastTitle) {
            if (fastTitleText == null) {
                fastTitle.visibility = View.INVISIBLE
            } else {
                fastTitle.visibility = View.VISIBLE
                fastTitle.text = fastTitleText
            }
        } else {
            fastTitle.visibility = View.GONE
        }

        // Name and avatar are read from the user store by uid; an unknown user yields null for
        // both.
        this.avatar.bindPeer(PeerItem(Peer.user(contact.uid), Messengers.users().get(contact.uid)?.name?.get(), Messengers.users().get(contact.uid)?.avatar?.get()))
        if (query.isNotEmpty()) {
            // Highlighting applies only to a non-empty query; the name passed in may be null for
            // an unknown user.
            title.text = TextHighlighter.highlight(Messengers.users().get(contact.uid)?.name?.get(), query, -0xfd8843)
        } else {
            title.text = Messengers.users().get(contact.uid)?.name?.get()
        }
        if (selectable) checkBox.isChecked = isChecked
    }


}
