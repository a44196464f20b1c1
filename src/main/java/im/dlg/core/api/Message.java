package im.dlg.core.api;

import im.dlg.runtime.bser.BserValues;

import java.io.IOException;

/**
 * The content of a message as sent; fromBytes checks that the bytes decode and keeps them, and
 * toByteArray gives them back unchanged.
 */
public class Message {

    private final byte[] data;

    private Message(byte[] data) {
        this.data = data;
    }

    public static Message fromBytes(byte[] data) throws IOException {
        new BserValues(data);
        return new Message(data);
    }

    public byte[] toByteArray() {
        return this.data;
    }
}
