package im.dlg.core.viewmodel;

import java.util.List;

/**
 * A named section of the chat list (such as "favourites") with its entries.
 */
public class DialogGroup {

    private final String name;
    private final List<DialogItem> dialogs;

    public DialogGroup(String name, List<DialogItem> dialogs) {
        this.name = name;
        this.dialogs = dialogs;
    }

    public String getName() {
        return name;
    }

    public List<DialogItem> getDialogs() {
        return dialogs;
    }
}
