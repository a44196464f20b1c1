/*
 * Wraps one int group id and carries it in field 1 when parsed or serialized.
 */
package im.dlg.core.api;

import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserValues;
import im.dlg.runtime.bser.BserWriter;

import java.io.IOException;

/**
 * A group's id (1) as requests and responses name it.
 */
public class GroupOutPeer extends BserObject {

    private int groupId;

    /**
     * groupId stays 0 until parse or the int constructor sets it.
     */
    public GroupOutPeer() {

    }

    public GroupOutPeer(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    @Override
    public void parse(BserValues values) throws IOException {
        // Reads field 1 as an int, matching the writeInt in serialize.
        groupId = values.getInt(1);
    }

    @Override
    public void serialize(BserWriter writer) throws IOException {
        writer.writeInt(1, groupId);
    }
}
