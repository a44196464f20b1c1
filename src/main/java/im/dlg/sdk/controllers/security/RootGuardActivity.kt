package im.dlg.sdk.controllers.security

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import im.dlg.sdk.AppResources

class RootGuardActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.activity_root_guard)
        val rootGuardText: TextView = findViewById<TextView>(AppResources.id.root_guard_text)
        val text = resources.getString(AppResources.string.root_guard_text,
                resources.getString(AppResources.string.app_name))
        rootGuardText.text = text
    }

    fun finish(view: View) {
        finish()
    }
}
