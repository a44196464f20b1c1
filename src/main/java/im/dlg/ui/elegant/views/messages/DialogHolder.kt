/*
 * Fills a chat-list row from a Dialog and passes clicks and long clicks to the ItemListener. bind
 * sets every field; updateState changes only the activated mark for a partial bind; unbind removes
 * both listeners.
 */
package im.dlg.ui.elegant.views.messages

import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import im.dlg.core.entity.Dialog
import im.dlg.sdk.R
import im.dlg.sdk.controllers.search.SearchMatcher
import im.dlg.sdk.view.adapters.ItemListener

/**
 * A chat row of the searchable chat list (DialogSearchFragment), on the chat-list row layout:
 * title, last message, its time and, outside search, the unread count.
 */
class DialogHolder(itemView: View, private val listener: ItemListener<Dialog>,
                   private val adapter: RecyclerView.Adapter<*>) : RecyclerView.ViewHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.dialog_title)
    private val text: TextView = itemView.findViewById(R.id.dialog_text)
    private val time: TextView = itemView.findViewById(R.id.dialog_time)
    private val counter: TextView = itemView.findViewById(R.id.dialog_counter)

    fun bind(dialog: Dialog, showCounter: Boolean, searching: Boolean, stateIndex: Int) {
        itemView.setOnClickListener { listener.onItemClick(dialog) }
        itemView.setOnLongClickListener { listener.onItemLongClick(dialog) }
        // When dialogTitle is null or empty, the primary name found by SearchMatcher for the peer
        // is used.
        title.text = dialog.dialogTitle?.takeIf { it.isNotEmpty() } ?: SearchMatcher.getPeerTitle(SearchMatcher.TypeCredential.PrimaryNameCredential, dialog.peer.peerType, dialog.peer.peerId.toLong())
        text.text = dialog.text
        // A date of zero or less shows no time; otherwise formatSameDayTime shows the time for
        // today and the date for other days.
        time.text = if (dialog.date > 0) DateUtils.formatSameDayTime(dialog.date, System.currentTimeMillis(),
                java.text.DateFormat.SHORT, java.text.DateFormat.SHORT) else ""
        counter.text = dialog.unreadCount.toString()
        // The counter shows only when the caller allows it and the unread count is above zero.
        counter.visibility = if (showCounter && dialog.unreadCount > 0) View.VISIBLE else View.GONE
        // The row is marked only during search, when the given state index equals this row's
        // adapter position.
        itemView.isActivated = searching && stateIndex == adapterPosition
    }

    /** A change that only marks the row (the payload of a partial bind). */
    fun updateState(marked: Boolean?) {
        itemView.isActivated = marked == true
    }

    fun unbind() {
        itemView.setOnClickListener(null)
        itemView.setOnLongClickListener(null)
    }
}
