/*
 * Round-trips hand-written BSER through parsing. A Seq must keep its number and state bytes and
 * write back identical bytes. Plain BserValues must report fields never written as null, and a
 * repeated int field must keep its order and negative values.
 */
package im.dlg.runtime.bser;

import im.dlg.core.rpc.Seq;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BserRoundTripTest {

    @Test
    public void seqKeepsEveryFieldThroughParseAndWrite() throws Exception {
        BserWriter writer = new BserWriter();
        writer.writeInt(1, 42);
        writer.writeBytes(2, new byte[]{1, 2, 3});
        writer.writeLong(3, -1234567890123L);
        byte[] data = writer.toByteArray();

        Seq seq = Seq.parseFrom(data);

        assertEquals(42, seq.getSeq());
        assertArrayEquals(new byte[]{1, 2, 3}, seq.getState());
        // Field 3 is not read above, so byte equality is what shows it survives parsing and
        // writing.
        assertArrayEquals(data, seq.toByteArray());
    }

    @Test
    public void optionalFieldsStayAbsentAndRepeatedKeepOrder() throws Exception {
        BserWriter writer = new BserWriter();
        writer.writeRepeatedInt(5, java.util.Arrays.asList(3, -1, 7));
        BserValues values = new BserValues(writer.toByteArray());

        assertNull(values.optLong(3));
        assertNull(values.optString(4));
        assertEquals(java.util.Arrays.asList(3, -1, 7), values.getRepeatedInt(5));
    }
}
