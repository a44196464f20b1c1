package im.dlg.core.entity;

/**
 * Result of starting a sign-in: the transaction to go on with, whether the credential is already
 * validated and how the sign-in goes on.
 */
public class AuthStartRes {

    private final String transactionHash;
    private final boolean validated;
    private final AuthMode authMode;

    public AuthStartRes(String transactionHash, boolean validated, AuthMode authMode) {
        this.transactionHash = transactionHash;
        this.validated = validated;
        this.authMode = authMode;
    }

    public String getTransactionHash() {
        return transactionHash;
    }

    public boolean isValidated() {
        return validated;
    }

    public AuthMode getAuthMode() {
        return authMode;
    }
}
