/*
 * Supplies call rows to a RecyclerView from a list of call view models that can be replaced. Each
 * row is built with the shared lifecycle owner, click listener and selection flag, and binding
 * passes the item along with whether it is the last row.
 */
package im.dlg.ui.elegant.views.fragments.calls

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.FrameLayout
import im.dlg.sdk.controllers.callList.CallItemViewModel
import im.dlg.sdk.view.adapters.ItemListener

class CallListAdapter(private val context: Context, private val lifecycleOwner: LifecycleOwner, private val clickListener: ItemListener<CallItemViewModel>, private val showSelection: Boolean) : RecyclerView.Adapter<CallItemView>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CallItemView {
        return CallItemView(lifecycleOwner, context, FrameLayout(context), clickListener, showSelection)
    }

    override fun onBindViewHolder(holder: CallItemView, position: Int) {
        val items = items
        if (items != null) {
            // The second argument is true only for the final row; with 3 items it is true at
            // position 2, since 3 == 2 + 1.
            holder.setSelectedState(items[position], items.size == position + 1)
        }
    }

    override fun getItemCount(): Int {
        // With no list set yet, the adapter reports zero rows, so no binding happens.
        return if (items != null) items!!.size else 0
    }

    private var items: MutableList<CallItemViewModel>? = null

    fun getItems(): List<CallItemViewModel>? {
        return items
    }

    /**
     * The caller's list is stored by reference, not copied, and every row is rebound. Later
     * changes to that list show up only after another notify call.
     */
    fun setItems(items: MutableList<CallItemViewModel>) {
        this.items = items
        notifyDataSetChanged()
    }
}
