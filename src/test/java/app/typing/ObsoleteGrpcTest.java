/*
 * Builds a typing Command that subscribes to a group peer with the text kind and the urgent flag
 * set, and checks that it comes back equal after the weak-updates method's request marshaller
 * streams it and parses it again.
 */
package app.typing;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.StringValue;
import io.grpc.MethodDescriptor;
import org.junit.Test;

public class ObsoleteGrpcTest {

    @Test
    public void weakUpdatesCommandSurvivesTheRequestMarshaller() {
        TypingProto.Command command = TypingProto.Command.newBuilder()
                .setSubscribe(TypingProto.Command.Subscribe.newBuilder()
                        .setPeer(TypingProto.PeerRef.newBuilder()
                                .setPeerId(42)
                                .setPeerType(TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_GROUP)
                                .setPeer(StringValue.newBuilder().setValue("g42")))
                        .setKind(TypingProto.TypingType.OBSOLETE_TYPINGTYPE_TEXT)
                        .setUrgent(true))
                .build();
        MethodDescriptor.Marshaller<TypingProto.Command> marshaller =
                ObsoleteGrpc.METHOD_WEAK_UPDATES.getRequestMarshaller();

        // Protobuf messages compare by field values, so equality means every set field survived
        // the round trip.
        assertEquals(command, marshaller.parse(marshaller.stream(command)));
    }
}
