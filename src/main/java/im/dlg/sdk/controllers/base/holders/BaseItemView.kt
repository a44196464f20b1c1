package im.dlg.sdk.controllers.base.holders

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import im.dlg.sdk.R
import im.dlg.sdk.view.DraweeTextView
import im.dlg.sdk.view.adapters.ItemListener
import im.dlg.sdk.view.avatar.AvatarView

/**
 * A list row (item_base_view inflated into the given frame): avatar in its container, title, a line of
 * text, the time and a divider. A click or long click on the row goes to the listener with the item
 * last bound; subclasses fill the views in setSelectedState.
 */
open class BaseItemView<T>(protected val context: Context, fl: FrameLayout, private val listener: ItemListener<T>) :
        RecyclerView.ViewHolder(fl) {

    protected val container: FrameLayout
    protected val avatarView: AvatarView
    protected val title: TextView
    protected val text: DraweeTextView
    protected val time: TextView
    private val divider: View

    /** The item last bound; null until the first bind. */
    protected var viewModel: T? = null
        private set

    init {
        fl.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.item_base_view, fl, true)
        container = fl.findViewById(R.id.item_container)
        avatarView = fl.findViewById(R.id.item_avatar)
        title = fl.findViewById(R.id.item_title)
        text = fl.findViewById(R.id.item_text)
        time = fl.findViewById(R.id.item_time)
        divider = fl.findViewById(R.id.item_divider)
        avatarView.init(0, 18f)

        fl.setOnClickListener { viewModel?.let { listener.onItemClick(it) } }
        fl.setOnLongClickListener { viewModel?.let { listener.onItemLongClick(it) } ?: false }
    }

    /** Binds the item; the divider is hidden when hideDivider is set (the last row). */
    open fun setSelectedState(viewModel: T, hideDivider: Boolean) {
        this.viewModel = viewModel
        divider.visibility = if (hideDivider) View.GONE else View.VISIBLE
    }
}
