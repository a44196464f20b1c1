package im.dlg.core.entity;

/**
 * What a group member may do beyond reading.
 */
public enum GroupPermission {

    SEND_MESSAGE,
    INVITE,
    KICK,
    UPDATE_INFO,
    SET_PERMISSIONS,
    EDIT_SHORTNAME,
    GET_INTEGRATION_TOKEN,
    EDIT_MESSAGE,
    DELETE_MESSAGE
}
