package im.dlg.core.entity;

/**
 * What a peer is typing.
 */
public enum TypingKind {

    TEXT,
    UNSUPPORTED_VALUE
}
