package im.dlg.core.modules.messages.dialogs;

import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.MessageState;
import im.dlg.core.entity.MessageType;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.PeerType;
import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.entity.content.CallEndedContent;
import im.dlg.core.entity.content.CallMissedContent;
import im.dlg.core.entity.content.CallRejectedContent;
import im.dlg.core.entity.content.TextContent;
import im.dlg.core.modules.ModuleContext;

/**
 * Makes the chat list entries: a chat's entry is rebuilt whenever its last message, unread count,
 * favourite flag or archived date changes. A chat without an entry gets one titled with its peer's
 * name (empty until the user or group has loaded; the router then sets it).
 */
public class DialogsHelper {

    private final ModuleContext context;

    public DialogsHelper(ModuleContext context) {
        this.context = context;
    }

    /**
     * The entry of peer, created when missing.
     */
    public Dialog get(Peer peer) {
        Dialog dialog = context.getMessagesModule().getDialogs().getValue(peer.getUniqueId());
        if (dialog == null) {
            AbsContent empty = TextContent.fromText("");
            dialog = new Dialog(peer, 0, nameOf(peer), null, null, 0, 0, MessageType.TEXT, "", empty,
                    null, 0, 0, 0, 0, 0, false);
        }
        return dialog;
    }

    /**
     * The peer's user or group name; "" while it has not loaded.
     */
    private String nameOf(Peer peer) {
        String name = peer.getPeerType() == PeerType.GROUP
                ? context.getGroupsModule().get(peer.getPeerId()).getName().get()
                : context.getUsersModule().get(peer.getPeerId()).getName().get();
        return name == null ? "" : name;
    }

    /**
     * The entry with its peer's new name as its title.
     */
    public Dialog withTitle(Dialog d, String title) {
        return new Dialog(d.getPeer(), d.getWeight(), title, d.getSubtitle(), d.getAvatar(), d.getUnreadCount(),
                d.getRid(), d.getMessageType(), d.getText(), d.getContent(), d.getMessageState(), d.getSenderId(),
                d.getDate(), d.getMuteState(), d.getPinnedDate(), d.getArchivedDate(), d.isFavourite());
    }

    /**
     * The entry with message as its last message, sorted by the message's date.
     */
    public Dialog withMessage(Dialog d, Message m, int unreadCount) {
        return new Dialog(d.getPeer(), m.getDate(), d.getTitle(), d.getSubtitle(), d.getAvatar(), unreadCount,
                m.getRid(), typeOf(m.getContent()), textOf(m.getContent()), m.getContent(), m.getMessageState(),
                m.getSenderId(), m.getDate(), d.getMuteState(), d.getPinnedDate(), d.getArchivedDate(),
                d.isFavourite());
    }

    /**
     * The entry without a last message (after its chat was cleared).
     */
    public Dialog withoutMessage(Dialog d) {
        return new Dialog(d.getPeer(), d.getWeight(), d.getTitle(), d.getSubtitle(), d.getAvatar(), 0,
                0, MessageType.TEXT, "", TextContent.fromText(""), null, 0, d.getDate(), d.getMuteState(),
                d.getPinnedDate(), d.getArchivedDate(), d.isFavourite());
    }

    public Dialog withUnreadCount(Dialog d, int unreadCount) {
        return new Dialog(d.getPeer(), d.getWeight(), d.getTitle(), d.getSubtitle(), d.getAvatar(), unreadCount,
                d.getRid(), d.getMessageType(), d.getText(), d.getContent(), d.getMessageState(), d.getSenderId(),
                d.getDate(), d.getMuteState(), d.getPinnedDate(), d.getArchivedDate(), d.isFavourite());
    }

    public Dialog withMessageState(Dialog d, MessageState state) {
        return new Dialog(d.getPeer(), d.getWeight(), d.getTitle(), d.getSubtitle(), d.getAvatar(),
                d.getUnreadCount(), d.getRid(), d.getMessageType(), d.getText(), d.getContent(), state,
                d.getSenderId(), d.getDate(), d.getMuteState(), d.getPinnedDate(), d.getArchivedDate(),
                d.isFavourite());
    }

    public Dialog withFavourite(Dialog d, boolean favourite) {
        return new Dialog(d.getPeer(), d.getWeight(), d.getTitle(), d.getSubtitle(), d.getAvatar(),
                d.getUnreadCount(), d.getRid(), d.getMessageType(), d.getText(), d.getContent(),
                d.getMessageState(), d.getSenderId(), d.getDate(), d.getMuteState(), d.getPinnedDate(),
                d.getArchivedDate(), favourite);
    }

    /**
     * archivedDate 0 takes the entry out of the archive.
     */
    public Dialog withArchivedDate(Dialog d, long archivedDate) {
        return new Dialog(d.getPeer(), d.getWeight(), d.getTitle(), d.getSubtitle(), d.getAvatar(),
                d.getUnreadCount(), d.getRid(), d.getMessageType(), d.getText(), d.getContent(),
                d.getMessageState(), d.getSenderId(), d.getDate(), d.getMuteState(), d.getPinnedDate(),
                archivedDate, d.isFavourite());
    }

    private static MessageType typeOf(AbsContent content) {
        if (content instanceof CallEndedContent) {
            return MessageType.SERVICE_CALL_ENDED;
        } else if (content instanceof CallMissedContent) {
            return MessageType.SERVICE_CALL_MISSED;
        } else if (content instanceof CallRejectedContent) {
            return MessageType.SERVICE_CALL_REJECTED;
        }
        return MessageType.TEXT;
    }

    /**
     * Only text content has a text to show; other contents show "".
     */
    private static String textOf(AbsContent content) {
        if (content instanceof TextContent) {
            return ((TextContent) content).getText();
        }
        return "";
    }
}
