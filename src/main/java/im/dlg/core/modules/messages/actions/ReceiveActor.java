package im.dlg.core.modules.messages.actions;

import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.Message;
import im.dlg.core.entity.Peer;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;

import java.util.List;

/**
 * Hands newly arrived messages on, away from the thread that stored them: each goes to the
 * messages module's listeners, and one that is now its chat's last message to the last-message
 * state.
 */
public class ReceiveActor extends ModuleActor {

    public ReceiveActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof MessagesReceived) {
            MessagesReceived m = (MessagesReceived) message;
            MessagesModule messages = context().getMessagesModule();
            Dialog dialog = messages.getDialogs().getValue(m.peer.getUniqueId());
            for (Message msg : m.messages) {
                messages.notifyListeners(m.peer, msg);
                if (dialog != null && dialog.getRid() == msg.getRid()) {
                    messages.getLastMessage().onLastMessage(msg);
                }
            }
        }
    }

    public static class MessagesReceived {

        final Peer peer;
        final List<Message> messages;

        public MessagesReceived(Peer peer, List<Message> messages) {
            this.peer = peer;
            this.messages = messages;
        }
    }
}
