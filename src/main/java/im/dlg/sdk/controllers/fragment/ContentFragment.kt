package im.dlg.sdk.controllers.fragment

import android.support.v4.app.Fragment

/**
 * The main content page of the home screen (the dialog list). In fast mode the page shows what is
 * stored at once and refreshes afterwards.
 */
abstract class ContentFragment : BaseFragment() {

    private var fastMode: Boolean = false

    fun isFastMode(): Boolean = fastMode

    fun setFastMode(fastMode: Boolean) {
        this.fastMode = fastMode
    }
}
