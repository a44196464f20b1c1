package im.dlg.core.entity;

import im.dlg.core.api.ApiPeerType;

/**
 * Kind of a conversation partner. The number is the one stored in bser and sent in pushes.
 */
public enum PeerType {

    PRIVATE(1),
    GROUP(2),
    PRIVATE_ENCRYPTED(3),
    SIP(4),
    UNSUPPORTED_VALUE(-1);

    private final int value;

    PeerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown number gives UNSUPPORTED_VALUE.
     */
    public static PeerType fromValue(int value) {
        for (PeerType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return UNSUPPORTED_VALUE;
    }

    public ApiPeerType toApi() {
        switch (this) {
            case PRIVATE:
                return ApiPeerType.PRIVATE;
            case GROUP:
                return ApiPeerType.GROUP;
            case PRIVATE_ENCRYPTED:
                return ApiPeerType.ENCRYPTEDPRIVATE;
            case SIP:
                return ApiPeerType.SIP;
            default:
                return ApiPeerType.UNSUPPORTED_VALUE;
        }
    }
}
