/*
 * Shows a voice message through a PlayerWidget placed in the content container, and keeps its
 * transcription panel in step with the adapter. Each bind hands the VoiceContent to the widget and
 * registers a hide-transcription listener with a hosting ChatActivity. It then wires the
 * transcription view to the message id. Expanding, collapsing or updating the transcription
 * records the state in selectedMid and asks the adapter to refresh that message. The next bind
 * reads selectedMid to restore the panel.
 */
package im.dlg.ui.elegant.views.messages

import android.view.ViewGroup
import android.widget.LinearLayout
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.VoiceContent
import im.dlg.runtime.ids.MessageId
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.controllers.conversation.ChatActivity
import im.dlg.sdk.transcription.presentation.TranscriptionView
import im.dlg.sdk.util.PlayerWidget
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

class VoiceMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : BaseMessageHolder(adapter, parent, destroyListener) {

    /**
     * Null means no transcription is currently expanded for this holder.
     */
    private var selectedMid: MessageId? = null
    private val playerWidget by lazy {
        PlayerWidget(context)
    }

    init {
        containerContent.addView(
            playerWidget.view,
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        // The cast throws for any content that is not VoiceContent.
        val content = message.content as VoiceContent
        bindStatus(message)
        playerWidget.bindVoice(isSelected, content, message)
        (context as? ChatActivity)?.addOnHideTranscriptionListener {
            playerWidget.transcription?.hideTranscription()
        }
        // Messages without a mid get no transcription state or update listener.
        message.mid?.let { applyTranscriptionState(MessageId(it.toByteArray())) }
        super.bind(message, position, isSelected, preprocessedData)
    }

    private fun applyTranscriptionState(mid: MessageId) {
        val isSelectedMessage = mid == selectedMid
        playerWidget.transcription?.setExpandedTranscriptionContainer(isSelectedMessage)
        playerWidget.transcription?.setOnUpdateListener(object : TranscriptionView.UpdateListener {
            override fun onUpdated() {
                adapter.notifyMessageChanged(mid)
            }

            override fun onCollapsed() {
                selectedMid = null
                adapter.notifyMessageChanged(mid)
            }

            override fun onExpanded() {
                selectedMid = mid
                adapter.notifyMessageChanged(mid)
            }
        })
    }
}
