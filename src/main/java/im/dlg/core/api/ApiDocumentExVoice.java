/*
 * Reads and writes the voice part of a document message: a required duration plus an optional
 * bitrate and waveform. The optional values sit in nullable types, and serialize leaves out each
 * one that is null, so a missing field stays missing after a round trip.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Voice-note part of a document: length, bitrate and waveform.
 */
public class ApiDocumentExVoice extends BserObject {

    private int duration;
    private Integer bitrate;
    private byte[] waveform;

    public ApiDocumentExVoice() {

    }

    public ApiDocumentExVoice(int duration, Integer bitrate, byte[] waveform) {
        this.duration = duration;
        this.bitrate = bitrate;
        this.waveform = waveform;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.duration = values.getInt(1);
        // The bitrate is an Integer so that an absent field 2 stays null instead of reading as 0.
        this.bitrate = values.optInt(2);
        this.waveform = values.optBytes(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, this.duration);
        if (this.bitrate != null) {
            writer.writeInt(2, this.bitrate);
        }
        if (this.waveform != null) {
            writer.writeBytes(3, this.waveform);
        }
    }

    @Override
    public String toString() {
        String res = "ApiDocumentExVoice{";
        res += "duration=" + this.duration;
        res += ", bitrate=" + this.bitrate;
        res += ", waveform=" + this.waveform;
        res += "}";
        return res;
    }
}
