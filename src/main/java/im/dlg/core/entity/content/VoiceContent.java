/*
 * A voice message held as audio content; both constructors only pass their arguments on to
 * AudioContent and add no fields.
 */
package im.dlg.core.entity.content;

/**
 * A voice message.
 */
public class VoiceContent extends AudioContent {

    public VoiceContent(String name, String ext, String mimeType, FileSource source, FastThumb fastThumb,
                        int duration, int bitrate, byte[] waveform) {
        super(name, ext, mimeType, source, fastThumb, duration, bitrate, waveform);
    }

    /**
     * The package-private no-argument constructor implicitly calls AudioContent's no-argument
     * constructor.
     */
    VoiceContent() {

    }
}
