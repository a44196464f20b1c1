package im.dlg.core.entity.content;

import im.dlg.core.api.ApiTextMessage;
import im.dlg.core.api.Message;
import im.dlg.runtime.bser.BserParser;

import java.io.IOException;

/**
 * Base of the contents a message holds. A stored message keeps its content as a kind number
 * (see kindOf) and the content's own bytes.
 */
public abstract class AbsContent extends MessageContent {

    /**
     * The wire message's bytes are read as a text message, or, when they name a content kind
     * (field 20, see toApi), as that content; bytes that are neither give UnsupportedContent.
     */
    public static AbsContent fromApi(Message message) {
        try {
            im.dlg.runtime.bser.BserValues values = new im.dlg.runtime.bser.BserValues(message.toByteArray());
            if (values.optInt(20) != null) {
                return load(values.getInt(20), values.getBytes(21));
            }
            ApiTextMessage text = BserParser.parse(new ApiTextMessage(), message.toByteArray());
            return TextContent.fromText(text.getText());
        } catch (IOException | RuntimeException e) {
            return new UnsupportedContent();
        }
    }

    /**
     * The wire form of a content: a text without media items as a text message, any other content (a
     * text with interactive actions among them) as its kind (field 20) and its stored bytes (field
     * 21). A file content goes out once its file is on the server.
     */
    public static Message toApi(AbsContent content) {
        try {
            if (content instanceof TextContent && ((TextContent) content).getMediaItems().isEmpty()) {
                return Message.fromBytes(((TextContent) content).getTextMessage().toByteArray());
            }
            im.dlg.runtime.bser.BserWriter writer = new im.dlg.runtime.bser.BserWriter();
            writer.writeInt(20, kindOf(content));
            writer.writeBytes(21, content.toByteArray());
            return Message.fromBytes(writer.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Storage number of a content's class; the reverse of load. Unknown classes store as
     * unsupported (0).
     */
    public static int kindOf(AbsContent content) {
        if (content instanceof TextContent) {
            return 1;
        } else if (content instanceof PhotoContent) {
            return 2;
        } else if (content instanceof VideoContent) {
            return 3;
        } else if (content instanceof VoiceContent) {
            return 4;
        } else if (content instanceof DocumentContent) {
            return 5;
        } else if (content instanceof ContactContent) {
            return 6;
        } else if (content instanceof LocationContent) {
            return 7;
        } else if (content instanceof StickerContent) {
            return 8;
        } else if (content instanceof CallEndedContent) {
            return 9;
        } else if (content instanceof CallMissedContent) {
            return 10;
        } else if (content instanceof CallRejectedContent) {
            return 11;
        } else if (content instanceof ServiceContent) {
            return 12;
        } else if (content instanceof ServiceContent2) {
            return 13;
        } else if (content instanceof CallContent) {
            return 14;
        }
        return 0;
    }

    private static AbsContent emptyOfKind(int kind) {
        switch (kind) {
            case 1:
                return new TextContent();
            case 2:
                return new PhotoContent();
            case 3:
                return new VideoContent();
            case 4:
                return new VoiceContent();
            case 5:
                return new DocumentContent();
            case 6:
                return new ContactContent();
            case 7:
                return new LocationContent();
            case 8:
                return new StickerContent();
            case 9:
                return new CallEndedContent();
            case 10:
                return new CallMissedContent();
            case 11:
                return new CallRejectedContent();
            case 12:
                return new ServiceContent();
            case 13:
                return new ServiceContent2();
            case 14:
                return new CallContent();
            default:
                return new UnsupportedContent();
        }
    }

    public static AbsContent load(int kind, byte[] data) throws IOException {
        return BserParser.parse(emptyOfKind(kind), data);
    }
}
