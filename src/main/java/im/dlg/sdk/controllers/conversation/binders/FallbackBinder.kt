package im.dlg.sdk.controllers.conversation.binders

import android.view.View
import im.dlg.sdk.controllers.conversation.ConversationAdapter

/** Row of a message whose kind has no binder of its own: shown as an unsupported message. */
class FallbackBinder(adapter: ConversationAdapter, itemView: View) : UnsupportedBinder(adapter, itemView)
