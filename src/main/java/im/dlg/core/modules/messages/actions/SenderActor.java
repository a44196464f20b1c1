/*
 * Turns each kind of send request into message content, stores it at once as an outgoing pending
 * message through the messages router, and then either uploads its local file or sends it to the
 * server. Requests arrive as actor messages in onReceive and meet in send(). An upload ends with
 * an Uploaded message back to this actor, which stores the message again with the remote file and
 * sends it. The server's answer is applied as an update, and any failure marks the message as an
 * error through the router.
 */
package im.dlg.core.modules.messages.actions;

import android.media.MediaMetadataRetriever;

import im.dlg.core.api.ApiMention;
import im.dlg.core.api.updates.UpdateMessageSent;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageOptions;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.Sticker;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.DocumentContent;
import im.dlg.core.entity.content.FastThumb;
import im.dlg.core.entity.content.FileLocalSource;
import im.dlg.core.entity.content.FileRemoteSource;
import im.dlg.core.entity.content.LocationContent;
import im.dlg.core.entity.content.PhotoContent;
import im.dlg.core.entity.content.StickerContent;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.entity.content.VideoContent;
import im.dlg.core.entity.content.VoiceContent;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.messages.router.MessagesRouter;
import im.dlg.runtime.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the messages of this user. Each message is stored at once as pending (its rid is also its
 * date) and becomes sent only when the server confirms it: the confirmation is applied as an
 * UpdateMessageSent with the server's seq, date and mid. A refused or failed request leaves it in
 * error. The file of a file, voice, photo or video message is uploaded first (FilesModule).
 */
public class SenderActor extends ModuleActor {

    private static final String TAG = "SenderActor";

    public SenderActor(ModuleContext context) {
        super(context);
    }

    /**
     * Looked up from the messages module on each call; every change this actor makes to stored
     * messages (outgoing, error) goes through this router.
     */
    private MessagesRouter router() {
        return context().getMessagesModule().getDialogsSequence();
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof SendTextMessage) {
            SendTextMessage m = (SendTextMessage) message;
            // Text is the only request whose content is built from a plain string; the rid, peer
            // and attachment state pass through unchanged, as in every branch here.
            send(m.rid, m.peer, TextContent.fromText(m.text), m.state);
        } else if (message instanceof SendMessage) {
            SendMessage m = (SendMessage) message;
            send(m.rid, m.peer, m.content, m.state);
        } else if (message instanceof SendLocation) {
            SendLocation m = (SendLocation) message;
            send(m.rid, m.peer, new LocationContent(m.latitude, m.longitude), m.state);
        } else if (message instanceof SendPhoto) {
            SendPhoto m = (SendPhoto) message;
            // The MIME type is fixed to image/jpeg whatever the file is, and the extension comes
            // from the name, so "a.b.jpg" gives "jpg". The long size is narrowed to int, which
            // keeps it as is only for files under 2 GiB.
            send(m.rid, m.peer, new PhotoContent(m.fileName, extension(m.fileName), "image/jpeg",
                    new FileLocalSource(m.fileName, (int) m.size, m.descriptor), m.fastThumb, m.w, m.h), m.state);
        } else if (message instanceof SendVideo) {
            SendVideo m = (SendVideo) message;
            // Same shape as the photo branch, but with video/mp4 and the duration from the
            // request; the descriptor is the third argument of the local source.
            send(m.rid, m.peer, new VideoContent(m.fileName, extension(m.fileName), "video/mp4",
                    new FileLocalSource(m.fileName, (int) m.size, m.descriptor), m.fastThumb, m.w, m.h, m.duration),
                    m.state);
        } else if (message instanceof SendFileMessage) {
            SendFileMessage m = (SendFileMessage) message;
            // Unlike the other file branches, the extension is taken from the request rather than
            // from the name, the MIME type is generic and no thumbnail is given.
            send(m.rid, m.peer, new DocumentContent(m.fileName, m.extension, "application/octet-stream",
                    new FileLocalSource(m.fileName, (int) m.size, m.descriptor), null), m.state);
        } else if (message instanceof SendFile) {
            SendFile m = (SendFile) message;
            // Here the local source gets the request's path as its third argument, where photo and
            // video pass their descriptor.
            send(m.rid, m.peer, new DocumentContent(m.fileName, extension(m.fileName), "audio/mpeg",
                    new FileLocalSource(m.fileName, (int) m.size, m.path), m.fastThumb), m.state);
        } else if (message instanceof SendMediaMessage) {
            SendMediaMessage m = (SendMediaMessage) message;
            // The recording is read from the first entry of src when there is one, else from
            // fileName. For example, with src empty and fileName "/x/a.ogg", both the size and the
            // duration come from "/x/a.ogg". File.length gives 0 for a file that does not exist.
            String path = m.src.isEmpty() ? m.fileName : m.src.get(0);
            send(m.rid, m.peer, new VoiceContent(m.name, extension(m.fileName), "audio/ogg",
                    new FileLocalSource(m.fileName, (int) new File(path).length(), path), null, durationOf(path), 0, null),
                    m.state);
        } else if (message instanceof Uploaded) {
            Uploaded m = (Uploaded) message;
            // The content now holds the remote source, and the message is stored again under the
            // same rid before the server send. sendToServer is called directly because the content
            // no longer needs the upload check in send().
            router().onOutgoing(m.peer, new Message(m.rid, m.rid, m.rid, null, myUid(), m.peer, MessageState.PENDING,
                    m.content, m.state));
            sendToServer(m.rid, m.peer, m.content, m.state);
        } else if (message instanceof SendSticker) {
            SendSticker m = (SendSticker) message;
            // Only the sticker's image goes into the content.
            send(m.rid, m.peer, new StickerContent(m.sticker.getImage()), m.state);
        }
    }

    /**
     * The recording's length in ms, as the platform reads it from the file; 0 when it cannot.
     */
    private static int durationOf(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The platform gives the duration as a decimal string of milliseconds. Text that does
            // not parse throws NumberFormatException, a RuntimeException, which the catch below
            // turns into 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // release runs on every path so the retriever's resources are freed even after a
            // failure. An error from release is swallowed so it cannot replace the value already
            // chosen.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The message is stored as pending before any network work, so it shows at once. Its rid
     * doubles as its date and sort key, which keeps it in send order until the server's date
     * arrives.
     */
    private void send(long rid, Peer peer, AbsContent content, Message.AttachmentState state) {
        Message message = new Message(rid, rid, rid, null, myUid(), peer, MessageState.PENDING, content, state);
        router().onOutgoing(peer, message);

        // Only a DocumentContent whose source is still local is uploaded. Text, location, sticker
        // and content already pointing at a remote file go straight to the server.
        if (content instanceof DocumentContent && ((DocumentContent) content).getSource() instanceof FileLocalSource) {
            upload(rid, peer, (DocumentContent) content, state);
        } else {
            sendToServer(rid, peer, content, state);
        }
    }

    /**
     * The file goes to the server first; the stored message then points at the uploaded file and
     * is sent. A cancelled or failed upload leaves the message in error until resumeUpload sends
     * it again.
     */
    private void upload(long rid, Peer peer, DocumentContent content, Message.AttachmentState state) {
        FileLocalSource local = (FileLocalSource) content.getSource();
        // The callback re-enqueues a SendMessage with the same rid and the original local content,
        // so when it runs the message is stored as pending again and its upload starts over. On
        // success the actor messages itself rather than acting in the callback, so storing and
        // sending happen in its own turn.
        context().getFilesModule().upload(rid, local.getPath(), content.getName(),
                () -> self().send(new SendMessage(rid, peer, content, state, null)))
                .then(file -> self().send(new Uploaded(rid, peer, content.withSource(new FileRemoteSource(file)), state)))
                .failure(e -> router().onMessageError(peer, rid));
    }

    /**
     * Sends the content in its wire form (see AbsContent.toApi), with the messages it replies to
     * or forwards.
     */
    private void sendToServer(long rid, Peer peer, AbsContent content, Message.AttachmentState state) {
        // At most one of these two is set: attached messages become either a forward or a reply
        // reference, never both.
        im.dlg.core.api.MessageReference forward = null;
        im.dlg.core.api.MessageReference reply = null;
        // With no attachment state, or an empty list of attached messages, both references stay
        // null.
        if (state != null && state.getMessages() != null && !state.getMessages().isEmpty()) {
            List<im.dlg.runtime.ids.UniqueId> mids = new ArrayList<>();
            for (Message m : state.getMessages()) {
                // Attached messages without a server mid are left out; if none has one, the
                // reference carries an empty list.
                if (m.getMid() != null) {
                    mids.add(new im.dlg.runtime.ids.UniqueId(m.getMid().toByteArray()));
                }
            }
            if (state.isForward()) {
                forward = new im.dlg.core.api.MessageReference(mids);
            } else {
                reply = new im.dlg.core.api.MessageReference(mids);
            }
        }
        // The server's seq, state, date and mid come back as an UpdateMessageSent applied through
        // the updates module, so the message becomes sent by the same path as any server update.
        // The failure handler follows flatMap, so it also catches a failure while that update is
        // applied.
        api(new im.dlg.core.rpc.SendMessage(context().getOutPeer(peer), rid, AbsContent.toApi(content), null, forward, reply,
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>()))
                .flatMap(res -> updates().applyRelatedUpdate(res.getSeq(), res.getState(),
                        new UpdateMessageSent(peer.toApi(), rid, res.getDate(), res.getMid())))
                .failure(e -> {
                    Logger2.error(TAG, e);
                    router().onMessageError(peer, rid);
                });
    }

    private static String extension(String fileName) {
        // The extension is whatever follows the last dot: "clip.final.mp4" gives "mp4", while
        // "README", "a." and a null name all give "".
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /**
     * The file of the message rid is on the server: content points at it.
     */
    private static class Uploaded {

        final long rid;
        final Peer peer;
        final AbsContent content;
        final Message.AttachmentState state;

        Uploaded(long rid, Peer peer, AbsContent content, Message.AttachmentState state) {
            this.rid = rid;
            this.peer = peer;
            this.content = content;
            this.state = state;
        }
    }

    /**
     * Carries ready-made content, so no content is built here; upload uses it to start a message
     * over with the same rid.
     */
    public static class SendMessage {

        final long rid;
        final Peer peer;
        final AbsContent content;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendMessage(long rid, Peer peer, AbsContent content, Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.content = content;
            this.state = state;
            this.options = options;
        }
    }

    public static class SendTextMessage {

        final long rid;
        final Peer peer;
        final String text;
        final Message.AttachmentState state;
        final List<ApiMention> mentions;
        final MessageOptions options;

        public SendTextMessage(long rid, Peer peer, String text, Message.AttachmentState state,
                               List<ApiMention> mentions, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.text = text;
            this.state = state;
            this.mentions = mentions;
            this.options = options;
        }
    }

    /**
     * Describes a voice recording: src, when not empty, names the file to read first, and name
     * becomes the content's name.
     */
    public static class SendMediaMessage {

        final long rid;
        final Peer peer;
        final ArrayList<String> dk;
        final ArrayList<String> src;
        final String name;
        final String fileName;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendMediaMessage(long rid, Peer peer, ArrayList<String> dk, ArrayList<String> src, String name,
                                String fileName, Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.dk = dk;
            this.src = src;
            this.name = name;
            this.fileName = fileName;
            this.state = state;
            this.options = options;
        }
    }

    /**
     * The size is in the request's long but is narrowed to int when the local source is built.
     */
    public static class SendPhoto {

        final long rid;
        final Peer peer;
        final FastThumb fastThumb;
        final String descriptor;
        final String fileName;
        final long size;
        final int w;
        final int h;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendPhoto(long rid, Peer peer, FastThumb fastThumb, String descriptor, String fileName, long size,
                         int w, int h, Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.fastThumb = fastThumb;
            this.descriptor = descriptor;
            this.fileName = fileName;
            this.size = size;
            this.w = w;
            this.h = h;
            this.state = state;
            this.options = options;
        }
    }

    public static class SendVideo {

        final long rid;
        final Peer peer;
        final String fileName;
        final int w;
        final int h;
        final int duration;
        final FastThumb fastThumb;
        final String descriptor;
        final long size;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendVideo(long rid, Peer peer, String fileName, int w, int h, int duration, FastThumb fastThumb,
                         String descriptor, long size, Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.fileName = fileName;
            this.w = w;
            this.h = h;
            this.duration = duration;
            this.fastThumb = fastThumb;
            this.descriptor = descriptor;
            this.size = size;
            this.state = state;
            this.options = options;
        }
    }

    /**
     * This is the only request that carries its own extension; mimeType is an int code.
     */
    public static class SendFileMessage {

        final long rid;
        final Peer peer;
        final String descriptor;
        final String fileName;
        final long size;
        final int mimeType;
        final Message.AttachmentState state;
        final MessageOptions options;
        final String extension;

        public SendFileMessage(long rid, Peer peer, String descriptor, String fileName, long size, int mimeType,
                               Message.AttachmentState state, MessageOptions options, String extension) {
            this.rid = rid;
            this.peer = peer;
            this.descriptor = descriptor;
            this.fileName = fileName;
            this.size = size;
            this.mimeType = mimeType;
            this.state = state;
            this.options = options;
            this.extension = extension;
        }
    }

    /**
     * Only latitude and longitude go into the content; both are boxed Doubles and are unboxed by
     * the LocationContent constructor.
     */
    public static class SendLocation {

        final long rid;
        final Peer peer;
        final Double latitude;
        final Double longitude;
        final String street;
        final String place;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendLocation(long rid, Peer peer, Double latitude, Double longitude, String street, String place,
                            Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.latitude = latitude;
            this.longitude = longitude;
            this.street = street;
            this.place = place;
            this.state = state;
            this.options = options;
        }
    }

    /**
     * An audio file; path is where the file is stored on this device.
     */
    public static class SendFile {

        final long rid;
        final Peer peer;
        final String fileName;
        final String descriptor;
        final long size;
        final String path;
        final FastThumb fastThumb;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendFile(long rid, Peer peer, String fileName, String descriptor, long size, String path,
                        FastThumb fastThumb, Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.fileName = fileName;
            this.descriptor = descriptor;
            this.size = size;
            this.path = path;
            this.fastThumb = fastThumb;
            this.state = state;
            this.options = options;
        }
    }

    /**
     * Only the sticker's image reaches the message content.
     */
    public static class SendSticker {

        final long rid;
        final Peer peer;
        final Sticker sticker;
        final Message.AttachmentState state;
        final MessageOptions options;

        public SendSticker(long rid, Peer peer, Sticker sticker, Message.AttachmentState state, MessageOptions options) {
            this.rid = rid;
            this.peer = peer;
            this.sticker = sticker;
            this.state = state;
            this.options = options;
        }
    }
}
