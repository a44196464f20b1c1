/*
 * Routes the runtime's log calls into logback's root logger and stores them as JSON lines in a
 * rolling file under the app's files directory. It can also bundle those files with device details
 * into a zip for diagnostics. The init block wires the encoder, appender and rolling policy,
 * starting each only after its context and parent are set. It then swaps the console appender for
 * the file appender. getLogFiles pauses the root appenders while it lists the logs, and
 * createDiagnosticArchive builds on it.
 */
package im.dlg.sdk.core

import android.app.Application
import android.os.Build
import ch.qos.logback.classic.Logger
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy
import ch.qos.logback.core.util.FileSize
import im.dlg.runtime.LogProvider
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.util.ArchiveUtils
import java.io.File
import java.io.FileOutputStream
import org.slf4j.LoggerFactory

class SdkLogger(private val application: Application) : LogProvider {
    private val logger: Logger

    init {
        val context = LoggerFactory.getILoggerFactory() as LoggerContext
        logger = LoggerFactory.getLogger("ROOT") as Logger

        // Trailing slash because bare file names are appended to this path below.
        val path = "${application.filesDir.absolutePath}/"

        val encoder = JsonLogEncoder()
        encoder.context = context
        encoder.start()

        val file = RollingFileAppender<ILoggingEvent>()
        file.context = context
        file.name = "fileAppender"
        file.encoder = encoder
        file.isAppend = true
        file.file = path + "im.dlg.dialog.log"

        val rollingPolicy = SizeAndTimeBasedRollingPolicy<ILoggingEvent>()
        rollingPolicy.context = context
        // The policy reads the active file name from its parent appender, so the parent must be
        // set before start.
        rollingPolicy.setParent(file)
        // Each file rolls at 10 MB into gzip archives named by month and index, e.g.
        // im.dlg.dialog-2020-01.0.log.gz. Archives are capped at 30 MB in total and 10 monthly
        // periods.
        rollingPolicy.setMaxFileSize(FileSize.valueOf("10mb"))
        rollingPolicy.setTotalSizeCap(FileSize.valueOf("30mb"))
        rollingPolicy.setFileNamePattern(path + "im.dlg.dialog-%d{yyyy-MM}.%i.log.gz")
        rollingPolicy.maxHistory = 10
        rollingPolicy.start()

        file.rollingPolicy = rollingPolicy
        file.start()

        // Drops the appender named "console", if attached, so root output goes only to the file.
        logger.detachAppender("console")
        logger.addAppender(file)
    }

    /**
     * Stops every root appender first so the active log is closed before the directory is read,
     * then restarts them; events logged in between are not written.
     */
    fun getLogFiles(): List<File> {
        val appenders = logger.iteratorForAppenders()
        while (appenders.hasNext()) {
            val appender = appenders.next()
            appender.stop()
        }

        val allFiles = application.filesDir.listFiles()
        val files = ArrayList<File>()
        for (file in allFiles) {

            val name = file.name
            // Matches both the active .log file and its gzipped archives.
            if (name.endsWith(".log") || name.endsWith(".log.gz")) {
                files.add(file)
            }
        }
        // Oldest first, ordered by last-modified time.
        files.sortWith(LogFileComparator())

        val appendersToRestart = logger.iteratorForAppenders()
        while (appendersToRestart.hasNext()) {
            val appender = appendersToRestart.next()
            appender.start()
        }

        return files
    }

    fun createDiagnosticArchive(): File {
        val logFiles = getLogFiles()
        val files = logFiles.map { it.path }.toMutableList()

        val deviceInfoFile = File(DialogSDK.get().application.filesDir, "device_context.txt")

        // write the device info into device_context.txt
        FileOutputStream(deviceInfoFile).use { it.write(buildDeviceInfo().toByteArray()) }
        files.add(deviceInfoFile.path)

        // Bundles the logs and device_context.txt into one zip.
        return ArchiveUtils.zipFiles(files, "diagnostic_information.zip")
    }

    fun buildDeviceInfo(): String {
        val appInfo = DialogSDK.get().messenger.appInfo()
        // The raw string starts and ends with a newline, one key per line.
        return """
Platform: Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})
DeviceName: ${appInfo.deviceName}
AppName: ${appInfo.appName}
AppVersion: ${appInfo.appVersion}
SdkVersion: ${appInfo.sdkVersion}
SdkCommit: 8083bd4
SdkBuildDate: 17.05.19
Push Token: ${DialogSDK.get().messenger.pushToken()}
"""
    }

    override fun warn(tag: String, message: String) {
        logger.warn("[$tag]: $message")
    }

    override fun warn(tag: String, throwable: Throwable) {
        logger.warn("[$tag]: ", throwable)
    }

    override fun error(tag: String, throwable: Throwable) {
        logger.error("[$tag]: ", throwable)
    }

    override fun error(tag: String, message: String, throwable: Throwable) {
        logger.error("[$tag]: $message", throwable)
    }

    override fun debug(tag: String, message: String) {
        logger.debug("[$tag]: $message")
    }

    override fun debug(tag: String, throwable: Throwable) {
        logger.debug("[$tag]: ", throwable)
    }

    override fun debug(tag: String, message: String, throwable: Throwable) {
        logger.debug("[$tag]: $message", throwable)
    }

    private class LogFileComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int = compareValues(o1.lastModified(), o2.lastModified())
    }
}
