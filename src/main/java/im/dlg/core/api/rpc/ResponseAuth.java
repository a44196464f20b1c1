/*
 * Decodes the reply that five requests declared beside it expect: RequestSignInByCertificate,
 * RequestSignInByToken, RequestSignUp, RequestValidateCode and RequestValidatePassword. It holds a
 * needSignup flag (1), a user id (2) and an optional name (3).
 */
package im.dlg.core.api.rpc;

import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * Reply to an auth step: either the account is still to be made (needSignup, uid 0) or the user
 * the device is now signed in as.
 */
public class ResponseAuth extends Response {

    private boolean needSignup;
    private int uid;
    private String name;

    public ResponseAuth() {

    }

    public ResponseAuth(boolean needSignup, int uid, String name) {
        this.needSignup = needSignup;
        this.uid = uid;
        this.name = name;
    }

    public static ResponseAuth parse(byte[] data) throws IOException {
        return BserParser.parse(new ResponseAuth(), data);
    }

    public boolean isNeedSignup() {
        return needSignup;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getTypeId() {
        return 4110;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.needSignup = values.getBool(1);
        this.uid = values.getInt(2);
        // optString yields null when field 3 is missing, and serialize skips a null name, so an
        // absent name survives a round trip.
        this.name = values.optString(3);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeBool(1, this.needSignup);
        writer.writeInt(2, this.uid);
        if (this.name != null) {
            writer.writeString(3, this.name);
        }
    }

    @Override
    public String toString() {
        // Only uid is printed; the flag and the name are left out.
        return "response Auth{uid=" + uid + "}";
    }
}
