/*
 * Reads the chat's argument Bundle and sends its content in a fixed order. Forwarded messages go
 * first as one message, then the text, then content Uris, then file Uris and listed paths as
 * documents. Content Uris are copied to a temp file before sending; file Uris and paths are sent
 * from where they are. At the end every handled key is removed, so a second call on the same
 * Bundle sends nothing.
 */
package im.dlg.sdk.controllers.conversation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.provider.DocumentFile
import im.dlg.core.entity.Message
import im.dlg.core.entity.Peer
import im.dlg.sdk.core.SharingState
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.UriFileUtils
import java.io.File

/**
 * Sends to a chat what ChatActivity was opened with: the messages being forwarded (extra forward),
 * a shared text (Intent.EXTRA_TEXT) and shared files (Intent.EXTRA_STREAM, or the paths of
 * send_uri / send_uri_multiple). The extras are removed once sent.
 */
object SharedContentSender {

    const val EXTRA_FORWARD = "forward"

    @JvmStatic
    fun send(context: Context, peer: Peer, args: Bundle?) {
        args ?: return
        val messenger = Messengers.messenger()
        if (args.getBoolean(EXTRA_FORWARD)) {
            val messages = SharingState.takeForwarded()
            if (messages.isNotEmpty()) {
                // All forwarded messages go as one attachment, and its source peer is taken from
                // the first message.
                messenger.sendMessage(peer, "", Message.AttachmentState.PeerAttachment(messages[0].peer, messages))
            }
        }
        // Null, empty or blank text is not sent.
        args.getCharSequence(Intent.EXTRA_TEXT)?.toString()?.takeIf { it.isNotBlank() }?.let {
            messenger.sendMessage(peer, it)
        }
        val files = ArrayList<String>()
        args.getString("send_uri")?.let { files.add(it) }
        args.getStringArray("send_uri_multiple")?.let { files.addAll(it) }
        val streams = ArrayList<Uri>()
        val stream = args.get(Intent.EXTRA_STREAM)
        // EXTRA_STREAM may hold one Uri or a list of them; entries in a list that are not Uris are
        // skipped.
        when (stream) {
            is Uri -> streams.add(stream)
            is ArrayList<*> -> stream.filterIsInstance<Uri>().forEach { streams.add(it) }
        }
        // Content Uris are sent in this loop, while file Uris only join files. As a result, file
        // Uris go out later, after the send_uri and send_uri_multiple paths.
        for (uri in streams) {
            if (uri.scheme == "file") {
                files.add(uri.path!!)
            } else {
                val name = DocumentFile.fromSingleUri(context, uri)?.name ?: uri.lastPathSegment ?: "file"
                val path = UriFileUtils.copyUriToTempFile(context, uri)
                sendFile(peer, name, path)
            }
        }
        for (path in files) {
            sendFile(peer, File(path).name, path)
        }
        for (key in arrayOf(EXTRA_FORWARD, Intent.EXTRA_TEXT, Intent.EXTRA_STREAM, "send_uri", "send_uri_multiple")) {
            args.remove(key)
        }
    }

    private fun sendFile(peer: Peer, name: String, path: String) {
        Messengers.messenger().modules.messagesModule.sendDocument(peer, name, 0, path, null, null, UriFileUtils.getFileExtension(name))
    }
}
