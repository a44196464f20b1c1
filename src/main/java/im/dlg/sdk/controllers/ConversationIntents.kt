package im.dlg.sdk.controllers

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.support.v4.content.FileProvider
import android.webkit.MimeTypeMap
import android.widget.ImageView
import im.dlg.core.entity.Peer
import im.dlg.runtime.files.FileSystemReference
import im.dlg.sdk.R
import im.dlg.sdk.util.showShortToast
import java.io.File
import java.util.Locale
import im.dlg.sdk.controllers.contacts.ContactsActivity
import im.dlg.sdk.controllers.conversation.ChatActivity

/**
 * Intents that open conversations.
 */
object ConversationIntents {

    /** The conversation with peer; with compose, the message field is focused at once. */
    @JvmStatic
    fun createIntent(peer: Peer, compose: Boolean, context: Context): Intent {
        val intent = Intent(context, ChatActivity::class.java)
        intent.putExtra("chat_peer", peer.uniqueId)
        intent.putExtra("compose", compose)
        return intent
    }

    /** Picks a contact to write (or call) to. */
    @JvmStatic
    fun createIntent(context: Context): Intent = Intent(context, ContactsActivity::class.java)

    @JvmStatic
    fun createNewMessageIntent(context: Context): Intent = createIntent(context)

    /** The conversation of the group groupId. */
    @JvmStatic
    fun groupIntent(groupId: Int, compose: Boolean, context: Context): Intent = createIntent(Peer.group(groupId), compose, context)

    /**
     * Views the downloaded file at path in an app that shows its type (told by the extension; an
     * unknown one is a plain byte stream), through the file provider of message files.
     */
    @JvmStatic
    fun openDescriptorIntent(context: Context, path: String): Intent {
        val file = File(path)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.toLowerCase(Locale.ROOT)) ?: "application/octet-stream"
        return Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, FILES_AUTHORITY, file), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    @JvmStatic
    fun openFile(activity: Activity, descriptor: String): Intent = openDescriptorIntent(activity, FileSystemReference(descriptor).path)

    /**
     * Shows the downloaded photo of a document message (the photo's view, size, name and sender
     * are what a viewer would show around it; the system's viewer shows the file alone).
     */
    @JvmStatic
    fun openPhoto(activity: Activity, view: ImageView, width: Int, height: Int, name: String?, descriptor: String, senderId: Int) {
        showImage(activity, FileSystemReference(descriptor).path)
    }

    /** Shows the downloaded photo of a photo message (see openPhoto). */
    @JvmStatic
    fun openMediaPreview(activity: Activity, view: ImageView, width: Int, height: Int, fileSize: Int, path: String, senderId: Int) {
        showImage(activity, path)
    }

    private fun showImage(activity: Activity, path: String) {
        try {
            activity.startActivity(openDescriptorIntent(activity, path))
        } catch (e: ActivityNotFoundException) {
            activity.showShortToast(activity.getString(R.string.toast_unable_open))
        }
    }

    // the provider of the files the messages hold (declared in the manifest)
    private const val FILES_AUTHORITY = "im.dlg.sdk.files"
}
