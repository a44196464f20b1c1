/*
 * Shows a location message as a static map image. The image has a fixed size from dimension
 * resources and is added once in init. bind stores the location content and starts the map load. A
 * click opens the stored latitude and longitude through LocationHelper, so a click must come after
 * bind.
 */
package im.dlg.ui.elegant.views.messages

import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.LocationContent
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.LocationHelper
import im.dlg.sdk.util.getDimensionPixels
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler

internal class LocationMessageHolder(adapter: MessagesAdapter, parent: ViewGroup, destroyListener: PendingActionHandler) : BaseMessageHolder(adapter, parent, destroyListener) {

    /**
     * Map size in pixels is read from dimension resources and used as the fixed layout size of the
     * image.
     */
    private val mapWidth: Int = context.getDimensionPixels(R.dimen.chat_location_map_width)
    private val mapHeight: Int = context.getDimensionPixels(R.dimen.chat_location_map_height)

    private var imageView: ImageView = ImageView(context).apply {
        context.getDimensionPixels(R.dimen.sticker_padding).let {
            setPadding(it, it, it, it)
        }
    }
    /**
     * Set only in bind; onMessageClick reads it, so a click before the first bind throws an
     * uninitialized property error.
     */
    private lateinit var locationContent: LocationContent

    init {
        containerContent.addView(imageView, LinearLayout.LayoutParams(mapWidth, mapHeight).apply { gravity = Gravity.CENTER })
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        // Throws ClassCastException if the message content is not LocationContent.
        locationContent = message.content as LocationContent
        LocationHelper.loadStaticMap(context, (locationContent), imageView)
        super.bind(message, position, isSelected, preprocessedData)
    }

    override fun reset() {
        super.reset()
        // Clears the image so a recycled row does not show the previous map while the next one
        // loads.
        imageView.setImageURI(null)
    }

    override fun onMessageClick(currentMessage: Message) {
        LocationHelper.showLocation(((locationContent.latitude to locationContent.longitude)), context)
    }
}
