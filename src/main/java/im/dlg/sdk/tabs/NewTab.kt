/*
 * Holds a tab's title, its Fragment and an integer icon value.
 */
package im.dlg.sdk.tabs

import android.support.v4.app.Fragment

data class NewTab (
    val title: String,
    val fragment: Fragment,
    val icon: Int
    )
