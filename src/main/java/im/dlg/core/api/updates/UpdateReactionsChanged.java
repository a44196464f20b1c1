/*
 * Carries the new reaction list of one message: the peer in BSER field 1, the message id as bytes
 * in field 2 (wrapped in a UniqueId), and the reactions as a repeated object list in field 3.
 * parse(byte[]) fills a blank instance through BserParser and parse(BserValues). serialize writes
 * the three fields back in the same order.
 */
package im.dlg.core.api.updates;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.MessageReaction;
import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.UniqueId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reactions (field 3, repeated) of the message mid (field 2) of a peer (field 1) changed.
 */
public class UpdateReactionsChanged extends Update {

    private ApiPeer peer;
    private UniqueId mid;
    private List<MessageReaction> reactions;

    public UpdateReactionsChanged() {

    }

    public UpdateReactionsChanged(ApiPeer peer, UniqueId mid, List<MessageReaction> reactions) {
        this.peer = peer;
        this.mid = mid;
        this.reactions = reactions;
    }

    public ApiPeer getPeer() {
        return this.peer;
    }

    public UniqueId getMid() {
        return this.mid;
    }

    public List<MessageReaction> getReactions() {
        return this.reactions;
    }

    public static UpdateReactionsChanged parse(byte[] data) throws IOException {
        return BserParser.parse(new UpdateReactionsChanged(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.peer = values.getObj(1, new ApiPeer());
        this.mid = new UniqueId(values.getBytes(2));
        // Fills the list with one blank MessageReaction per counted entry of field 3 and passes it
        // to getRepeatedObj, whose result becomes reactions. Two reactions on the wire give two
        // blanks.
        List<MessageReaction> entries = new ArrayList<>();
        for (int i = 0; i < values.getRepeatedCount(3); i++) {
            entries.add(new MessageReaction());
        }
        this.reactions = values.getRepeatedObj(3, entries);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeObject(1, this.peer);
        writer.writeBytes(2, this.mid.toByteArray());
        writer.writeRepeatedObj(3, this.reactions);
    }
}
