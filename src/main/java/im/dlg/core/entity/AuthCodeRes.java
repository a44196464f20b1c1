package im.dlg.core.entity;

/**
 * Result of checking a sign-in code: the transaction, whether a sign-up must follow, and the
 * answer that completes the sign-in when none is needed.
 */
public class AuthCodeRes {

    private final String transactionHash;
    private final boolean needToSignup;
    private final AuthRes authRes;

    public AuthCodeRes(String transactionHash, boolean needToSignup, AuthRes authRes) {
        this.transactionHash = transactionHash;
        this.needToSignup = needToSignup;
        this.authRes = authRes;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public boolean isNeedToSignup() {
        return needToSignup;
    }

    public AuthRes getAuthRes() {
        return authRes;
    }
}
