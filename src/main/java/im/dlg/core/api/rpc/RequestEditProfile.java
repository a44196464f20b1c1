/*
 * Carries one profile edit, a field selector and its new text, as an RPC request whose reply is
 * ResponseUsers. Both values are written on every call and read back in the same order.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Changes the signed-in user's name, nick or about (1, one of the constants below) to the text (2).
 */
public class RequestEditProfile extends RpcRequest<ResponseUsers> {

    /**
     * These are the values for field 1. NAME is 0, which is also the value the no-argument
     * constructor leaves, so an unparsed instance selects the name.
     */
    public static final int NAME = 0;
    public static final int NICK = 1;
    public static final int ABOUT = 2;

    private int field;
    private String text;

    public RequestEditProfile() {
    }

    public RequestEditProfile(int field, String text) {
        this.field = field;
        this.text = text;
    }

    public static RequestEditProfile parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestEditProfile(), data);
    }

    public int getField() {
        return field;
    }

    public String getText() {
        return text;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        field = values.getInt(1);
        // Text is read with getString and written with no null check, so field 2 is treated as
        // present in every request, even one that clears a value.
        text = values.getString(2);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, field);
        writer.writeString(2, text);
    }

    @Override
    public int getTypeId() {
        return 4415;
    }

    @Override
    public String getTypeName() {
        return "EditProfile";
    }
}
