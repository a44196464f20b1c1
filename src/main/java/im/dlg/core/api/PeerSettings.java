/*
 * Carries what one call device offers as a BSER struct: three required flags and an optional
 * settings text. parse and serialize use the same field numbers 1 to 4, so an encoded value
 * decodes back to equal fields. SettingsSignal wraps one of these under field 1.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * What a call device offers: audio, video and screen sharing, plus its settings text.
 */
public class PeerSettings extends BserObject {

    private boolean audio;
    private boolean video;
    private boolean screen;
    private String settings;

    public PeerSettings() {

    }

    public PeerSettings(boolean audio, boolean video, boolean screen, String settings) {
        this.audio = audio;
        this.video = video;
        this.screen = screen;
        this.settings = settings;
    }

    public boolean isAudio() {
        return audio;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isScreen() {
        return screen;
    }

    public String getSettings() {
        return settings;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // getBool reads fields 1 to 3, so the flags are treated as required, unlike the text in
        // field 4.
        this.audio = values.getBool(1);
        this.video = values.getBool(2);
        this.screen = values.getBool(3);
        this.settings = values.optString(4);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBool(1, this.audio);
        writer.writeBool(2, this.video);
        writer.writeBool(3, this.screen);
        // A null settings text is left out rather than written, and optString in parse turns the
        // missing field 4 back into null.
        if (this.settings != null) {
            writer.writeString(4, this.settings);
        }
    }

    @Override
    public String toString() {
        // The text is built by concatenation, so a null settings shows as "settings=null".
        String res = "PeerSettings{";
        res += "audio=" + this.audio;
        res += ", video=" + this.video;
        res += ", screen=" + this.screen;
        res += ", settings=" + this.settings;
        res += "}";
        return res;
    }
}
