package im.dlg.core.messages;

import im.dlg.core.rpc.JoinBusRequest;
import im.dlg.core.rpc.JoinBusResponse;
import im.dlg.runtime.bser.BserWriter;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertEquals;

public class MessageParserTest {

    private final MessageParser parser = new MessageParser();

    @Test
    public void readWriteContractRoundTrips() throws IOException {
        JoinBusRequest sent = new JoinBusRequest("bus-1", 16000L);

        JoinBusRequest read = (JoinBusRequest) parser.parse(sent.getTypeId(), sent.toByteArray());

        assertEquals("bus-1", read.getBusId());
        assertEquals(16000L, read.getTimeout());
    }

    @Test
    public void parseSerializeContractRoundTrips() throws IOException {
        BserWriter fields = new BserWriter();
        fields.writeLong(1, 77L);
        JoinBusResponse sent = JoinBusResponse.parse(fields.toByteArray());

        JoinBusResponse read = (JoinBusResponse) parser.parse(sent.getHeaderKey(), sent.toByteArray());

        assertEquals(77L, read.getDeviceId());
    }

    @Test(expected = IOException.class)
    public void unknownHeaderFails() throws IOException {
        parser.parse(6, new byte[0]);
    }
}
