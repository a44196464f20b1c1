/*
 * Stores a recorded sound as a document with three extra audio fields. Both parse and serialize
 * run the document version first, so fields 1 to 6 come before fields 10 to 12. Each subclass
 * reads back exactly what it wrote.
 */
package im.dlg.core.entity.content;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A recorded sound: the document fields, then duration in seconds in field 10, bitrate in field 11
 * and the optional waveform in field 12. Messages carry it as VoiceContent.
 */
public abstract class AudioContent extends DocumentContent {

    private int duration;
    private int bitrate;
    private byte[] waveform;

    public AudioContent(String name, String ext, String mimeType, FileSource source, FastThumb fastThumb,
                        int duration, int bitrate, byte[] waveform) {
        super(name, ext, mimeType, source, fastThumb);
        this.duration = duration;
        this.bitrate = bitrate;
        this.waveform = waveform;
    }

    /**
     * Leaves every field at its default until parse fills it from stored bytes.
     */
    AudioContent() {

    }

    public int getDuration() {
        return duration;
    }

    public int getBitrate() {
        return bitrate;
    }

    public byte[] getWaveform() {
        return waveform;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        super.parse(values);
        duration = values.getInt(10);
        bitrate = values.getInt(11);
        // Field 12 is optional: when it is missing, the waveform is null. Serialize skips it when
        // null, so a null waveform round-trips as null, while duration and bitrate are always
        // written and required.
        waveform = values.optBytes(12);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        super.serialize(writer);
        writer.writeInt(10, duration);
        writer.writeInt(11, bitrate);
        if (waveform != null) writer.writeBytes(12, waveform);
    }
}
