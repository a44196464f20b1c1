package im.dlg.sdk.controllers.activity.pager

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.Style
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.controllers.fragment.ContentFragment
import im.dlg.sdk.view.adapters.HomePagerAdapter

/**
 * The tabbed main screen: toolbar, tabs and a pager. The pages are the content page
 * (getContentFragment), the calls page (createCallsFragment) and the delegate's tabs, in
 * that order; the pager adapter is the delegate's navigation adapter or a HomePagerAdapter.
 */
open class MainPagerController(activity: DialogMainActivity) : ActivityController(activity) {

    lateinit var toolbar: Toolbar
    lateinit var tabLayout: TabLayout
    lateinit var pager: ViewPager
    lateinit var pagerAdapter: PagerAdapter

    /** The content page, once onCreate has added it. */
    lateinit var dialogHost: ContentFragment

    val style: Style
        get() = DialogSDK.get().style

    val inviteUrl: String
        get() = DialogSDK.get().downloadUrl

    private var tabsVisible = true

    open fun getContentFragment(): ContentFragment? = null

    open fun createCallsFragment(): Fragment? = null

    override fun onCreate(bundle: Bundle?) {
        toolbar = activity.findViewById(R.id.toolbar)
        activity.setSupportActionBar(toolbar)
        tabLayout = activity.findViewById(R.id.tabs)
        pager = activity.findViewById(R.id.pager)

        val delegate = DialogSDK.get().delegate
        val fragmentManager = activity.supportFragmentManager
        val adapter = delegate.getNavigationAdapter(fragmentManager, activity) ?: HomePagerAdapter(fragmentManager)
        val icons = ArrayList<Int>()
        if (adapter is HomePagerAdapter) {
            getContentFragment()?.let {
                dialogHost = it
                adapter.addPage(activity.getString(R.string.main_bar_chats), it)
                icons.add(R.drawable.ic_chats)
            }
            createCallsFragment()?.let {
                adapter.addPage(activity.getString(R.string.main_bar_calls), it)
                icons.add(R.drawable.ic_calls)
            }
            delegate.tabs?.forEach {
                adapter.addPage(it.title, it.fragment)
                icons.add(it.icon)
            }
        }
        pagerAdapter = adapter
        pager.adapter = adapter
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                this@MainPagerController.onPageSelected(position)
            }
        })
        tabLayout.setupWithViewPager(pager)
        for (i in icons.indices) {
            tabLayout.getTabAt(i)?.setIcon(icons[i])
        }
        if (adapter is HomePagerAdapter && adapter.getTitles().isNotEmpty()) {
            toolbar.title = adapter.getTitles()[0]
        }
    }

    /** Called when the user moves to another page. */
    open fun onPageSelected(position: Int) {
    }

    fun isTabsVisible(): Boolean = tabsVisible

    /** Shows or hides the tab row (e.g. while a list scrolls); onTabsShown/onTabsHidden follow. */
    fun setTabsVisible(visible: Boolean) {
        if (visible != tabsVisible) {
            tabsVisible = visible
            if (visible) onTabsShown() else onTabsHidden()
        }
    }

    open fun onTabsHidden() {
    }

    open fun onTabsShown() {
    }

    /** Starts the conversation screen the intent names; null does nothing. */
    open fun openConversation(intent: Intent?) {
        if (intent != null) {
            activity.startActivity(intent)
        }
    }
}
