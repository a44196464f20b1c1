package im.dlg.sdk.controllers.activity.pager

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import im.dlg.sdk.controllers.activity.DialogMainActivity

/**
 * Drives the main screen's content for DialogMainActivity, which forwards its lifecycle here.
 * The hooks do nothing unless a controller overrides them.
 */
open class ActivityController(val activity: DialogMainActivity) {

    open fun onCreate(bundle: Bundle?) {
    }

    open fun onResume() {
    }

    open fun onPause() {
    }

    /** True when the controller consumed the back press. */
    open fun onBackPressed(): Boolean = false

    open fun onOptionsItemSelected(item: MenuItem): Boolean = false

    /** A click on a floating button that carries an intent: starts it from that view. */
    open fun handleFabClick(view: View, intent: Intent) {
        activity.startActivityFromView(view, intent)
    }
}
