/*
 * Asks for the contact list and carries no fields, so parse and serialize do nothing. The reply
 * type is ResponseUsers.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Asks for the signed-in user's contacts.
 */
public class RequestLoadContacts extends RpcRequest<ResponseUsers> {


    /**
     * Stateless, so every instance serializes to the same empty body.
     */
    public RequestLoadContacts() {
    }

    public static RequestLoadContacts parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadContacts(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public int getTypeId() {
        return 4405;
    }

    @Override
    public String getTypeName() {
        return "LoadContacts";
    }
}
