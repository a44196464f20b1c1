/*
 * Carries a sequence number, an opaque state array and a list of message reactions in fields 1, 2
 * and 3. Instances come either from the three-argument constructor, which stores the given
 * references as they are, or from parseFrom, which lets BserParser call read on an empty instance.
 * write requires state to be non-null and otherwise mirrors read field for field.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.MessageReaction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReactionsResponse extends im.dlg.core.network.parser.Response {

    private int seq;

    private byte[] state;

    private List<MessageReaction> reactions;

    public ReactionsResponse() {

    }

    public ReactionsResponse(int seq, byte[] state, List<MessageReaction> reactions) {
        this.seq = seq;
        this.state = state;
        this.reactions = reactions;
    }

    public int getSeq() {
        return this.seq;
    }

    public byte[] getState() {
        return this.state;
    }

    public List<MessageReaction> getReactions() {
        return this.reactions;
    }

    public static ReactionsResponse parseFrom(byte[] data) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new ReactionsResponse(), data);
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.seq = values.getInt(1);
        this.state = values.getBytes(2);
        // Reactions are decoded by pre-filling a list with one blank MessageReaction per counted
        // element and handing it to getRepeatedObj. For two encoded reactions, the list holds two
        // blank objects before decoding.
        List<MessageReaction> _reactions = new ArrayList<MessageReaction>();
        for (int i = 0; i < values.getRepeatedCount(3); i++) {
            _reactions.add(new MessageReaction());
        }
        this.reactions = values.getRepeatedObj(3, _reactions);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // seq is written before the state check, so a null state throws after field 1 has already
        // gone to the writer.
        writer.writeInt(1, this.seq);
        if (this.state == null) {
            throw new IOException();
        }
        writer.writeBytes(2, this.state);
        writer.writeRepeatedObj(3, this.reactions);
    }

    @Override
    public String toString() {
        String res = "";
        res = "response ReactionsResponse{";
        // Even seq is masked: any nonzero value prints as ***, and only 0 is shown as itself.
        res += "seq=" + (this.seq != 0 ? "***" : "0");
        res += ", state=" + (this.state != null ? "***" : "null");
        res += ", reactions=" + (this.reactions != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 219;
    }
}
