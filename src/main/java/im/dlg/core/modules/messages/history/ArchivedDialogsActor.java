/*
 * Moves chat list entries into or out of the archive by giving the router an archived date. A
 * change can be sent, or asked for so the caller knows when it has been applied.
 */
package im.dlg.core.modules.messages.history;

import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

/**
 * Moves chat list entries into and out of the archive: an archived entry keeps the time it was
 * archived here, an unarchived one 0.
 */
public class ArchivedDialogsActor extends ModuleActor {

    public ArchivedDialogsActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof SetArchived) {
            apply((SetArchived) message);
        }
    }

    /**
     * Applies the change the same way as onReceive, then answers with VoidResult; unknown asks
     * fall through to the base actor.
     */
    @Override
    public Promise onAsk(Object message) throws Exception {
        if (message instanceof SetArchived) {
            apply((SetArchived) message);
            return Promise.success(VoidResult.INSTANCE);
        }
        return super.onAsk(message);
    }

    private void apply(SetArchived m) {
        // The archived date is this device's clock in milliseconds when archiving and 0 when
        // unarchiving. The 0 is the value an entry treats as not archived.
        context().getMessagesModule().getDialogsSequence().onArchived(m.peer,
                m.archived ? System.currentTimeMillis() : 0);
    }

    public static class SetArchived {

        final Peer peer;
        final boolean archived;

        public SetArchived(Peer peer, boolean archived) {
            this.peer = peer;
            this.archived = archived;
        }
    }
}
