package im.dlg.sdk.view.adapters

import android.app.Activity
import android.support.v4.app.FragmentManager

/**
 * Base for a home pager adapter an embedding app supplies through Delegate.getNavigationAdapter;
 * the home screen fills its pages like those of the built-in one.
 */
open class PagerAdapterBase(fm: FragmentManager, val activity: Activity) : HomePagerAdapter(fm)
