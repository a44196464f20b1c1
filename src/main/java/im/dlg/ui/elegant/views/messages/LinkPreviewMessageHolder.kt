/*
 * Binds a text message that carries media: it can add an inline player, fill a link preview card
 * with title, description and image, and show interactive actions for mentions. It then hands over
 * to the text binding. The link preview image goes through loadFile, which remembers the last
 * reference so rebinding the same image starts no second download. reset detaches the player and
 * cancels the pending image load, so each bind starts from a row without the player.
 */
package im.dlg.ui.elegant.views.messages

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import im.dlg.core.entity.FileLocation
import im.dlg.core.entity.ImageLocation
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.TextContent
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.sdk.R
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.FileLoaderProvider
import im.dlg.sdk.util.PlayerWidget
import im.dlg.sdk.util.setVisibleIf
import im.dlg.sdk.view.InteractiveActionsView
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

internal class LinkPreviewMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : TextMessageHolder(adapter, parent, destroyListener) {

    /**
     * Created on first use, only when a media entry has a file location.
     */
    private val playerWidget: PlayerWidget by lazy { PlayerWidget(context) }
    private val enrichrImageView: ImageView by lazy { layoutLinkPreview.findViewById(R.id.image) }
    private val title: TextView by lazy { layoutLinkPreview.findViewById(R.id.title) }
    private val description: TextView by lazy { layoutLinkPreview.findViewById(R.id.description) }
    internal val layoutLinkPreview: RelativeLayout = itemView.findViewById(R.id.layout_link_preview)
    private val actionsView: InteractiveActionsView = itemView.findViewById(R.id.actions_view)

    /**
     * Last reference passed to loadFile; a repeated call with an equal reference returns early.
     */
    private var fileReference: FileLocation? = null
    /**
     * Handle to the image load in progress, kept so reset can cancel it.
     */
    private var mediaLoader: FileDownloadViewModel? = null

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        val messageContent = message.content as TextContent?
        if (messageContent != null) {
            val mediaList = messageContent.medias

            textView setVisibleIf { !(mediaList.isEmpty()) }

            // Visibility of the preview card and actions view is set on every pass, so the last
            // media entry decides it: with two entries where only the first has a link preview,
            // the card ends hidden.
            for (media in mediaList) {
                if (media?.fileLocation != null) {
                    // Attach the player only when it has no parent, because adding a view that
                    // already has a parent throws; reset detaches it again.
                    if (playerWidget.view.parent == null) containerContent.addView(playerWidget.view)
                    playerWidget.bind(isSelected, messageContent, message)
                }

                layoutLinkPreview setVisibleIf { media?.linkPreview != null }

                val linkPreview = media?.linkPreview
                if (linkPreview != null) {
                    title.text = linkPreview.title
                    description.text = linkPreview.description
                    linkPreview.image?.let { loadFile(ImageLocation(it, "").reference) }
                }

                actionsView.bindActions(message, media?.mentions)
                actionsView setVisibleIf { media?.mentions?.isNotEmpty() }
            }
        }

        // Runs after the media loop, so the base text binding sets the text view's content and
        // visibility last.
        super.bind(message, position, isSelected, preprocessedData)
    }

    fun loadFile(fileReference: FileLocation) {
        if (this.fileReference == fileReference) {
            return
        }

        this.fileReference = fileReference
        mediaLoader = FileLoaderProvider.loadFileIntoImageView(context.applicationContext, fileReference, enrichrImageView)
    }

    /**
     * Also clears the player and cancels the pending image load, so a recycled row keeps no stale
     * media.
     */
    override fun reset() {
        super.reset()
        playerWidget.reset()
        containerContent.removeView(playerWidget.view)
        mediaLoader?.cancel()
        mediaLoader = null
    }
}
