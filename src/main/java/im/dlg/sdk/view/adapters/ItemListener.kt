package im.dlg.sdk.view.adapters

/**
 * Hears clicks and long clicks on the items of a list.
 */
interface ItemListener<T> {

    fun onItemClick(item: T)

    /** Returns whether the long click was used. */
    fun onItemLongClick(item: T): Boolean
}
