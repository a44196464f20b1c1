/*
 * Turns one call record into display values for a call log row: a tinted direction icon, a color,
 * and localized status strings. The record can be a call history entry, a call message's content
 * or its message type. Every public constructor reduces its input to a CallOutcome, a Date and an
 * incoming flag. The getters then recompute from those on each read, using the Context for strings
 * and the device's date and time formats. displayColor picks between the two color ints and also
 * tints the icon.
 */
package im.dlg.sdk.controllers.calls

import android.content.Context
import android.text.format.DateFormat
import android.text.format.DateUtils
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import im.dlg.core.entity.MessageType
import im.dlg.core.entity.content.CallEndedContent
import im.dlg.core.entity.content.CallMissedContent
import im.dlg.core.entity.content.CallRejectedContent
import im.dlg.core.entity.content.MessageContent
import im.dlg.sdk.R
import im.dlg.sdk.util.ColorFilterPostprocessor
import java.util.Date

/**
 * Holds the two candidate colors, the outcome, the call moment and the direction; the public
 * constructors only convert their input to these.
 */
class CallHistoryItem private constructor(
        private val context: Context,
        private val missedValue: Int,
        private val normalValue: Int,
        private val kind: CallHistoryItem.CallOutcome,
        private val date: Date,
        private val incoming: Boolean) {

    /**
     * From a call history entry: the outcome comes from its answered and rejected flags, and the
     * time from callDate read as epoch milliseconds.
     */
    constructor(context: Context,
                missedValue: Int,
                normalValue: Int,
                call: im.dlg.sdk.core.calls.CallHistoryItem,
                incoming: Boolean) : this(context, missedValue, normalValue,
            CallHistoryItem.Companion.outcomeOf(call),
            Date(call.callDate),
            incoming)

    /**
     * From call message content; any content other than an ended, missed or rejected call makes
     * outcomeOf throw IllegalArgumentException.
     */
    constructor(context: Context,
                missedValue: Int,
                normalValue: Int,
                contentType: MessageContent,
                incoming: Boolean,
                time: Long) : this(context, missedValue, normalValue,
            CallHistoryItem.Companion.outcomeOf(contentType),
            Date(time),
            incoming)

    /**
     * Same as the content constructor but keyed on the message type; other types throw
     * IllegalArgumentException.
     */
    constructor(context: Context,
                missedValue: Int,
                normalValue: Int,
                contentType: MessageType,
                incoming: Boolean,
                time: Long) : this(context, missedValue, normalValue,
            CallHistoryItem.Companion.outcomeOf(contentType),
            Date(time),
            incoming)

    /**
     * Only incoming missed calls use missedValue; an outgoing missed call and every ended or
     * rejected call use normalValue.
     */
    val displayColor: Int
        get() = if (incoming && kind == CallOutcome.MISSED) missedValue else normalValue

    /**
     * Builds the direction icon request and tints it with displayColor; a second builder is
     * created only to hand the icon's source URI to the postprocessor.
     */
    fun buildImageRequest(): ImageRequest {
        return createIconRequestBuilder()
                .setPostprocessor(ColorFilterPostprocessor(
                        displayColor,
                        createIconRequestBuilder().sourceUri))
                .build()
    }


    /**
     * Time of day only, in the 12- or 24-hour format the device is set to.
     */
    val timeText: String
        get() = DateFormat.getTimeFormat(context).format(date)

    /**
     * Adds the date in front when the call was not today, e.g. today gives just "14:05", while an
     * earlier day gives the short date, a space, then "14:05".
     */
    private val readableTime: String
        get() {
            var formattedTime = DateFormat.getTimeFormat(context).format(date)
            if (!DateUtils.isToday(date.time)) {
                formattedTime = DateFormat.getDateFormat(context).format(date) + " " + formattedTime
            }
            return formattedTime
        }

    /**
     * Picks one of six strings by outcome and direction, with no time in it.
     */
    val statusText: String
        get() {
            val res: String
            when (kind) {
                CallOutcome.ENDED -> res = if (incoming) {
                    context.getString(R.string.call_log_incoming_call)
                } else {
                    context.getString(R.string.call_log_outgoing_call)
                }
                CallOutcome.MISSED -> res = if (incoming) {
                    context.getString(R.string.call_log_missed_incoming_call)
                } else {
                    context.getString(R.string.call_log_missed_outgoing_call)
                }
                CallOutcome.REJECTED -> res = if (incoming) {
                    context.getString(R.string.call_log_declined_incoming_call)
                } else {
                    context.getString(R.string.call_log_declined_outgoing_call)
                }
                else -> throw IllegalStateException()
            }

            return res
        }

    /**
     * Same six-way choice as statusText, with timeText passed as each string's format argument.
     */
    val statusTextWithTime: String
        get() {
            val res: String
            when (kind) {
                CallOutcome.ENDED -> res = if (incoming) {
                    context.getString(R.string.call_log_incoming_call_at, timeText)
                } else {
                    context.getString(R.string.call_log_outgoing_call_at, timeText)
                }
                CallOutcome.MISSED -> res = if (incoming) {
                    context.getString(R.string.call_log_missed_incoming_call_at, timeText)
                } else {
                    context.getString(R.string.call_log_missed_outgoing_call_at, timeText)
                }
                CallOutcome.REJECTED -> res = if (incoming) {
                    context.getString(R.string.call_log_declined_incoming_call_at, timeText)
                } else {
                    context.getString(R.string.call_log_declined_outgoing_call_at, timeText)
                }
                else -> throw IllegalStateException()
            }
            return res
        }

    /**
     * Same choice again, filled with readableTime, so calls before today also show their date.
     */
    val statusTextWithReadableTime: String
        get() {
            val res: String
            when (kind) {
                CallOutcome.ENDED -> res = if (incoming) {
                    context.getString(R.string.call_log_incoming_call_readable, readableTime)
                } else {
                    context.getString(R.string.call_log_outgoing_call_readable, readableTime)
                }
                CallOutcome.MISSED -> res = if (incoming) {
                    context.getString(R.string.call_log_missed_incoming_call_readable, readableTime)
                } else {
                    context.getString(R.string.call_log_missed_outgoing_call_readable, readableTime)
                }
                CallOutcome.REJECTED -> res = if (incoming) {
                    context.getString(R.string.call_log_declined_incoming_call_readable, readableTime)
                } else {
                    context.getString(R.string.call_log_declined_outgoing_call_readable, readableTime)
                }
                else -> throw IllegalStateException()
            }
            return res
        }

    /**
     * The drawable depends on direction only; the outcome changes the tint through displayColor,
     * not the icon.
     */
    private fun createIconRequestBuilder(): ImageRequestBuilder {
        return if (incoming) {
            ImageRequestBuilder
                    .newBuilderWithResourceId(R.drawable.ic_income_call_black)
        } else {
            ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ic_outgoing_call_black)
        }
    }

    /**
     * The outcome a call is reduced to; each status getter branches over all three values.
     */
    enum class CallOutcome {
        ENDED,
        MISSED,
        REJECTED
    }

    companion object {

        private fun outcomeOf(call: im.dlg.sdk.core.calls.CallHistoryItem): CallOutcome {
            // answered is tested first, so an entry flagged both answered and rejected counts as
            // ENDED; a null flag counts as false, so an entry with neither set gives MISSED.
            return if (call.answered == true) {
                CallOutcome.ENDED
            } else if (call.rejected == true) {
                CallOutcome.REJECTED
            } else {
                CallOutcome.MISSED
            }
        }

        /**
         * Matches on the content's class, so subclasses of the three call content types map the
         * same way.
         */
        private fun outcomeOf(content: MessageContent): CallOutcome {
            if (content is CallEndedContent) {
                return CallOutcome.ENDED
            } else if (content is CallMissedContent) {
                return CallOutcome.MISSED
            } else if (content is CallRejectedContent) {
                return CallOutcome.REJECTED
            } else {
                throw IllegalArgumentException()
            }
        }

        private fun outcomeOf(type: MessageType): CallOutcome {
            if (type === MessageType.SERVICE_CALL_ENDED) {
                return CallOutcome.ENDED
            } else if (type === MessageType.SERVICE_CALL_MISSED) {
                return CallOutcome.MISSED
            } else if (type === MessageType.SERVICE_CALL_REJECTED) {
                return CallOutcome.REJECTED
            } else {
                throw IllegalArgumentException()
            }
        }
    }
}
