package im.dlg.core.modules;

import im.dlg.core.entity.Peer;
import im.dlg.core.rpc.PeerUpdater;

import java.util.HashMap;

/**
 * Tells the server that the user types in a chat, at most once every 3 seconds a chat. Sending a
 * message ends the typing, so the next keystroke is told at once.
 */
public class TypingModule {

    private static final long INTERVAL = 3000L;

    private final ModuleContext context;
    private final HashMap<Peer, Long> lastSent = new HashMap<>();

    public TypingModule(ModuleContext context) {
        this.context = context;
    }

    public void onTyping(Peer peer) {
        long now = System.currentTimeMillis();
        synchronized (lastSent) {
            Long last = lastSent.get(peer);
            if (last != null && now - last < INTERVAL) {
                return;
            }
            lastSent.put(peer, now);
        }
        PeerUpdater updater = context.getPeerUpdater();
        if (updater != null) {
            updater.sendTyping(peer, false);
        }
    }

    public void onMessageSent(Peer peer) {
        synchronized (lastSent) {
            lastSent.remove(peer);
        }
    }
}
