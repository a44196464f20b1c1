package im.dlg.runtime.bser;

import java.io.IOException;

/**
 * Entry point of the tagged-field format: fills an object from its bytes.
 */
public class BserParser {

    public static <T extends BserObject> T parse(T obj, byte[] data) throws IOException {
        obj.read(new BserValues(data));
        return obj;
    }

    public static <T extends BserObject> T parse(BserCreator<T> creator, byte[] data) throws IOException {
        return parse(creator.createInstance(), data);
    }
}
