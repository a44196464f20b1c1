package im.dlg.core.modules.messaging.actors;

import im.dlg.core.entity.Peer;

/**
 * Messages the read actor takes.
 */
public class ReadMessages {

    /**
     * This user has read the chat with peer up to lastReadDate.
     */
    public static class ReadState {

        private final Peer peer;
        private final long lastReadDate;

        public ReadState(Peer peer, long lastReadDate) {
            this.peer = peer;
            this.lastReadDate = lastReadDate;
        }

        public Peer getPeer() {
            return peer;
        }

        public long getLastReadDate() {
            return lastReadDate;
        }
    }
}
