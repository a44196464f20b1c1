/*
 * An immutable CbusUpdate holding the chat peer, the typing user's id and the TypingKind. It
 * mirrors UpdateTypingStopped field for field, so the two can be matched by the same three values.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.entity.Peer;
import im.dlg.core.entity.TypingKind;
import im.dlg.core.network.parser.CbusUpdate;

/**
 * A user started typing in a chat.
 */
public class UpdateTypingStarted implements CbusUpdate {

    private final Peer peer;
    private final int userId;
    private final TypingKind kind;

    public UpdateTypingStarted(Peer peer, int userId, TypingKind kind) {
        this.peer = peer;
        this.userId = userId;
        this.kind = kind;
    }

    public Peer getPeer() {
        return peer;
    }

    public int getUserId() {
        return userId;
    }

    public TypingKind getKind() {
        return kind;
    }
}
