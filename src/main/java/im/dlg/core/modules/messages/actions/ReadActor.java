package im.dlg.core.modules.messages.actions;

import im.dlg.core.entity.Peer;
import im.dlg.core.modules.ModuleActor;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.messaging.actors.ReadMessages;
import im.dlg.runtime.Logger2;

import java.util.HashMap;

/**
 * Sends this user's read state of each chat to the server. A read date not later than the last
 * one sent for the chat is dropped; a failed send is forgotten, so the same date can go again.
 */
public class ReadActor extends ModuleActor {

    private static final String TAG = "ReadActor";

    private final HashMap<Peer, Long> sent = new HashMap<>();

    public ReadActor(ModuleContext context) {
        super(context);
    }

    @Override
    public void onReceive(Object message) {
        if (message instanceof ReadMessages.ReadState) {
            ReadMessages.ReadState m = (ReadMessages.ReadState) message;
            onRead(m.getPeer(), m.getLastReadDate());
        } else if (message instanceof SendFailed) {
            SendFailed m = (SendFailed) message;
            Long last = sent.get(m.peer);
            if (last != null && last == m.date) {
                sent.remove(m.peer);
            }
        }
    }

    private void onRead(Peer peer, long date) {
        Long last = sent.get(peer);
        if (last != null && last >= date) {
            return;
        }
        sent.put(peer, date);
        context().getMessagesModule().sendReadState(peer, date).failure(e -> {
            Logger2.error(TAG, e);
            self().send(new SendFailed(peer, date));
        });
    }

    private static class SendFailed {

        final Peer peer;
        final long date;

        SendFailed(Peer peer, long date) {
            this.peer = peer;
            this.date = date;
        }
    }
}
