package im.dlg.ui.elegant

import android.app.Application
import im.dlg.sdk.DialogSDK

/**
 * Starts the messenger as an embedding app does: server endpoints from the setting, the elegant
 * delegate, then DialogSDK.initialize. The endpoints come from the system property
 * "im.dlg.endpoints" when it is set (tests point it at their server), otherwise from the string
 * resource server_endpoints; several endpoints are separated by commas.
 */
class ElegantApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val setting = System.getProperty(ENDPOINTS_PROPERTY) ?: getString(R.string.server_endpoints)
        val endpoints = setting.split(',').map { it.trim() }.filter { it.isNotEmpty() }

        val sdk = DialogSDK.get()
        sdk.setEndpoints(*endpoints.toTypedArray())
        sdk.setDelegate(ElegantDelegate())
        sdk.initialize(this)
    }

    companion object {
        const val ENDPOINTS_PROPERTY = "im.dlg.endpoints"
    }
}
