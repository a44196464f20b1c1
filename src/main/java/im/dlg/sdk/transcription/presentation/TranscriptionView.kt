/*
 * Defines the contracts between the host and the transcription view model. UrlService supplies the
 * URL asynchronously through a callback, and UpdateListener hears about text changes and expand or
 * collapse events.
 */
package im.dlg.sdk.transcription.presentation

import android.support.v4.util.Consumer

interface TranscriptionView {
    interface UrlService {
        fun fetchUrl(callback: Consumer<String>)
    }

    interface UpdateListener {
        fun onUpdated()
        fun onExpanded()
        fun onCollapsed()
    }

    fun setOnUpdateListener(listener: TranscriptionView.UpdateListener)

    fun setExpandedTranscriptionContainer(isExpanded: Boolean)

    fun hideTranscription()
}
