/*
 * On each DeleteMessages it hands the mids to the mids store's removeRefs and only logs a failure;
 * other messages are ignored.
 */
package im.dlg.core.modules.messages.actions;

import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.ids.UniqueId;

import java.util.List;

/**
 * Forgets where deleted server messages were kept: their mids' refs are removed, so later updates
 * about them find nothing.
 */
public class MessageDeletionsActor extends ModuleActor {

    public MessageDeletionsActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof DeleteMessages) {
            DeleteMessages m = (DeleteMessages) message;
            // The removal is not awaited, so the actor may take its next message before the store
            // is done.
            context().getMessagesModule().getMidsStore().removeRefs(m.mids)
                    .failure(e -> Logger2.error("MessageDeletionsActor", e));
        }
    }

    public static class DeleteMessages {

        final Peer peer;
        final List<UniqueId> mids;

        public DeleteMessages(Peer peer, List<UniqueId> mids) {
            this.peer = peer;
            this.mids = mids;
        }
    }
}
