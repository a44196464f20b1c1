/*
 * Signal type 1 that opens a call with an optional api version and an optional name. Both fields
 * may be null on the way in and out: parse uses the opt readers, and serialize writes a field only
 * when it is non-null. A SetupSignal with neither field set encodes as an empty struct and decodes
 * back to two nulls.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * The call is set up: the call api version and the call name.
 */
public class SetupSignal extends Signal {

    /**
     * A boxed Integer, so a missing field 1 can be told apart from version 0.
     */
    private Integer apiVersion;
    private String name;

    public SetupSignal() {

    }

    public SetupSignal(Integer apiVersion, String name) {
        this.apiVersion = apiVersion;
        this.name = name;
    }

    public Integer getApiVersion() {
        return this.apiVersion;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int getSignalType() {
        return 1;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.apiVersion = values.optInt(1);
        this.name = values.optString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        // Absent fields are skipped, matching optInt and optString in parse.
        if (this.apiVersion != null) {
            writer.writeInt(1, this.apiVersion);
        }
        if (this.name != null) {
            writer.writeString(2, this.name);
        }
    }

    @Override
    public String toString() {
        String res = "SetupSignal{";
        res += "apiVersion=" + this.apiVersion;
        res += ", name=" + this.name;
        res += "}";
        return res;
    }
}
