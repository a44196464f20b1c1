/*
 * Asks for the stickers the user may send and carries no fields. It is only a type id and name,
 * with LoadAccessibleStickers as the reply.
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.rpc.LoadAccessibleStickers;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;
import java.io.IOException;

/**
 * Asks for the stickers the signed-in user may send, each with its pack.
 */
public class RequestLoadStickers extends RpcRequest<LoadAccessibleStickers> {

    /**
     * With no fields, every instance produces an empty body.
     */
    public RequestLoadStickers() {
    }

    public static RequestLoadStickers parse(byte[] data) throws IOException {
        return BserParser.parse(new RequestLoadStickers(), data);
    }

    @Override
    public void parse(BserValues values) throws IOException {
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
    }

    @Override
    public int getTypeId() {
        return 4500;
    }

    @Override
    public String getTypeName() {
        return "LoadStickers";
    }
}
