package im.dlg.core.entity.content;

/**
 * The service message of a ended call.
 */
public class CallEndedContent extends ServiceContent {

    public CallEndedContent(String text) {
        super(text);
    }

    CallEndedContent() {

    }
}
