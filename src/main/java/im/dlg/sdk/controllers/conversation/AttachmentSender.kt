package im.dlg.sdk.controllers.conversation

import android.content.Context
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.support.v4.provider.DocumentFile
import im.dlg.core.entity.Peer
import im.dlg.core.entity.content.ContactContent
import im.dlg.core.messaging.MessagesModule
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.UriFileUtils
import java.io.File

/**
 * Sends to a chat what the composer's attach path got: a photo, a file, a recording or a contact
 * card (vCard) that the picker, the recorder or the contacts app handed back as a Uri, or the
 * device's last known location.
 */
object AttachmentSender {

    @JvmStatic
    fun sendPhoto(context: Context, peer: Peer, uri: Uri) {
        val (name, path) = localCopy(context, uri)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        messages().sendPhoto(peer, name, bounds.outWidth, bounds.outHeight, null, path, null, null)
    }

    @JvmStatic
    fun sendDocument(context: Context, peer: Peer, uri: Uri) {
        val (name, path) = localCopy(context, uri)
        messages().sendDocument(peer, name, 0, path, null, null, UriFileUtils.getFileExtension(name))
    }

    @JvmStatic
    fun sendVoice(context: Context, peer: Peer, uri: Uri) {
        val (name, path) = localCopy(context, uri)
        messages().sendVoice(peer, name, ArrayList(), arrayListOf(path), name, null, null)
    }

    /** The card's name (FN), phones (TEL) and e-mails (EMAIL). */
    @JvmStatic
    fun sendContact(context: Context, peer: Peer, uri: Uri) {
        val lines = context.contentResolver.openInputStream(uri)!!.bufferedReader().use { it.readLines() }
        var name = ""
        val phones = ArrayList<String>()
        val emails = ArrayList<String>()
        for (line in lines) {
            val value = line.substringAfter(':', "").trim()
            when (line.substringBefore(':').substringBefore(';').trim().uppercase()) {
                "FN" -> name = value
                "TEL" -> phones.add(value)
                "EMAIL" -> emails.add(value)
            }
        }
        messages().sendContent(peer, ContactContent(name, null, phones, emails), null, null)
    }

    /** The newest location any enabled provider knows; false when none knows one. */
    @JvmStatic
    fun sendLastLocation(context: Context, peer: Peer): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }
                .maxByOrNull { it.time } ?: return false
        messages().sendLocation(peer, location.latitude, location.longitude, null, null, null, null)
        return true
    }

    /** The name and a local path of the file at uri (a content Uri's file is copied first). */
    private fun localCopy(context: Context, uri: Uri): Pair<String, String> {
        if (uri.scheme == "file") {
            return File(uri.path!!).name to uri.path!!
        }
        val name = DocumentFile.fromSingleUri(context, uri)?.name ?: uri.lastPathSegment ?: "file"
        return name to UriFileUtils.copyUriToTempFile(context, uri)
    }

    private fun messages(): MessagesModule = Messengers.messenger().modules.messagesModule
}
