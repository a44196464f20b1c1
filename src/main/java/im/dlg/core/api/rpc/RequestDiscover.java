/*
 * RPC request 4414 with no fields: parse reads nothing and serialize writes nothing. Every
 * instance therefore encodes to the same empty struct, and only the type id and name tell requests
 * of this kind apart. The reply decodes as a PeerSearch.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Asks for the public groups, channels and users to discover.
 */
public class RequestDiscover extends RpcRequest<im.dlg.core.rpc.PeerSearch> {


    public RequestDiscover() {
    }

    public static RequestDiscover parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestDiscover(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public int getTypeId() {
        return 4414;
    }

    @Override
    public String getTypeName() {
        return "Discover";
    }
}
