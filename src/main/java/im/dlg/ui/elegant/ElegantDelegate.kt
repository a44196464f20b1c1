/*
 * Supplies the SDK's feature provider hooks with this UI's components: the auth start intent, the
 * main tabs controller, chat and call fragments, certificate fragments, a navigation pager
 * adapter, one Discover tab and an avatar source. The certificate getters delegate to open factory
 * methods, so a subclass can swap those fragments, or return null, without overriding the getters.
 * Every getter except getAvatarLoader builds a new object on each call.
 */
package im.dlg.ui.elegant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import im.dlg.core.entity.Peer
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.SdkFeatureProvider
import im.dlg.sdk.auth.AuthActivityEx
import im.dlg.sdk.controllers.activity.pager.ActivityController
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.controllers.calls.CallFragment
import im.dlg.sdk.tabs.NewTab
import im.dlg.sdk.view.adapters.PagerAdapterBase
import im.dlg.sdk.view.avatar.AvatarProvider
import im.dlg.sdk.view.avatar.AvatarSource
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.discover.DiscoverFragment
import im.dlg.ui.elegant.views.fragments.CallBackgroundFragment
import im.dlg.ui.elegant.views.fragments.ChatFragment
import im.dlg.ui.elegant.views.fragments.certificate.CertificateFragment
import im.dlg.ui.elegant.views.fragments.certificate.CertificateStepFragment
import im.dlg.ui.elegant.views.home.MainTabsController

open class ElegantDelegate : SdkFeatureProvider() {

    /**
     * Created once per delegate instance; getAvatarLoader hands back this same object on every
     * call.
     */
    private val avatarProvider = AvatarProvider()

    /**
     * Returns whatever newCertificateFragment gives, so overriding that factory changes this
     * result, including null.
     */
    override fun getCertificateFragment(): Fragment? {
        return newCertificateFragment()
    }

    /**
     * This is not an override of the base provider; it follows the same delegation pattern through
     * newCertificateStepFragment.
     */
    fun getCertificateStepFragment(): Fragment? {
        return newCertificateStepFragment()
    }

    override fun getStartIntent(context: Context): Intent {
        return Intent(context, AuthActivityEx::class.java)
    }

    override fun getMainController(mainActivity: DialogMainActivity): ActivityController {
        return MainTabsController(mainActivity)
    }

    override fun getChatFragment(peer: Peer, sortKey: Long): Fragment {
        return ChatFragment.newInstance(peer, sortKey)
    }

    override fun getCallController(): CallFragment {
        return CallBackgroundFragment()
    }

    /**
     * Open so a subclass can supply its own certificate screen or return null to drop it.
     */
    open fun newCertificateFragment(): CertificateFragment? {
        return CertificateFragment()
    }

    open fun newCertificateStepFragment(): CertificateStepFragment? {
        return CertificateStepFragment()
    }

    override fun getNavigationAdapter(fragmentManager: FragmentManager, activity: Activity): PagerAdapter {
        return ElegantPagerAdapter(fragmentManager, activity)
    }

    /**
     * Returns exactly one tab. A new DiscoverFragment is created per call. The title is read
     * through DialogSDK's application on each call, so DialogSDK.get() must be usable at that
     * point.
     */
    override fun getTabs(): List<NewTab> {
        return listOf(
                NewTab(
                        DialogSDK.get().application.getString(R.string.main_bar_discover),
                        DiscoverFragment(),
                        R.drawable.ic_discover
                )
        )
    }

    override fun getAvatarLoader(): AvatarSource {
        return avatarProvider
    }

    /**
     * Hard-wired to true.
     */
    fun isTabsEnabled(): Boolean {
        return true
    }

    /**
     * Inner, so each adapter keeps a reference to its delegate; it reuses PagerAdapterBase and
     * only blanks every page title.
     */
    inner class ElegantPagerAdapter(fm: FragmentManager, activity: Activity) : PagerAdapterBase(fm, activity) {
        override fun getPageTitle(position: Int): CharSequence? = null
    }
}
