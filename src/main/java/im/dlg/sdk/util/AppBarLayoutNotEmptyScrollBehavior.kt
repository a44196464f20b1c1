package im.dlg.sdk.util

import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView

/**
 * App bar behaviour that lets the header collapse only while the list below it has rows.
 */
class AppBarLayoutNotEmptyScrollBehavior(appBar: AppBarLayout, private val list: RecyclerView) : AppBarLayout.Behavior() {

    init {
        setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean = (list.adapter?.itemCount ?: 0) > 0
        })
    }
}
