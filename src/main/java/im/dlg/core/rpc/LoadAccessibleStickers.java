/*
 * Holds a list of accessible stickers as repeated Bser field 1, either parsed from bytes or passed
 * to the constructor. parse sizes a list of blank ApiAccessibleSticker objects from
 * getRepeatedCount and keeps the filled list that getRepeatedObj returns. serialize writes the
 * list back as it is.
 */
package im.dlg.core.rpc;

import im.dlg.core.api.ApiAccessibleSticker;
import im.dlg.core.network.parser.Response;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadAccessibleStickers extends Response {

    private List<ApiAccessibleSticker> accessibleStickers;

    public LoadAccessibleStickers() {

    }

    /**
     * The constructor keeps the given list reference as is, so later changes to that list show up
     * in getAccessibleStickers and in serialize.
     */
    public LoadAccessibleStickers(List<ApiAccessibleSticker> accessibleStickers) {
        this.accessibleStickers = accessibleStickers;
    }

    public static LoadAccessibleStickers parse(byte[] data) throws IOException {
        return BserParser.parse(new LoadAccessibleStickers(), data);
    }

    public List<ApiAccessibleSticker> getAccessibleStickers() {
        return this.accessibleStickers;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.accessibleStickers = new ArrayList<ApiAccessibleSticker>();
        for (int i = 0; i < values.getRepeatedCount(1); i++) {
            this.accessibleStickers.add(new ApiAccessibleSticker());
        }
        this.accessibleStickers = values.getRepeatedObj(1, this.accessibleStickers);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeRepeatedObj(1, this.accessibleStickers);
    }

    @Override
    public String toString() {
        // Log lines carry the label LoadAcesssibleStickers, which differs from the class name, so
        // searches must use that exact text.
        String res = "tuple LoadAcesssibleStickers{";
        res += "accessibleStickers=" + (this.accessibleStickers != null ? "***" : "null");
        res += "}";
        return res;
    }

    @Override
    public int getHeaderKey() {
        return 2817;
    }
}
