/*
 * Feeds MessageParser bytes produced by the message classes themselves and checks that the parsed
 * objects carry the same fields. The key passed to parse is chosen in three ways: a request's
 * getTypeId, a response's getHeaderKey, or a fixed header number for updates. One test writes raw
 * fields by hand to cover a message without references. Another shows that an unmapped key raises
 * IOException.
 */
package im.dlg.core.messages;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.api.updates.UpdateMessageSent;
import im.dlg.core.rpc.JoinBusRequest;
import im.dlg.core.rpc.JoinBusResponse;
import im.dlg.core.rpc.RevokeIntegrationToken;
import im.dlg.core.rpc.RevokeSpaceInviteUrl;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.MessageId;
import im.dlg.runtime.ids.UniqueId;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MessageParserTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own parser.
     */
    private final MessageParser parser = new MessageParser();

    @Test
    public void readWriteContractRoundTrips() throws IOException {
        JoinBusRequest sent = new JoinBusRequest("bus-1", 16000L);

        // The cast ties the type id to the class: if the parser mapped the id to another type, the
        // test would fail with ClassCastException.
        JoinBusRequest read = (JoinBusRequest) parser.parse(sent.getTypeId(), sent.toByteArray());

        assertEquals("bus-1", read.getBusId());
        assertEquals(16000L, read.getTimeout());
    }

    @Test
    public void parseSerializeContractRoundTrips() throws IOException {
        // The response is built from a single raw field (field 1 = 77) through its static parse
        // and then re-encoded by toByteArray, so the test checks both decoding paths.
        BserWriter fields = new BserWriter();
        fields.writeLong(1, 77L);
        JoinBusResponse sent = JoinBusResponse.parse(fields.toByteArray());

        // Responses are looked up by getHeaderKey, not getTypeId.
        JoinBusResponse read = (JoinBusResponse) parser.parse(sent.getHeaderKey(), sent.toByteArray());

        assertEquals(77L, read.getDeviceId());
    }

    @Test
    public void sequenceUpdateIsReadByItsHeader() throws IOException {
        UpdateMessageSent sent = new UpdateMessageSent(new ApiPeer(ApiPeerType.PRIVATE, 9, null), 5L, 6000L,
                new UniqueId(new byte[]{1, 2}));

        // Updates are parsed by a fixed header number, here 4018 for UpdateMessageSent, and the
        // mid bytes {1, 2} must come back unchanged.
        UpdateMessageSent read = (UpdateMessageSent) parser.parse(4018, sent.toByteArray());

        assertEquals(5L, read.getRid());
        assertArrayEquals(new byte[]{1, 2}, read.getMid().toByteArray());
    }

    @Test
    public void messageWithoutReferencesRefersToNothing() throws IOException {
        // Fields 1 to 5 are written by hand, and field 5 is an empty byte array. The parsed
        // references must then be neither a forward nor a reply.
        BserWriter fields = new BserWriter();
        fields.writeObject(1, new ApiPeer(ApiPeerType.PRIVATE, 9, null));
        fields.writeInt(2, 9);
        fields.writeLong(3, 1000L);
        fields.writeBytes(4, new byte[]{3});
        fields.writeBytes(5, new byte[0]);

        MessageUpdate read = (MessageUpdate) parser.parse(4017, fields.toByteArray());

        assertFalse(read.getReferences().isForward() || read.getReferences().isReply());
    }

    @Test(expected = IOException.class)
    public void unknownHeaderFails() throws IOException {
        // Header 6 maps to no type, so parse must throw IOException rather than return a value.
        parser.parse(6, new byte[0]);
    }

    @Test
    public void revokeRequestsAreBuiltWithWhatTheyRevoke() throws IOException {
        RevokeIntegrationToken token = new RevokeIntegrationToken(new im.dlg.core.api.OutPeer(ApiPeerType.GROUP, 5, 7L, null));
        RevokeSpaceInviteUrl url = new RevokeSpaceInviteUrl(new MessageId(new byte[]{3, 4}), 9);

        // Checks the encoded bytes instead of the fields. Re-encoding the parsed request must
        // reproduce the original bytes exactly, including the nested OutPeer and MessageId.
        assertArrayEquals(token.toByteArray(),
                ((RevokeIntegrationToken) parser.parse(token.getTypeId(), token.toByteArray())).toByteArray());
        assertArrayEquals(url.toByteArray(),
                ((RevokeSpaceInviteUrl) parser.parse(url.getTypeId(), url.toByteArray())).toByteArray());
    }
}
