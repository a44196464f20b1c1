/*
 * Listens for ViewPager page selection and forwards the position to an optional
 * MainPagerController. It then moves pause and resume events from the previously selected page's
 * Lifecycle to the one the LifecycleProvider returns for the new position.
 */
package im.dlg.sdk.controllers.activity.pager

import android.support.v4.view.ViewPager

internal class PagerLifecycleListener(private val lifecycleListenerProvider: LifecycleProvider, private val pageCallback: MainPagerController?) : ViewPager.OnPageChangeListener {

    /**
     * Null until the first selection, so the first call only resumes.
     */
    private var currentLifecycle: Lifecycle? = null

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        pageCallback?.onPageSelected(position)
        // Pause the page being left, then resume the newly selected one
        currentLifecycle?.onLifecycleEvent(Lifecycle.LifecycleEvent.ON_PAUSE)
        currentLifecycle = lifecycleListenerProvider.getLifecycleAt(position)
        currentLifecycle?.onLifecycleEvent(Lifecycle.LifecycleEvent.ON_RESUME)
    }
}
