/*
 * Defines an invite request holding a required email under tag 1, plus an optional name under tag
 * 2 and an optional Team object under tag 3. The fields are filled only by read during parse.
 * write emits the optional tags only when they are set.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class SendInvite extends im.dlg.core.network.parser.RpcRequest<im.dlg.core.api.rpc.RpcMessage2566> {
    public static SendInvite parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new SendInvite(), src);
    }

    private String email;
    private String name;
    private im.dlg.core.api.Team destTeam;

    public SendInvite() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.email = values.getString(1);
        // optString and optObj leave name and destTeam null when their tags are not read. A fresh
        // Team is supplied for optObj to fill.
        this.name = values.optString(2);
        this.destTeam = values.optObj(3, new im.dlg.core.api.Team());
    }

    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        // Only email is required. A null name or destTeam simply omits tags 2 or 3.
        if (this.email == null) {
            throw new IOException();
        }
        writer.writeString(1, this.email);
        if (this.name != null) {
            writer.writeString(2, this.name);
        }
        if (this.destTeam != null) {
            writer.writeObject(3, this.destTeam);
        }
    }


    @Override
    public String toString() {
        String res = "rpc SendInvite{";
        res += "email=" + this.email;
        // email and destTeam are printed in full, while name shows only *empty*, *** or null.
        res += ", name=" + (this.name != null ? (this.name.isEmpty() ? "*empty*" : "***") : "null");
        res += ", destTeam=" + this.destTeam;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 2565;
    }

    @Override
    public String getTypeName() {
        return "SendInvite";
    }
}
