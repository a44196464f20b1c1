/*
 * Applies favourite-flag changes to chat list entries through the messages router. A change can be
 * sent one way, or asked for so the caller learns when it has been applied.
 */
package im.dlg.core.modules.messages.dialogs;

import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

/**
 * Sets the favourite flag of chat list entries, one change at a time.
 */
public class FavouritesActor extends ModuleActor {

    public FavouritesActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof SetFavourite) {
            apply((SetFavourite) message);
        }
    }

    /**
     * Does the same change as onReceive, then answers with VoidResult once the router has been
     * called. Other asks go to the base actor.
     */
    @Override
    public Promise onAsk(Object message) throws Exception {
        if (message instanceof SetFavourite) {
            apply((SetFavourite) message);
            return Promise.success(VoidResult.INSTANCE);
        }
        return super.onAsk(message);
    }

    /**
     * The router owns the entry and rebuilds it with the new flag.
     */
    private void apply(SetFavourite m) {
        context().getMessagesModule().getDialogsSequence().onFavourite(m.peer, m.favourite);
    }

    public static class SetFavourite {

        final Peer peer;
        final boolean favourite;

        public SetFavourite(Peer peer, boolean favourite) {
            this.peer = peer;
            this.favourite = favourite;
        }
    }
}
