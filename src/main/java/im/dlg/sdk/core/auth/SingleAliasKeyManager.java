/*
 * Supplies one fixed client certificate chain and private key to a TLS handshake: every client
 * alias request gets the stored alias, and the chain and key come back only when asked for under
 * that same alias. The server-side and alias-listing methods throw, so this manager can serve
 * client authentication only.
 */
package im.dlg.sdk.core.auth;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

public class SingleAliasKeyManager implements X509KeyManager {

    private final String alias;
    private final X509Certificate[] certificateChain;
    private final PrivateKey privateKey;

    public SingleAliasKeyManager(String alias, X509Certificate[] certificateChain, PrivateKey privateKey) throws CertificateException {
        this.alias = alias;
        this.certificateChain = certificateChain;
        this.privateKey = privateKey;
    }

    @Override
    public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
        // Key types, issuers and socket are ignored, so the same alias is offered whatever the
        // server asks for.
        return alias;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        // Any alias other than the stored one, including null, gets null here.
        if(this.alias.equals(alias)) {
            return certificateChain;
        }

        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        if(this.alias.equals(alias)) {
            return privateKey;
        }

        return null;
    }

    @Override
    public final String chooseServerAlias(String s, Principal[] principals, Socket socket) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String[] getClientAliases(String s, Principal[] principals) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String[] getServerAliases(String s, Principal[] principals) {
        throw new UnsupportedOperationException();
    }
}
