package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Base of what call devices send each other over the event bus. On the bus a state travels in a
 * container: its type number in field 1 and its own fields, encoded, in field 2.
 */
public abstract class PeerState extends BserObject {

    public abstract int getSignalType();

    public byte[] buildContainer() throws IOException {
        BserWriter writer = new BserWriter();
        writer.writeInt(1, getSignalType());
        writer.writeBytes(2, toByteArray());
        return writer.toByteArray();
    }

    /**
     * Reads a container; an unknown type number fails.
     */
    public static PeerState parse(byte[] data) throws IOException {
        BserValues container = new BserValues(data);
        PeerState state;
        switch (container.getInt(1)) {
            case 1: state = new SetupSignal(); break;
            case 2: state = new SettingsSignal(); break;
            case 3: state = new RemoveDeviceSignal(); break;
            case 4: state = new OfferRequestSignal(); break;
            case 5: state = new OfferSignal(); break;
            case 6: state = new AnswerSignal(); break;
            case 7: state = new SessionReadySignal(); break;
            case 8: state = new SessionReportSignal(); break;
            case 9: state = new CandidateSignal(); break;
            case 10: state = new CandidateListSignal(); break;
            case 11: state = new IceServersSignal(); break;
            case 12: state = new NameSignal(); break;
            case 13: state = new CloseSignal(); break;
            case 14: state = new BindSignal(); break;
            case 15: state = new CompleteSignal(); break;
            case 16: state = new IceCandidateAdded(); break;
            case 17: state = new IceCandidatesRemoved(); break;
            default: throw new IOException("unknown signal type " + container.getInt(1));
        }
        return BserParser.parse(state, container.getBytes(2));
    }
}
