/*
 * Formats the time since a start timestamp as hours, minutes and seconds.
 */
package im.dlg.sdk.util

import java.util.concurrent.TimeUnit

object CallTimeFormatter {

    fun formatElapsed(startTime: Long): String {
        val miliseconds = System.currentTimeMillis() - startTime
        val hours = TimeUnit.MILLISECONDS.toHours(miliseconds)
        // Each unit subtracts the larger ones: 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
        // 3725 − 3600 − 120 = 5 seconds, so "01:02:05"; hours are not wrapped at 24.
        val minutes = TimeUnit.MILLISECONDS.toMinutes(miliseconds) - TimeUnit.HOURS.toMinutes(hours)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(miliseconds) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes)

        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }
}
