/*
 * Holds one ICE server entry: a url string in field 1 and an optional username and password in
 * fields 2 and 3. parse reads the url with getString and the two credentials with optString.
 * serialize writes fields 2 and 3 only when they are non-null, so an entry without credentials
 * goes out as field 1 alone.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One ICE server the call devices may use.
 */
public class IceCandidateUpdate extends BserObject {

    private String url;
    private String username;
    private String password;

    /**
     * Leaves all three strings null; this is the template IceServersSignal.parse creates before
     * getRepeatedObj fills it.
     */
    public IceCandidateUpdate() {

    }

    public IceCandidateUpdate(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUsername() {
        return this.username;
    }

    public String getPassword() {
        return this.password;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.url = values.getString(1);
        // Uses optString, unlike the url, because these two fields may be absent on the wire.
        this.username = values.optString(2);
        this.password = values.optString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.url);
        // Skips a null username or password instead of writing it, which keeps these fields
        // optional, matching the optString reads in parse.
        if (this.username != null) {
            writer.writeString(2, this.username);
        }
        if (this.password != null) {
            writer.writeString(3, this.password);
        }
    }

    @Override
    public String toString() {
        String res = "IceCandidateUpdate{";
        res += "url=" + this.url;
        res += ", username=" + this.username;
        res += ", password=" + this.password;
        res += "}";
        return res;
    }
}
