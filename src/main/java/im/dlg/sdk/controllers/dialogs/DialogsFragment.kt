/*
 * Gives the base chat list its concrete rows. The adapter inflates item_dialog_row for every
 * position and binds each Dialog through DialogRow. A row keeps nothing but its views, and every
 * bind sets new click listeners that report the dialog just bound to the fragment's
 * clickedListener, so a recycled row never reports the dialog it showed before.
 */
package im.dlg.sdk.controllers.dialogs

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.dlg.core.entity.Dialog
import im.dlg.runtime.android.view.BindedListAdapter
import im.dlg.runtime.generic.mvvm.BindedDisplayList
import im.dlg.sdk.R
import im.dlg.sdk.view.adapters.ItemListener

/**
 * The SDK's chat list (DialogsActivity): each chat with its title, last message, its time and the
 * unread count.
 */
class DialogsFragment : BaseDialogsFragment<DialogsFragment.DialogRow>() {

    override fun onCreateAdapter(displayList: BindedDisplayList<Dialog>, activity: Activity?): BindedListAdapter<Dialog, DialogRow> {
        return object : BindedListAdapter<Dialog, DialogRow>(displayList) {
            /**
             * Every view type gets the same row layout.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DialogRow =
                    DialogRow(LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_row, parent, false), clickedListener)

            override fun onBindViewHolder(holder: DialogRow, index: Int, item: Dialog) {
                holder.bind(item)
            }
        }
    }

    class DialogRow(itemView: View, private val listener: ItemListener<Dialog>) : RecyclerView.ViewHolder(itemView) {

        private val title: TextView = itemView.findViewById(R.id.dialog_title)
        private val text: TextView = itemView.findViewById(R.id.dialog_text)
        private val time: TextView = itemView.findViewById(R.id.dialog_time)
        private val counter: TextView = itemView.findViewById(R.id.dialog_counter)

        fun bind(dialog: Dialog) {
            itemView.setOnClickListener { listener.onItemClick(dialog) }
            itemView.setOnLongClickListener { listener.onItemLongClick(dialog) }
            title.text = dialog.dialogTitle
            text.text = dialog.text
            // A date of 0 or less leaves the time blank. Otherwise formatSameDayTime shows the
            // short time when the date falls on the current day, and the short date when it does
            // not.
            time.text = if (dialog.date > 0) DateUtils.formatSameDayTime(dialog.date, System.currentTimeMillis(),
                    java.text.DateFormat.SHORT, java.text.DateFormat.SHORT) else ""
            counter.text = dialog.unreadCount.toString()
            // The count is written on every bind but shown only above zero, so a recycled row with
            // 0 unread hides the counter it showed before.
            counter.visibility = if (dialog.unreadCount > 0) View.VISIBLE else View.GONE
        }
    }
}
