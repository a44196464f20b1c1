package im.dlg.core.entity;

/**
 * Why a call ended, as told by a call update.
 */
public enum CallDisposalReason {

    REJECTED,
    BUSY,
    ENDED,
    ANSWER_TIMEOUT,
    UNSUPPORTED_VALUE
}
