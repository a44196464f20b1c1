/*
 * An immutable CbusUpdate pairing a user id with a long date. Neither value is checked, so zero or
 * negative values pass through unchanged.
 */
package im.dlg.core.entity.updates;

import im.dlg.core.network.parser.CbusUpdate;

/**
 * When a user was last seen online.
 */
public class UpdateUserLastSeen implements CbusUpdate {

    private final int userId;
    private final long date;

    public UpdateUserLastSeen(int userId, long date) {
        this.userId = userId;
        this.date = date;
    }

    public int getUserId() {
        return userId;
    }

    public long getDate() {
        return date;
    }
}
