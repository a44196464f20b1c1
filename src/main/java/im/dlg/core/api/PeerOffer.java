/*
 * Holds one ICE candidate as an sdpMLineIndex int in field 1, an sdpMid string in field 2 and an
 * sdp string in field 3. It is the element type of the candidate lists in CandidateListSignal and
 * IceCandidatesRemoved, and the single candidate in CandidateSignal and IceCandidateAdded.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One ICE candidate exchanged between call devices.
 */
public class PeerOffer extends BserObject {

    private int sdpMLineIndex;
    private String sdpMid;
    private String sdp;

    /**
     * This form is the template the list parsers create before getRepeatedObj fills it; the fields
     * stay 0 and null until then.
     */
    public PeerOffer() {

    }

    public PeerOffer(int sdpMLineIndex, String sdpMid, String sdp) {
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdpMid = sdpMid;
        this.sdp = sdp;
    }

    public int getSdpMLineIndex() {
        return this.sdpMLineIndex;
    }

    public String getSdpMid() {
        return this.sdpMid;
    }

    public String getSdp() {
        return this.sdp;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Reads the three fields in the same order and with the same types serialize writes them.
        this.sdpMLineIndex = values.getInt(1);
        this.sdpMid = values.getString(2);
        this.sdp = values.getString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.sdpMLineIndex);
        writer.writeString(2, this.sdpMid);
        writer.writeString(3, this.sdp);
    }

    @Override
    public String toString() {
        // For example, index 0, sdpMid audio and sdp x give PeerOffer{sdpMLineIndex=0,
        // sdpMid=audio, sdp=x}.
        String res = "PeerOffer{";
        res += "sdpMLineIndex=" + this.sdpMLineIndex;
        res += ", sdpMid=" + this.sdpMid;
        res += ", sdp=" + this.sdp;
        res += "}";
        return res;
    }
}
