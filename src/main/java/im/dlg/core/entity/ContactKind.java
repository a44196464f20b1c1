package im.dlg.core.entity;

/**
 * Kind of a user's contact record.
 */
public enum ContactKind {

    PHONE,
    EMAIL
}
