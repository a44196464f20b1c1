package im.dlg.core.entity.content;

/**
 * The service message of a missed call.
 */
public class CallMissedContent extends ServiceContent {

    public CallMissedContent(String text) {
        super(text);
    }

    CallMissedContent() {

    }
}
