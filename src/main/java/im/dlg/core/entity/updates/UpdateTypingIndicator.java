/*
 * An immutable CbusUpdate holding an int type code, draft content and text, with no user or peer;
 * all three are stored unchecked.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.entity.content.AbsContent;
import im.dlg.core.network.parser.CbusUpdate;

/**
 * An active typing indicator with its draft content and text.
 */
public class UpdateTypingIndicator implements CbusUpdate {

    /**
     * A plain int, unlike the TypingKind of UpdateTypingStarted, and its value is not validated
     * here.
     */
    private final int type;
    private final AbsContent content;
    private final String text;

    public UpdateTypingIndicator(int type, AbsContent content, String text) {
        this.type = type;
        this.content = content;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public AbsContent getContent() {
        return content;
    }

    public String getText() {
        return text;
    }
}
