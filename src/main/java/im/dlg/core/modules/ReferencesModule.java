package im.dlg.core.modules;

import im.dlg.core.entity.Message;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.runtime.promise.Promise;

import java.util.List;
import java.util.Map;

/**
 * Finds the messages that forwards and replies point at.
 */
public class ReferencesModule {

    private final ModuleContext context;

    public ReferencesModule(ModuleContext context) {
        this.context = context;
    }

    /**
     * The referenced messages known on this device, by server id. depth is how many levels of
     * references the caller needs; a stored message already carries its own references, so one
     * look-up serves every depth.
     */
    public Promise<Map<UniqueId, Message>> loadMessages(List<UniqueId> mids, int depth) {
        return context.getMessagesModule().loadMessagesByIds(mids);
    }
}
