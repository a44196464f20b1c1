/*
 * Defines a request with two string fields, stored under tags 1 and 2. parse creates an empty
 * instance and lets read fill it from the byte array. write encodes the fields back in the same
 * tag order. The only constructor takes no arguments, so read is the only code shown that sets
 * fieldName and fieldValue.
 */
package im.dlg.core.rpc;

import java.io.IOException;

public class AutocompleteSuggestions extends im.dlg.core.network.parser.RpcRequest<im.dlg.core.api.rpc.RpcMessage3601> {
    public static AutocompleteSuggestions parse(byte[] src) throws IOException {
        return im.dlg.runtime.bser.BserParser.parse(new AutocompleteSuggestions(), src);
    }

    private String fieldName;
    private String fieldValue;

    public AutocompleteSuggestions() {

    }

    @Override
    public void read(im.dlg.runtime.bser.BserValues values) throws IOException {
        this.fieldName = values.getString(1);
        this.fieldValue = values.getString(2);
    }

    /**
     * Both strings are required. fieldName is written before fieldValue is checked, so a null
     * fieldValue throws IOException after tag 1 has already reached the writer.
     */
    @Override
    public void write(im.dlg.runtime.bser.BserWriter writer) throws IOException {
        if (this.fieldName == null) {
            throw new IOException();
        }
        writer.writeString(1, this.fieldName);
        if (this.fieldValue == null) {
            throw new IOException();
        }
        writer.writeString(2, this.fieldValue);
    }


    /**
     * Prints both values as they are, with no masking.
     */
    @Override
    public String toString() {
        String res = "rpc AutocompleteSuggestions{";
        res += "fieldName=" + this.fieldName;
        res += ", fieldValue=" + this.fieldValue;
        res += "}";
        return res;
    }

    @Override
    public int getTypeId() {
        return 3600;
    }

    @Override
    public String getTypeName() {
        return "AutocompleteSuggestions";
    }
}
