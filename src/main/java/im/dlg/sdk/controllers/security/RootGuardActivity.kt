/*
 * Shows a notice whose text is the root_guard_text string filled in with the app name, plus a way
 * to close the screen.
 */
package im.dlg.sdk.controllers.security

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import im.dlg.sdk.R

class RootGuardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_root_guard)
        val rootGuardText: TextView = findViewById<TextView>(R.id.root_guard_text)
        val text = resources.getString(R.string.root_guard_text,
                resources.getString(R.string.app_name))
        rootGuardText.text = text
    }

    /**
     * Takes a View so a layout can bind it as an onClick handler; it simply closes the activity.
     */
    fun finish(view: View) {
        finish()
    }
}
