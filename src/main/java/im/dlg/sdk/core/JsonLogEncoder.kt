/*
 * Turns each logback event into one line of JSON holding the level, UTC timestamp, thread name and
 * formatted message. With no header or footer, a log file is plain newline-delimited JSON.
 */
package im.dlg.sdk.core

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.encoder.EncoderBase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.json.JSONObject

class JsonLogEncoder : EncoderBase<ILoggingEvent>() {

    private val emptyBytes = ByteArray(0)
    /**
     * The pattern ends in a literal Z, so the zone must be UTC for that suffix to hold; e.g.
     * timeStamp 1000 formats as 1970-01-01T00:00:01.000Z.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

    override fun encode(event: ILoggingEvent): ByteArray = encodeEvent(event)

    fun encodeEvent(event: ILoggingEvent): ByteArray {
        val json = JSONObject()

        json.put("level", event.level.levelStr)
        json.put("@timestamp", dateFormat.format(Date(event.timeStamp)))
        json.put("thread", event.threadName)
        json.put("message", event.formattedMessage)

        val str = json.toString() + "\n"

        return str.toByteArray()
    }

    override fun headerBytes(): ByteArray = emptyBytes

    override fun footerBytes(): ByteArray = emptyBytes
}
