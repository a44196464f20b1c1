/*
 * Checks that a Peer's unique id decodes back to the same type and id and to an equal Peer, and
 * that a negative user id (-5) survives the encoding.
 */
package im.dlg.core.entity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PeerTest {

    @Test
    public void uniqueIdRoundTripsTypeAndIdAndKeepsEquality() {
        Peer group = new Peer(PeerType.GROUP, 77, "hash");
        Peer back = Peer.fromUniqueId(group.getUniqueId());
        assertEquals(PeerType.GROUP, back.getPeerType());
        assertEquals(77, back.getPeerId());
        assertEquals(group, back);
        assertEquals(-5, Peer.fromUniqueId(Peer.user(-5).getUniqueId()).getPeerId());
    }
}
