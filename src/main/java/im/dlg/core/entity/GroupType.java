package im.dlg.core.entity;

/**
 * Kind of a group.
 */
public enum GroupType {

    GROUP,
    CHANNEL
}
