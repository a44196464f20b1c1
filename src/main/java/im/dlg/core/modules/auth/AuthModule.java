package im.dlg.core.modules.auth;

import im.dlg.core.AuthResult;
import im.dlg.core.Messenger;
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
import im.dlg.core.entity.AuthCodeRes;
import im.dlg.core.entity.AuthMode;
import im.dlg.core.entity.AuthRes;
import im.dlg.core.entity.AuthStartRes;
import im.dlg.core.entity.Sex;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.network.RpcTimeoutException;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.ResendCode;
import im.dlg.core.rpc.RpcProvider;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.MainThread;
import im.dlg.runtime.promise.Promise;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Signing in: starts a transaction (phone, e-mail or user name), checks its code or password,
 * makes the account, or signs in with a token or the client certificate. The signed-in user and
 * the chosen endpoints are kept in the core's preferences, so a new start is still signed in at
 * the same server. Results reach the caller on the main thread.
 */
public class AuthModule extends AbsModule {

    private static final String TAG = "AuthModule";

    public static final String KEY_NAME = "auth.name";
    public static final String KEY_TRANSACTION = "auth.transaction";
    public static final String KEY_ENDPOINTS = "auth.endpoints";

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "auth-timeout");
        t.setDaemon(true);
        return t;
    });

    private final PreferencesStorage preferences;
    private int registrations;

    public AuthModule(ModuleContext context) {
        super(context);
        this.preferences = context.getPreferences();
    }

    /**
     * Points the connection at the endpoints kept by an earlier endpoint change, before the device
     * token kept with them is used.
     */
    public void restoreEndpoints() {
        String kept = preferences.getString(KEY_ENDPOINTS);
        if (kept != null) {
            rpc().updateEndpoints(kept.split(","));
        }
    }

    /**
     * Points the connection at the endpoints and keeps them. When they differ from the current
     * ones, the device registers with the new server and nobody is signed in there yet.
     */
    public boolean changeEndpoints(String[] endpoints) {
        boolean changed = rpc().updateEndpoints(endpoints);
        preferences.putString(KEY_ENDPOINTS, String.join(",", endpoints));
        if (changed) {
            preferences.putInt(Messenger.KEY_UID, 0);
            preferences.putString(KEY_NAME, null);
            preferences.putString(Messenger.KEY_TOKEN, null);
            context().resetToken();
            registerDevice();
        }
        return changed;
    }

    /**
     * Registers the device with the current server; the token is kept in the preferences and
     * reused by the next start. A registration overtaken by an endpoint change is dropped.
     */
    public void registerDevice() {
        int attempt;
        synchronized (this) {
            attempt = ++registrations;
        }
        rpc().registerDevice()
                .then(result -> {
                    synchronized (this) {
                        if (attempt != registrations) {
                            return;
                        }
                        preferences.putString(Messenger.KEY_TOKEN, result.getToken());
                        preferences.putBytes(Messenger.KEY_SERVER_PK, result.getServerPk());
                        context().onToken(result.getToken());
                    }
                })
                .failure(e -> Logger2.error(TAG, "Device registration failed", e));
    }

    public Promise<AuthStartRes> doStartPhoneAuth(long phone) {
        return onMain(api(new RequestStartPhoneAuth(phone)).map(r -> started(r.getTransactionHash())));
    }

    public Promise<AuthStartRes> doStartEmailAuth(String email) {
        return onMain(api(new RequestStartEmailAuth(email)).map(r -> started(r.getTransactionHash())));
    }

    private AuthStartRes started(String transactionHash) {
        preferences.putString(KEY_TRANSACTION, transactionHash);
        return new AuthStartRes(transactionHash, false, AuthMode.OTP);
    }

    /**
     * A new code for the transaction is sent.
     */
    public AuthCommand<Boolean> resendCode(String transactionHash) {
        return command(api(new ResendCode(transactionHash)).map(r -> true));
    }

    /**
     * The code is right: either the answer that completes the sign-in, or that an account is to
     * be made (doSignup).
     */
    public Promise<AuthCodeRes> doValidateCode(String code, String transactionHash) {
        return onMain(api(new RequestValidateCode(transactionHash, code)).map(r ->
                new AuthCodeRes(transactionHash, r.isNeedSignup(), r.isNeedSignup() ? null : new AuthRes(r.toByteArray()))));
    }

    public Promise<AuthRes> doSignup(String name, Sex sex, String transactionHash) {
        return onMain(api(new RequestSignUp(transactionHash, name, sex.ordinal())).map(r -> new AuthRes(r.toByteArray())));
    }

    /**
     * Keeps the user the answer signs in as; from now on the messenger is authorized.
     */
    public Promise<Boolean> doCompleteAuth(AuthRes res) {
        return onMain(new Promise<>(resolver -> {
            signedIn(ResponseAuth.parse(res.getData()));
            resolver.resolve(true);
        }));
    }

    /**
     * Starts a sign-in by user name; the password is asked for next (validatePassword).
     */
    public AuthCommand<AuthResult> requestStartAuth(String username) {
        return requestStartAuthWithTimeout(username, ModuleContext.DEFAULT_TIMEOUT);
    }

    public AuthCommand<AuthResult> validateUsername(String username) {
        return requestStartAuth(username);
    }

    /**
     * As requestStartAuth, failing with an RpcTimeoutException when no answer came within
     * timeout ms.
     */
    public AuthCommand<AuthResult> requestStartAuthWithTimeout(String username, long timeout) {
        return command(withTimeout(api(new RequestStartUsernameAuth(username)), timeout).map(r -> {
            preferences.putString(KEY_TRANSACTION, r.getTransactionHash());
            return AuthResult.PASSWORD_VALIDATION;
        }));
    }

    public AuthCommand<AuthResult> validatePassword(String password) {
        String transactionHash = preferences.getString(KEY_TRANSACTION);
        return command(api(new RequestValidatePassword(transactionHash, password)).map(this::complete));
    }

    public AuthCommand<AuthResult> authWithToken(String token) {
        return command(api(new RequestSignInByToken(token)).map(this::complete));
    }

    /**
     * Signs in as the owner of the client certificate the connection presents.
     */
    public AuthCommand<AuthResult> authWithCertificate() {
        return command(api(new RequestSignInByCertificate()).map(this::complete));
    }

    /**
     * Sends the image file as the signed-in user's avatar.
     */
    public Promise<Boolean> changeMyAvatar(String path) {
        byte[] image;
        try {
            image = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return onMain(Promise.failure(e));
        }
        return onMain(api(new RequestEditMyAvatar(image)).map(r -> true));
    }

    public String getMyName() {
        return preferences.getString(KEY_NAME);
    }

    private AuthResult complete(ResponseAuth res) {
        signedIn(res);
        return AuthResult.LOGGED_IN;
    }

    private void signedIn(ResponseAuth res) {
        if (res.getUid() == 0) {
            throw new IllegalStateException("the answer signs nobody in");
        }
        preferences.putString(KEY_NAME, res.getName());
        preferences.putInt(Messenger.KEY_UID, res.getUid());
        // the user's name is there as soon as the sign-in completes (the system account takes it)
        context().getUsersModule().get(res.getUid()).getName().change(res.getName());
    }

    private RpcProvider rpc() {
        return context().getConfiguration().getRpcProvider();
    }

    private <T> AuthCommand<T> command(Promise<T> promise) {
        return new AuthCommand<>(onMain(promise));
    }

    private static <T> Promise<T> onMain(Promise<T> promise) {
        return new Promise<>(resolver -> promise
                .then(v -> MainThread.post(() -> resolver.resolve(v)))
                .failure(e -> MainThread.post(() -> resolver.error(e))));
    }

    private static <T> Promise<T> withTimeout(Promise<T> promise, long timeout) {
        return new Promise<>(resolver -> {
            ScheduledFuture<?> timer = TIMER.schedule(() ->
                    resolver.error(new RpcTimeoutException("no answer in " + timeout + " ms", null)), timeout, TimeUnit.MILLISECONDS);
            promise.then(v -> {
                timer.cancel(false);
                resolver.resolve(v);
            }).failure(e -> {
                timer.cancel(false);
                resolver.error(e);
            });
        });
    }
}
