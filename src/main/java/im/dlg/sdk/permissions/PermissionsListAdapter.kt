/*
 * Binds the permission items to list rows and passes row clicks to an ItemClickListener, which is
 * the activity. A holder is created once per row view and then rebound as the RecyclerView
 * recycles it. The holder's views are public, so the activity can restyle a row after a grant.
 */
package im.dlg.sdk.permissions

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import im.dlg.sdk.R

/**
 * items is read by index for both the count and the binding, so its order decides the row order.
 */
class PermissionsListAdapter(
  val context: Context,
  private val items: ArrayList<PermissionItem>,
  private val clickListener: ItemClickListener
) : RecyclerView.Adapter<PermissionsListAdapter.PermissionItemHolder>() {

  override fun getItemCount(): Int {
    return items.size
  }

  interface ItemClickListener {
    fun onItemClick(item: PermissionItem, position: Int)
  }

  override fun onBindViewHolder(holder: PermissionItemHolder, position: Int) {
    holder.bind(items[position], position, clickListener)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PermissionItemHolder {
    val layoutInflater = LayoutInflater.from(context)
    // attachToRoot is false because the RecyclerView attaches the view itself.
    val itemView = layoutInflater.inflate(R.layout.item_permission, parent, false)
    return PermissionItemHolder(itemView)
  }

  /**
   * Inner, so bind can reach the adapter's context for resources.
   */
  inner class PermissionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var nameView: TextView
    lateinit var descriptionView: TextView
    lateinit var iconView: ImageView

    init {
      nameView = itemView.findViewById(R.id.name)
      descriptionView = itemView.findViewById(R.id.description)
      iconView = itemView.findViewById(R.id.icon)
    }

    fun bind(data: PermissionItem, i: Int, listener: ItemClickListener) {
      // set click listener
      itemView.setOnClickListener({ listener.onItemClick(data, i) })

      // update views
      val resources = context.resources
      nameView.text = resources.getString(data.title)
      descriptionView.text = resources.getString(data.description)
      // Re-binding puts back the item's own icon and title, replacing any granted styling applied
      // to this recycled view.
      iconView.setImageDrawable(resources.getDrawable(data.icon))
    }
  }
}
