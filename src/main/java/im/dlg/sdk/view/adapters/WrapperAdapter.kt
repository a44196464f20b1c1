/*
 * Combines an inner RecyclerView adapter with footer views appended after its rows. Positions
 * below inner.itemCount, and their view types, go straight to the inner adapter. Later positions
 * map to footer indexes, each with its own negative view type, and get a holder that wraps the
 * footer view itself. Any change of the inner adapter or of the footers triggers a full
 * notifyDataSetChanged, since footer positions move with the inner count.
 */
package im.dlg.sdk.view.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

/**
 * Shows the rows of another adapter followed by views added below them (footer rows such as
 * "show more" or "leave"); changes of the inner adapter refresh the whole list.
 */
class WrapperAdapter(private val inner: RecyclerView.Adapter<*>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val bottomViews = ArrayList<View>()

    init {
        inner.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                notifyDataSetChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                notifyDataSetChanged()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                notifyDataSetChanged()
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                notifyDataSetChanged()
            }
        })
    }

    fun addBottomView(view: View) {
        bottomViews.add(view)
        notifyDataSetChanged()
    }

    fun removeBottomView(view: View) {
        if (bottomViews.remove(view)) {
            notifyDataSetChanged()
        }
    }

    /** Removes the footer row at this position of the list (positions of inner rows are ignored). */
    fun removeAt(position: Int) {
        // With 5 inner rows, list position 6 is footer index 1; positions 0 to 4 give negative
        // indexes and are ignored.
        val index = position - inner.itemCount
        if (index >= 0 && index < bottomViews.size) {
            bottomViews.removeAt(index)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = inner.itemCount + bottomViews.size

    /**
     * Footer 0 gets type -1000, footer 1 gets -1001 and so on; inner view types must stay above
     * -1000 to be told apart.
     */
    override fun getItemViewType(position: Int): Int =
            if (position < inner.itemCount) inner.getItemViewType(position) else BOTTOM_TYPE - (position - inner.itemCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType <= BOTTOM_TYPE) {
            // Reverses the type mapping: type -1001 gives index 1.
            val view = bottomViews[BOTTOM_TYPE - viewType]
            (view.parent as? ViewGroup)?.removeView(view)
            // Full width and content height. A view can have only one parent, which is why it is
            // detached from any previous one first.
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }
        return inner.onCreateViewHolder(parent, viewType)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no binding, since their view is the content.
        if (position < inner.itemCount) {
            (inner as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Only holders created by the inner adapter are returned to it for recycling.
        if (holder.itemViewType > BOTTOM_TYPE) {
            (inner as RecyclerView.Adapter<RecyclerView.ViewHolder>).onViewRecycled(holder)
        }
    }

    companion object {
        private const val BOTTOM_TYPE = -1000
    }
}
