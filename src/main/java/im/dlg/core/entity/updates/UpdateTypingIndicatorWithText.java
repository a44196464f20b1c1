/*
 * Same shape as UpdateTypingIndicator plus the user id. It is an immutable CbusUpdate whose four
 * values are stored exactly as passed.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.network.parser.CbusUpdate;

/**
 * An ended typing indicator of a user, with its draft content and text.
 */
public class UpdateTypingIndicatorWithText implements CbusUpdate {

    private final int type;
    /**
     * A primitive int, so unlike the boxed ids of the bus updates it can never be null.
     */
    private final int userId;
    private final AbsContent content;
    private final String text;

    public UpdateTypingIndicatorWithText(int type, int userId, AbsContent content, String text) {
        this.type = type;
        this.userId = userId;
        this.content = content;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public int getUserId() {
        return userId;
    }

    public AbsContent getContent() {
        return content;
    }

    public String getText() {
        return text;
    }
}
