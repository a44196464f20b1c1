package im.dlg.core.entity.content;

/**
 * The service message of a rejected call.
 */
public class CallRejectedContent extends ServiceContent {

    public CallRejectedContent(String text) {
        super(text);
    }

    CallRejectedContent() {

    }
}
