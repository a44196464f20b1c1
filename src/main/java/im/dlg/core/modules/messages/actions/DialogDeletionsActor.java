/*
 * Receives Clear messages and tells the dialogs sequence to clear the named peer's chat on the
 * actor's own thread; other messages are ignored.
 */
package im.dlg.core.modules.messages.actions;

import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;

/**
 * Clears chats here at once, before the server has answered the clear request.
 */
public class DialogDeletionsActor extends ModuleActor {

    public DialogDeletionsActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof Clear) {
            context().getMessagesModule().getDialogsSequence().onChatClear(((Clear) message).peer);
        }
    }

    /**
     * Message naming the chat to clear.
     */
    public static class Clear {

        final Peer peer;

        public Clear(Peer peer) {
            this.peer = peer;
        }
    }
}
