// Part of the stand-in for the messenger server (see MessengerServer): signing in and signing up.
package server;

import im.dlg.core.api.rpc.RequestEditMyAvatar;
import im.dlg.core.api.rpc.RequestSignInByCertificate;
import im.dlg.core.api.rpc.RequestSignInByToken;
import im.dlg.core.api.rpc.RequestSignUp;
import im.dlg.core.api.rpc.RequestStartEmailAuth;
import im.dlg.core.api.rpc.RequestStartPhoneAuth;
import im.dlg.core.api.rpc.RequestStartUsernameAuth;
import im.dlg.core.api.rpc.RequestValidateCode;
import im.dlg.core.api.rpc.RequestValidatePassword;
import im.dlg.core.api.rpc.ResponseAuth;
import im.dlg.core.api.rpc.ResponseStartUsernameAuth;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.rpc.ResendCode;
import im.dlg.core.rpc.StartEmailAuth;
import im.dlg.core.rpc.StartPhoneAuth;
import im.dlg.runtime.bser.BserWriter;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;
import io.grpc.Status;
import io.grpc.StatusException;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Accounts (by phone, e-mail or user name), sign-in transactions with a fresh random code each,
 * sign-up, passwords, the tokens it issued and the client certificates it trusts. A code goes out
 * as an SMS or e-mail gateway would send it: printed on the console, and readable through
 * lastCode. A device that signs in is bound to the user (Device.setUid).
 */
public class AuthHandlers {

    /**
     * The client certificate of the call's TLS connection; null on a plain connection or when the
     * client showed none.
     */
    static final Context.Key<X509Certificate> PEER_CERTIFICATE = Context.key("peer-certificate");

    public static class Account {
        public final int uid;
        public final long phone;
        public final String email;
        public final String username;
        public final String password;
        public String name;
        public byte[] avatar;

        Account(int uid, long phone, String email, String username, String password, String name) {
            this.uid = uid;
            this.phone = phone;
            this.email = email;
            this.username = username;
            this.password = password;
            this.name = name;
        }
    }

    private static class Transaction {
        long phone;
        String email;
        String username;
        String code;
        boolean validated;
    }

    private final SecureRandom random = new SecureRandom();
    private final HashMap<Integer, Account> accounts = new HashMap<>();
    private final HashMap<String, Transaction> transactions = new HashMap<>();
    private final HashMap<String, String> lastCodes = new HashMap<>();
    private final HashMap<String, Integer> tokens = new HashMap<>();
    private final HashMap<String, Integer> certificates = new HashMap<>();
    private int lastUid = 1000;

    public void install(MessengerServer server) {
        server.on(RequestStartPhoneAuth.class, (device, request) -> {
            Transaction tx = new Transaction();
            tx.phone = request.getPhoneNumber();
            String hash = begin(tx);
            try {
                BserWriter writer = new BserWriter();
                writer.writeString(1, hash);
                writer.writeBool(2, accountOf(tx) != null);
                writer.writeInt(3, 1);
                return StartPhoneAuth.parseFrom(writer.toByteArray());
            } catch (IOException e) {
                throw Status.INTERNAL.withCause(e).asException();
            }
        });
        server.on(RequestStartEmailAuth.class, (device, request) -> {
            Transaction tx = new Transaction();
            tx.email = request.getEmail();
            String hash = begin(tx);
            try {
                BserWriter writer = new BserWriter();
                writer.writeString(1, hash);
                writer.writeBool(2, accountOf(tx) != null);
                writer.writeInt(3, 1);
                return StartEmailAuth.parseFrom(writer.toByteArray());
            } catch (IOException e) {
                throw Status.INTERNAL.withCause(e).asException();
            }
        });
        server.on(ResendCode.class, (device, request) -> {
            try {
                sendCode(transaction(readHash(request)));
            } catch (IOException e) {
                throw Status.INTERNAL.withCause(e).asException();
            }
            return new BusAckResponse();
        });
        server.on(RequestValidateCode.class, (device, request) -> {
            Transaction tx = transaction(request.getTransactionHash());
            synchronized (this) {
                if (tx.code == null || !tx.code.equals(request.getCode())) {
                    throw Status.INVALID_ARGUMENT.withDescription("CODE_INVALID").asException();
                }
                tx.validated = true;
            }
            Account account = accountOf(tx);
            if (account == null) {
                return new ResponseAuth(true, 0, null);
            }
            return signIn(device, account);
        });
        server.on(RequestSignUp.class, (device, request) -> {
            Transaction tx = transaction(request.getTransactionHash());
            Account account;
            synchronized (this) {
                if (!tx.validated || tx.username != null) {
                    throw Status.FAILED_PRECONDITION.withDescription("CODE_NOT_VALIDATED").asException();
                }
                if (accountOf(tx) != null) {
                    throw Status.ALREADY_EXISTS.withDescription("ACCOUNT_EXISTS").asException();
                }
                account = addAccount(tx.phone, tx.email, null, null, request.getName());
                transactions.remove(request.getTransactionHash());
            }
            return signIn(device, account);
        });
        server.on(RequestStartUsernameAuth.class, (device, request) -> {
            Account account = accountByUsername(request.getUsername());
            if (account == null || account.password == null) {
                throw Status.NOT_FOUND.withDescription("USERNAME_UNKNOWN").asException();
            }
            Transaction tx = new Transaction();
            tx.username = account.username;
            return new ResponseStartUsernameAuth(put(tx), true);
        });
        server.on(RequestValidatePassword.class, (device, request) -> {
            Transaction tx = transaction(request.getTransactionHash());
            Account account = tx.username == null ? null : accountByUsername(tx.username);
            if (account == null || !account.password.equals(request.getPassword())) {
                throw Status.INVALID_ARGUMENT.withDescription("PASSWORD_INVALID").asException();
            }
            return signIn(device, account);
        });
        server.on(RequestSignInByToken.class, (device, request) -> {
            Account account;
            synchronized (this) {
                Integer uid = tokens.get(request.getToken());
                account = uid == null ? null : accounts.get(uid);
            }
            if (account == null) {
                throw Status.PERMISSION_DENIED.withDescription("TOKEN_INVALID").asException();
            }
            return signIn(device, account);
        });
        server.on(RequestSignInByCertificate.class, (device, request) -> {
            X509Certificate certificate = PEER_CERTIFICATE.get();
            Account account = null;
            if (certificate != null) {
                synchronized (this) {
                    Integer uid = certificates.get(fingerprint(certificate));
                    account = uid == null ? null : accounts.get(uid);
                }
            }
            if (account == null) {
                throw Status.PERMISSION_DENIED.withDescription("CERTIFICATE_NOT_TRUSTED").asException();
            }
            return signIn(device, account);
        });
        server.on(RequestEditMyAvatar.class, (device, request) -> {
            Account account;
            synchronized (this) {
                account = accounts.get(device.getUid());
                if (account == null) {
                    throw Status.PERMISSION_DENIED.withDescription("NOT_SIGNED_IN").asException();
                }
                account.avatar = request.getImage();
            }
            return new BusAckResponse();
        });
    }

    /**
     * Reads the client certificate of each call's TLS connection into PEER_CERTIFICATE.
     */
    ServerInterceptor certificateReader() {
        return new ServerInterceptor() {
            @Override
            public <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call,
                    Metadata headers, ServerCallHandler<ReqT, RespT> next) {
                X509Certificate certificate = null;
                SSLSession session = call.getAttributes().get(Grpc.TRANSPORT_ATTR_SSL_SESSION);
                if (session != null) {
                    try {
                        Certificate[] chain = session.getPeerCertificates();
                        if (chain.length > 0 && chain[0] instanceof X509Certificate) {
                            certificate = (X509Certificate) chain[0];
                        }
                    } catch (SSLPeerUnverifiedException e) {
                        certificate = null;
                    }
                }
                return Contexts.interceptCall(Context.current().withValue(PEER_CERTIFICATE, certificate),
                        call, headers, next);
            }
        };
    }

    /**
     * Makes an account; phone 0 and null e-mail, user name or password leave that way out.
     */
    public synchronized Account addAccount(long phone, String email, String username, String password, String name) {
        Account account = new Account(++lastUid, phone, email, username, password, name);
        accounts.put(account.uid, account);
        return account;
    }

    public synchronized Account account(int uid) {
        return accounts.get(uid);
    }

    /**
     * Every account, in the order they were made.
     */
    public synchronized java.util.List<Account> accounts() {
        java.util.List<Account> res = new java.util.ArrayList<>(accounts.values());
        res.sort((x, y) -> Integer.compare(x.uid, y.uid));
        return res;
    }

    public synchronized Account accountByPhone(long phone) {
        for (Account a : accounts.values()) {
            if (phone != 0 && a.phone == phone) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account accountByEmail(String email) {
        for (Account a : accounts.values()) {
            if (email != null && email.equalsIgnoreCase(a.email)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account accountByUsername(String username) {
        for (Account a : accounts.values()) {
            if (username != null && username.equals(a.username)) {
                return a;
            }
        }
        return null;
    }

    /**
     * The last code sent to the phone number (its digits) or e-mail address; null when none was.
     */
    public synchronized String lastCode(String credential) {
        return lastCodes.get(credential.toLowerCase());
    }

    /**
     * A new token that signs the user in.
     */
    public synchronized String issueToken(int uid) {
        String token = randomHex(16);
        tokens.put(token, uid);
        return token;
    }

    /**
     * A connection that shows this client certificate signs in as the user.
     */
    public synchronized void trustCertificate(X509Certificate certificate, int uid) {
        certificates.put(fingerprint(certificate), uid);
    }

    private synchronized String begin(Transaction tx) {
        String hash = put(tx);
        sendCode(tx);
        return hash;
    }

    private synchronized String put(Transaction tx) {
        String hash = randomHex(16);
        transactions.put(hash, tx);
        return hash;
    }

    private synchronized Transaction transaction(String hash) throws StatusException {
        Transaction tx = hash == null ? null : transactions.get(hash);
        if (tx == null) {
            throw Status.NOT_FOUND.withDescription("TRANSACTION_UNKNOWN").asException();
        }
        return tx;
    }

    /**
     * A fresh code, other than the one sent before, printed as the gateway's message.
     */
    private synchronized void sendCode(Transaction tx) {
        String code = tx.code;
        while (code == null || code.equals(tx.code)) {
            code = String.format("%05d", random.nextInt(100000));
        }
        tx.code = code;
        String to = tx.email != null ? tx.email.toLowerCase() : Long.toString(tx.phone);
        lastCodes.put(to, code);
        System.out.println((tx.email != null ? "[mail to " + to : "[sms to +" + to) + "] Your code: " + code);
    }

    private synchronized Account accountOf(Transaction tx) {
        return tx.email != null ? accountByEmail(tx.email) : accountByPhone(tx.phone);
    }

    private static ResponseAuth signIn(Device device, Account account) {
        device.setUid(account.uid);
        return new ResponseAuth(false, account.uid, account.name);
    }

    private static String readHash(ResendCode request) throws IOException {
        return new im.dlg.runtime.bser.BserValues(request.toByteArray()).getString(1);
    }

    private static String fingerprint(X509Certificate certificate) {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder res = new StringBuilder();
            for (byte b : digest) {
                res.append(String.format("%02x", b));
            }
            return res.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder res = new StringBuilder();
        for (byte b : data) {
            res.append(String.format("%02x", b));
        }
        return res.toString();
    }
}
