package im.dlg.sdk.controllers.conversation.binders

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import im.dlg.core.entity.Message
import im.dlg.runtime.platform.components.SdkComponent
import im.dlg.sdk.R
import im.dlg.sdk.controllers.conversation.ConversationAdapter

/**
 * A row of the conversation list. bind shows the message in the row's R.id.text view: the text
 * the controller's decorator made for it, or else what content() tells of it; selected rows are
 * marked activated. An app may replace a binder through DialogSDK.delegateHolder.
 */
abstract class MessageBinder(protected val adapter: ConversationAdapter, itemView: View) :
        RecyclerView.ViewHolder(itemView), SdkComponent {

    protected val textView: TextView? = itemView.findViewById(R.id.text)

    var message: Message? = null
        private set

    open fun bind(message: Message, next: Message?, prev: Message?, inReadId: Long, outReadId: Long, decorated: CharSequence?) {
        this.message = message
        itemView.isActivated = adapter.isSelected(message)
        textView?.text = decorated ?: content(message)
    }

    open fun unbind() {
        message = null
        textView?.text = null
    }

    /** What the row shows for the message when no decorated text is given. */
    protected abstract fun content(message: Message): CharSequence
}
