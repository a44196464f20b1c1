/*
 * Signal type 2 wrapping one PeerSettings struct in field 1. parse decodes the nested struct into
 * a fresh PeerSettings, and serialize writes it as a nested object, so the flags and the settings
 * text travel unchanged inside the container PeerState builds.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A device tells what it offers.
 */
public class SettingsSignal extends Signal {

    private PeerSettings settings;

    public SettingsSignal() {

    }

    public SettingsSignal(PeerSettings settings) {
        this.settings = settings;
    }

    public PeerSettings getSettings() {
        return this.settings;
    }

    @Override
    public int getSignalType() {
        return 2;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // A new PeerSettings is filled on each parse, so an earlier instance is never reused.
        this.settings = values.getObj(1, new PeerSettings());
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.settings);
    }

    @Override
    public String toString() {
        String res = "SettingsSignal{";
        // Relies on PeerSettings.toString for the nested flags and text.
        res += "settings=" + this.settings;
        res += "}";
        return res;
    }
}
