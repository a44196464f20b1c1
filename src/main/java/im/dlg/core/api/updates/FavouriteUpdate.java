/*
 * Carries one peer and a favourite flag, read from and written to Bser with the peer as object
 * field 1 and the flag as boolean field 2.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A dialog was added to or removed from the favourites.
 */
public class FavouriteUpdate extends Update {

    private ApiPeer peer;
    private boolean favourite;

    /**
     * Blank instance for the static parse, which fills it through parse(BserValues).
     */
    public FavouriteUpdate() {

    }

    public FavouriteUpdate(ApiPeer peer, boolean favourite) {
        this.peer = peer;
        this.favourite = favourite;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public boolean isFavourite() {
        return this.favourite;
    }

    public static FavouriteUpdate parse(byte[] data) throws IOException {
        return BserParser.parse(new FavouriteUpdate(), data);
    }

    /**
     * The field numbers here must match serialize so that an encoded update parses back to the
     * same peer and flag.
     */
    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.favourite = values.getBool(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeBool(2, this.favourite);
    }

    @Override
    public String toString() {
        // Builds the debug text by string concatenation, and the peer is printed through its own
        // toString.
        String res = "FavouriteUpdate{";
        res += "peer=" + this.peer;
        res += ", favourite=" + this.favourite;
        res += "}";
        return res;
    }
}
