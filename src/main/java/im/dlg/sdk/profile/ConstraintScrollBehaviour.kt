/*
 * Sizes a scrolling view under an AppBarLayout in a CoordinatorLayout. The view fills at least the
 * space left below the expanded bar but never grows taller than the parent. onMeasureChild finds
 * the bar among the child's dependencies, measures the content unconstrained and clamps its
 * height. When the result is shorter than the parent, it gives the bar's collapsing child a
 * minimum height. collapsedHeight is computed on the first pass and reused on later passes.
 */
package im.dlg.sdk.profile

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

internal class ConstraintScrollBehaviour constructor(context: Context, attrs: AttributeSet)
    : AppBarLayout.ScrollingViewBehavior(context, attrs) {

    /**
     * -1 marks the collapsed bar height as not yet measured.
     */
    private var collapsedHeight: Int = -1

    override fun onMeasureChild(parent: CoordinatorLayout, child: View, parentWidthMeasureSpec: Int, widthUsed: Int, parentHeightMeasureSpec: Int, heightUsed: Int): Boolean {
        val lp = child.layoutParams

        // Only children that ask for match_parent are handled here. Other children, and those
        // without an AppBarLayout dependency, fall through to the default measuring.
        if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            val dependencies = parent.getDependencies(child)
            val appBarLayout = findAppBarLayout(dependencies)

            if (appBarLayout != null) {
                val coordinatorLp = appBarLayout.layoutParams as CoordinatorLayout.LayoutParams
                // The bar's behavior is assumed to be present. An offset of exactly zero is moved
                // to -1 before measuring.
                val behavior = coordinatorLp.behavior as AppBarLayout.Behavior?

                if (behavior!!.topAndBottomOffset == 0) {
                    behavior.setTopAndBottomOffset(-1)
                }
                if (collapsedHeight == -1) {
                    // Example: a bar measured at 300 px with a scroll range of 200 px gives 100
                    // px.
                    collapsedHeight = appBarLayout.measuredHeight - appBarLayout.totalScrollRange
                }

                if (android.support.v4.view.ViewCompat.getFitsSystemWindows(appBarLayout) && !android.support.v4.view.ViewCompat.getFitsSystemWindows(child)) {
                    android.support.v4.view.ViewCompat.setFitsSystemWindows(child, true)
                    // The flag is read back because setting it may not take effect. A new layout
                    // is requested, and this pass ended, only if the flag stuck.
                    if (android.support.v4.view.ViewCompat.getFitsSystemWindows(child)) {
                        child.requestLayout()
                        return true
                    }
                }

                var availableHeight = View.MeasureSpec.getSize(parentHeightMeasureSpec)
                if (availableHeight == 0)
                // If the measure spec doesn't specify a size, use the current height
                    availableHeight = parent.height

                val expandedHeight = availableHeight - appBarLayout.measuredHeight
                val undefinedMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

                // First measure the content.
                parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, undefinedMeasureSpec, heightUsed)
                val contentHeight = child.measuredHeight
                // Now calculate the height to fit within the context of the AppBarLayout.
                val height = Math.min(Math.max(expandedHeight, contentHeight), availableHeight)
                val resultHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)

                if (height != contentHeight) {
                    // Measure it again with constrained to the previously decided height.
                    parent.onMeasureChild(child, parentWidthMeasureSpec, widthUsed, resultHeightMeasureSpec, heightUsed)
                }

                if (height != availableHeight) {
                    val scrollingChild = findScrollingChild(appBarLayout)
                    // Example: height 700 in 1000 gives 300, which beats a collapsed height of
                    // 100, so the bar's scrolling child is at least 300 tall.
                    val childPadding = Math.max(collapsedHeight, availableHeight - height)
                    scrollingChild?.minimumHeight = childPadding
                }
                return true
            }
        }

        return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed, parentHeightMeasureSpec, heightUsed)
    }

    private fun findAppBarLayout(dependencies: List<View>): AppBarLayout? {
        val size = dependencies.size
        for (i in 0 until size) {
            val view = dependencies[i]
            if (view is AppBarLayout) {
                return view
            }
        }
        return null
    }

    private fun findScrollingChild(appbar: AppBarLayout): View? {
        var i = 0
        // Children are scanned in order. Those with the scroll flag but without
        // exit-until-collapsed are skipped, and the first child without the scroll flag ends the
        // search.
        while (i < appbar.childCount) {
            val childView = appbar.getChildAt(i)
            val layoutParams = childView.layoutParams as AppBarLayout.LayoutParams
            val flags = layoutParams.scrollFlags
            if ((flags and AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) != 0) {
                if ((flags and AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED) != 0)
                // Found first scrolling child
                    return childView
            } else {
                // Hit enough non-scrolling children, done.
                return null
            }
            i++
        }
        return null
    }

}
