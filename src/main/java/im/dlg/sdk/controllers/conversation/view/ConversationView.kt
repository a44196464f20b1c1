package im.dlg.sdk.controllers.conversation.view

import android.view.View
import im.dlg.sdk.controllers.conversation.ConversationAdapter
import im.dlg.sdk.controllers.conversation.binders.MessageBinder

/**
 * A row an app supplies (Delegate.createConversationView) for messages of its own data types.
 */
abstract class ConversationView(adapter: ConversationAdapter, itemView: View) : MessageBinder(adapter, itemView)
