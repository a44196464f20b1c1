package im.dlg.sdk.controllers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract

/** The intents the chat list's buttons start. */
object Intents {

    /** The screen that starts a new chat. */
    fun composeIntent(context: Context): Intent = ConversationIntents.createNewMessageIntent(context)

    /** The phone book's "new contact" screen. */
    fun addContactIntent(activity: Activity?): Intent =
            Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
}
