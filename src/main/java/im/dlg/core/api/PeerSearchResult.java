/*
 * Holds one search hit as a BSER struct. parse fills the three fields from decoded values, and
 * serialize writes them back under the same field numbers, so a round trip keeps peer, title and
 * description. The description is the only field that may be absent.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * One peer found by a search: the peer (1), its title (2) and a description (3, optional).
 */
public class PeerSearchResult extends BserObject {

    private ApiPeer peer;
    private String title;
    private String description;

    public PeerSearchResult() {

    }

    public PeerSearchResult(ApiPeer peer, String title, String description) {
        this.peer = peer;
        this.title = title;
        this.description = description;
    }

    public ApiPeer getPeer() {
        return peer;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        peer = values.getObj(1, new ApiPeer());
        title = values.getString(2);
        // optString lets field 3 be missing, and a missing field leaves description null.
        description = values.optString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, peer);
        writer.writeString(2, title);
        // A null description leaves field 3 out of the encoding, and parse reads that back as
        // null.
        if (description != null) {
            writer.writeString(3, description);
        }
    }
}
