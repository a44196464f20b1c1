package im.dlg.core.api;

/**
 * Kind of a peer on the wire; the numbers match entity.PeerType.
 */
public enum ApiPeerType {
    PRIVATE(1),
    GROUP(2),
    ENCRYPTEDPRIVATE(3),
    SIP(4),
    UNSUPPORTED_VALUE(-1);

    private final int value;

    ApiPeerType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static ApiPeerType fromValue(int value) {
        for (ApiPeerType v : values()) {
            if (v.value == value) {
                return v;
            }
        }
        return UNSUPPORTED_VALUE;
    }
}
