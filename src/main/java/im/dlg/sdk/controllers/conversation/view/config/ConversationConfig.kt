package im.dlg.sdk.controllers.conversation.view.config

/** Settings of the conversation screen an app may give DialogSDK. */
class ConversationConfig
