/*
 * Holds a reaction code string in field 1 and the ids of the users who reacted as repeated ints in
 * field 2.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One reaction to a message: its code (field 1, e.g. an emoji) and the users who reacted with it
 * (field 2, repeated).
 */
public class MessageReaction extends BserObject {

    private String code;
    /**
     * Holds boxed Integer ids; serialize passes the list to writeRepeatedInt as it is.
     */
    private List<Integer> users;

    public MessageReaction() {

    }

    /**
     * Stores the given list itself, so later changes by the caller show up in serialize.
     */
    public MessageReaction(String code, List<Integer> users) {
        this.code = code;
        this.users = users;
    }

    public String getCode() {
        return code;
    }

    public List<Integer> getUsers() {
        return users;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        this.code = values.getString(1);
        // Copies the repeated ints into a new ArrayList, so changes to users do not touch the list
        // that getRepeatedInt returned.
        this.users = new ArrayList<>(values.getRepeatedInt(2));
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeString(1, this.code);
        writer.writeRepeatedInt(2, this.users);
    }
}
