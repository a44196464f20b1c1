package im.dlg.runtime.bser;

import java.io.IOException;

/**
 * Base of every object that goes through the tagged-field format. A subclass fills itself in
 * either read/write or parse/serialize; read and write hand over to parse and serialize.
 */
public abstract class BserObject {

    public void read(BserValues values) throws IOException {
        parse(values);
    }

    public void write(BserWriter writer) throws IOException {
        serialize(writer);
    }

    public void parse(BserValues values) throws IOException {
        throw new IOException(getClass().getName() + " reads no fields");
    }

    public void serialize(BserWriter writer) throws IOException {
        throw new IOException(getClass().getName() + " writes no fields");
    }

    public byte[] toByteArray() {
        BserWriter writer = new BserWriter();
        try {
            write(writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toByteArray();
    }
}
