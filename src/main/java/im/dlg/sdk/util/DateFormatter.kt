package im.dlg.sdk.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The dates and times of messages, in the device's locale and time zone.
 */
object DateFormatter {

    /** The time of day, e.g. 14:05. */
    @JvmStatic
    fun formatTime(date: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(date))

    /**
     * The day, e.g. 18 December; with withYear, or when the day is not in the current year, with
     * its year (18 Dec 2025).
     */
    @JvmStatic
    fun formatDate(date: Long, withYear: Boolean): String {
        val day = Date(date)
        if (withYear || !isSameYear(date, System.currentTimeMillis())) {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(day)
        }
        return SimpleDateFormat("d MMMM", Locale.getDefault()).format(day)
    }

    /** Whether both dates fall on the same calendar day. */
    @JvmStatic
    fun isSameDay(date1: Long, date2: Long): Boolean {
        val c1 = calendar(date1)
        val c2 = calendar(date2)
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)
    }

    private fun isSameYear(date1: Long, date2: Long): Boolean = calendar(date1).get(Calendar.YEAR) == calendar(date2).get(Calendar.YEAR)

    private fun calendar(date: Long): Calendar = Calendar.getInstance().apply { timeInMillis = date }
}
