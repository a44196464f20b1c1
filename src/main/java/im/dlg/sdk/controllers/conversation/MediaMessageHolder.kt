/*
 * Binds text messages that carry media items: a player widget, a link preview with a loaded image,
 * and interactive actions. bindData first hides all three sections, then walks the content's media
 * items to fill them, and finally hands text binding to TextHolder. The preview image load is
 * remembered by file reference, so rebinding the same image does not start it again. unbind
 * releases the player, detaches the image load and forgets the reference, so the holder can be
 * bound to a different message.
 */
package im.dlg.sdk.controllers.conversation

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import im.dlg.core.entity.FileLocation
import im.dlg.core.entity.ImageLocation
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.TextContent
import im.dlg.core.viewmodel.FileDownloadViewModel
import im.dlg.sdk.R
import im.dlg.sdk.controllers.conversation.holders.TextHolder
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.FileLoaderProvider
import im.dlg.sdk.util.PlayerWidget
import im.dlg.sdk.view.InteractiveActionsView

class MediaMessageHolder(adapter: ConversationAdapter, itemView: View) : TextHolder(adapter, itemView) {
    private val context: Context
    /**
     * Player for the latest media item. It is released and replaced for each item that has media,
     * and released again on unbind.
     */
    private var mediaView: PlayerWidget? = null
    private var mediaContainer: FrameLayout
    private var actionsView: InteractiveActionsView
    private val linkPreviewLayout: RelativeLayout
    private lateinit var enrichrImageView: ImageView
    private lateinit var title: TextView
    private lateinit var description: TextView
    /**
     * Reference of the last image handed to the loader. showEnrichrImage compares against it to
     * skip repeat loads, and unbind clears it.
     */
    private var currentFileReference: FileLocation? = null
    /**
     * Handle of the running preview image load, detached and dropped on unbind.
     */
    private var imageRequest: FileDownloadViewModel? = null

    init {
        context = adapter.context
        mediaContainer = itemView.findViewById(R.id.mediaContainer)
        actionsView = itemView.findViewById(R.id.actions_view)
        linkPreviewLayout = itemView.findViewById(R.id.layout_link_preview)
        mediaContainer = itemView.findViewById(R.id.mediaContainer)

        // Preview child views are looked up inside the preview layout rather than the whole item,
        // so ids such as title resolve within it.
        linkPreviewLayout.run {
            enrichrImageView = findViewById(R.id.image)
            title = findViewById(R.id.title)
            description = findViewById(R.id.description)
        }
    }

    override fun bindData(message: Message, lastReadId: Long, lastReceivedId: Long, itemRepeatable: Boolean, data: PreprocessedData) {

        (message.content as TextContent).apply {
            val fileResults = medias.size
            // All sections are reset first, so a reused holder does not keep showing the previous
            // message's media, preview or actions.
            mediaContainer.visibility = View.GONE
            linkPreviewLayout.visibility = View.GONE
            actionsView.visibility = View.GONE

            if (fileResults > 0) {
                for (item in medias) {
                    val linkPreviewData = item?.linkPreview
                    val mediaData = item?.media
                    val actions = item.actions

                    if (mediaData != null) {
                        // The previous player is released before a new one is created; the
                        // container is then cleared so only the new widget's view is attached.
                        mediaView?.release()
                        mediaView = PlayerWidget(context)
                        mediaContainer = itemView.findViewById(R.id.mediaContainer)
                        mediaContainer.run {
                            visibility = View.VISIBLE
                            removeAllViews()
                            addView(mediaView?.view)
                        }
                        mediaView?.bind(itemRepeatable, this, message)
                    }

                    // Every item sets the preview and actions visibility, so with several items
                    // the last one decides. For example, item 1 with a preview and item 2 without
                    // leaves the preview hidden.
                    if (linkPreviewData != null) {
                        linkPreviewLayout.visibility = View.VISIBLE
                        title.text = linkPreviewData.title
                        description.text = linkPreviewData.description
                        val image = linkPreviewData.image

                        if (image != null) {
                            // The preview image is turned into a file reference for the loader and
                            // the duplicate check.
                            val fileReference = ImageLocation(image, "").reference
                            showEnrichrImage(fileReference)
                        }
                    } else  {
                        linkPreviewLayout.visibility = View.GONE
                    }

                    if (actions.isNotEmpty()) {
                        actionsView.visibility = View.VISIBLE
                        actionsView.bindActions(message, actions)
                    }else {
                        actionsView.visibility = View.GONE
                        actionsView.bindActions(message, null)
                    }
                }
            } else {
               this@MediaMessageHolder.text.visibility = View.VISIBLE
            }
            // Text binding runs last, after the media, preview and actions sections are set up.
            super.bindData(message, lastReadId, lastReceivedId, itemRepeatable, data)
        }
    }

    fun showEnrichrImage(fileReference: FileLocation) {
        // Same reference as the last load: return early so rebinding the same message does not
        // restart the download.
        if (currentFileReference == fileReference) {
            return
        }

        currentFileReference = fileReference
        imageRequest = FileLoaderProvider.loadFileIntoImageView(itemView.context, fileReference, enrichrImageView)
    }

    /**
     * Clearing currentFileReference makes the next showEnrichrImage call load again, even for the
     * same file.
     */
    override fun unbind() {
        super.unbind()
        mediaView?.release()
        imageRequest?.detach()
        imageRequest = null
        currentFileReference = null
    }
}
