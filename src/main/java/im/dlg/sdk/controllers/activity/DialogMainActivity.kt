package im.dlg.sdk.controllers.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.pager.ActivityController
import im.dlg.sdk.controllers.activity.pager.MainPagerController
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.controllers.security.RootGuardActivity

/**
 * The main screen. With a signed-in user it shows the controller the delegate gives
 * (getMainController), or the plain tabbed page; without one it hands over to the sign-in screen
 * (the delegate's start intent, else AuthActivity) and closes.
 */
class DialogMainActivity : BaseActivity() {

    var controller: ActivityController? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (DialogSDK.get().isRooted && !DialogSDK.get().isRootDetectionDisabled) {
            startActivity(Intent(this, RootGuardActivity::class.java))
            finish()
            return
        }

        if (!messenger.isAuthorized) {
            val intent = DialogSDK.get().delegate.getStartIntent(this) ?: Intent(this, AuthActivity::class.java)
            startActivity(intent)
            finish()
            return
        }

        setContentView(R.layout.activity_main)
        val mainController = DialogSDK.get().delegate.getMainController(this) ?: MainPagerController(this)
        controller = mainController
        mainController.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onPause() {
        super.onPause()
        controller?.onPause()
    }

    override fun onBackPressed() {
        if (controller?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return controller?.onOptionsItemSelected(item) == true || super.onOptionsItemSelected(item)
    }

    /** Lets the window content run up under a translucent status bar, below which the toolbar is padded. */
    fun setStatusBarTransparent(toolbar: Toolbar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
            toolbar.setPadding(toolbar.paddingLeft, toolbar.paddingTop + statusBarHeight, toolbar.paddingRight, toolbar.paddingBottom)
        }
    }

    /** Starts the intent with a transition that grows from the given view. */
    fun startActivityFromView(view: View, intent: Intent) {
        val options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
        startActivity(intent, options.toBundle())
    }
}
