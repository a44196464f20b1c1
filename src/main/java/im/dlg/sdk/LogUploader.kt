package im.dlg.sdk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.support.v4.content.FileProvider
import im.dlg.runtime.Logger2
import im.dlg.sdk.core.SdkLogger
import im.dlg.sdk.util.Messengers
import io.reactivex.Completable
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.zip.GZIPInputStream

/**
 * Set by the embedding app (DialogSDK.setActiveUser); the feedback screen sends reports and shares
 * the logs through it. From its creation on, the client's log goes into the app's files (SdkLogger,
 * JSON lines); a report with diagnostics carries those lines and the device context.
 */
open class LogUploader(private val application: Application) {

    private val logger = SdkLogger(application).also { Logger2.setLogProvider(it) }

    /**
     * Sends the feedback to the server as the event "feedback" ({"text", and with diagnostics
     * "device" and "logs": the log lines, oldest first}); completes when the server acknowledged.
     */
    open fun sendReport(text: String, withDiagnostics: Boolean): Completable = Completable.create { emitter ->
        val report = JSONObject()
        report.put("text", text)
        if (withDiagnostics) {
            report.put("device", logger.buildDeviceInfo())
            val lines = JSONArray()
            logger.getLogFiles().forEach { file -> readLines(file).forEach { lines.put(it) } }
            report.put("logs", lines)
        }
        Messengers.messenger().send("feedback", report.toString())
                .then { emitter.onComplete() }
                .failure { emitter.onError(it) }
    }

    /**
     * With the storage permission granted, offers the diagnostic archive (logs and device context)
     * to the apps that take a zip file; without it nothing is shared.
     */
    open fun shareLogs(activity: Activity, includeLogs: Boolean) {
        if (!includeLogs) {
            return
        }
        val archive = logger.createDiagnosticArchive()
        val uri = FileProvider.getUriForFile(activity, application.packageName + ".logs", archive)
        val intent = Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    private fun readLines(file: File): List<String> {
        val input: InputStream = if (file.name.endsWith(".gz")) GZIPInputStream(FileInputStream(file)) else FileInputStream(file)
        return input.bufferedReader().use { reader -> reader.readLines().filter { it.isNotEmpty() } }
    }
}
