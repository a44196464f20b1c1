package im.dlg.core.entity.updates;

import im.dlg.core.network.parser.CbusUpdate;

/**
 * The number of members of a group online now.
 */
public class UpdateGroupOnline implements CbusUpdate {

    private final int groupId;
    private final int count;

    public UpdateGroupOnline(int groupId, int count) {
        this.groupId = groupId;
        this.count = count;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getCount() {
        return count;
    }
}
