package im.dlg.ui.elegant

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkManager
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.LogUploader
import im.dlg.sdk.transcription.TranscriptionManager
import im.dlg.sdk.tracking.EventTracker

/**
 * Starts the messenger as an embedding app does: server endpoints from the setting, the elegant
 * delegate, then DialogSDK.initialize. The endpoints come from the system property
 * "im.dlg.endpoints" when it is set (tests point it at their server), otherwise from the string
 * resource server_endpoints; several endpoints are separated by commas.
 */
open class ElegantApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val setting = System.getProperty(ENDPOINTS_PROPERTY) ?: getString(R.string.server_endpoints)
        val endpoints = setting.split(',').map { it.trim() }.filter { it.isNotEmpty() }

        // WorkManager runs the push, token and keep-alive workers.
        if (!workManagerStarted) { WorkManager.initialize(this, Configuration.Builder().build()); workManagerStarted = true }

        val sdk = DialogSDK.get()
        sdk.setEndpoints(*endpoints.toTypedArray())
        sdk.setDelegate(ElegantDelegate())
        // The push token is registered under the Firebase project number.
        sdk.setAppId(getString(R.string.gcm_defaultSenderId).toLong())
        // Feedback goes out with the logs collected from here on.
        sdk.setActiveUser(LogUploader(this))
        sdk.initialize(this)
        // Voice transcription through the speech service of the setting "im.dlg.transcription"
        // (tests point it at their stand-in), otherwise of the string resource transcription_url.
        TranscriptionManager.init(System.getProperty(TRANSCRIPTION_PROPERTY) ?: getString(R.string.transcription_url), this)
        // Tracked events go to the tracking server of the setting "im.dlg.tracking" (tests point it
        // at their stand-in), otherwise to the SDK's server URL, under the platform's name.
        EventTracker.init(this, System.getProperty(TRACKING_PROPERTY) ?: sdk.serverUrl, sdk.platformName)
    }

    companion object {
        const val ENDPOINTS_PROPERTY = "im.dlg.endpoints"
        const val TRANSCRIPTION_PROPERTY = "im.dlg.transcription"
        const val TRACKING_PROPERTY = "im.dlg.tracking"

        // WorkManager may be initialized only once per process
        private var workManagerStarted = false
    }
}
