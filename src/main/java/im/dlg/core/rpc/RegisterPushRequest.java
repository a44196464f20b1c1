/*
 * The RegisterPush request, answered with the empty BusAckResponse. write puts the project id in
 * field 1 as a long and the token in field 2 as a string; read takes them back from the same
 * fields, so parse restores both. It is sent under header 51.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class RegisterPushRequest extends im.dlg.core.network.parser.RpcRequest<BusAckResponse> {
    public static RegisterPushRequest parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new RegisterPushRequest(), src);
    }

    private long projectId;
    private String token;

    public RegisterPushRequest(long projectId, String token) {
        this.projectId = projectId;
        this.token = token;
    }

    public RegisterPushRequest() {

    }

    public long getProjectId() {
        return this.projectId;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.projectId = values.getLong(1);
        this.token = values.getString(2);
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        writer.writeLong(1, this.projectId);
        writer.writeString(2, this.token);
    }

    @Override
    public String toString() {
        String res = "rpc RegisterPush{";
        res += "projectId=" + this.projectId;
        // A set token is printed as *** and only a null one as null, so logging the request leaves
        // the token's text out.
        res += ", token=" + (this.token != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 51;
    }

    @Override
    public String getTypeName() {
        return "RegisterPush";
    }
}
