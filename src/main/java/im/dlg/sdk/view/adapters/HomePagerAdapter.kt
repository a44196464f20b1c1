package im.dlg.sdk.view.adapters

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * Pages of the home screen: one fragment and one title each, in the order they were added.
 */
open class HomePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addPage(title: String, fragment: Fragment) {
        titles.add(title)
        fragments.add(fragment)
        notifyDataSetChanged()
    }

    fun getTitles(): List<String> = titles

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence? = titles[position]
}
