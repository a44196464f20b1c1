package im.dlg.sdk.auth;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.Intent;
import android.os.IBinder;
import android.security.IKeyChainAliasCallback;
import android.security.KeyChain;

import com.sun.net.httpserver.HttpServer;

import im.dlg.core.Messenger;
import im.dlg.sdk.DialogSDK;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.sdk.R;
import im.dlg.sdk.core.auth.ClientCertificateManager;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.util.Messengers;
import im.dlg.ui.elegant.ElegantApplication;
import im.dlg.ui.elegant.views.fragments.certificate.CertificateFragment;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;

import server.MessengerServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in by a client certificate from the program's start: the QR code names the certificate's
 * address, the program downloads it (an HTTP server on loopback), hands it to the system's
 * installer, lets the user choose it and signs in over mutual TLS with the server stand-in, which
 * trusts that certificate for the user. Certificates, keys and the PKCS12 are made for the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CertificateSignInTest.DeviceKeyChain.class)
public class CertificateSignInTest extends im.dlg.sdk.ProgramOnServer {

    /**
     * One password protects the trust store file, the PKCS12 files and their key entries; the
     * install step opens the downloaded PKCS12 with it.
     */
    private static final char[] PASSWORD = "p12-secret".toCharArray();
    /**
     * The CA's keys and certificate are shared by all tests, which issue their own user or host
     * certificates from them.
     */
    private static KeyPair caKeys;
    private static X509Certificate ca;
    private static File trustStore;

    /** The stand-in listens with TLS; the device trusts the run's CA (as a CA installed on it). */
    @BeforeClass
    public static void startTlsServer() throws Exception {
        caKeys = keys();
        // Self-signed: subject and issuer are both Test CA, and the CA signs with its own private
        // key, with the authority flag set.
        ca = certificate("CN=Test CA", caKeys, "CN=Test CA", caKeys.getPrivate(), true);
        KeyPair serverKeys = keys();
        X509Certificate serverCert = certificate("CN=127.0.0.1", serverKeys, "CN=Test CA", caKeys.getPrivate(), false);
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        // The trust store holds only the CA, so a TLS peer is trusted only if its chain leads to
        // Test CA.
        trusted.setCertificateEntry("ca", ca);
        trustStore = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trusted.store(out, PASSWORD);
        }
        // These JSSE properties make the default trust manager load this PKCS12 file, standing in
        // for a CA installed on the device.
        System.setProperty("javax.net.ssl.trustStore", trustStore.getPath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));

        // The base class already started a plain server. It is stopped and the static field is
        // replaced, so the base class's AfterClass stops this TLS server instead.
        server.stop();
        server = new MessengerServer();
        // The server presents its leaf plus the CA as its chain, and the CA is passed again as the
        // last argument.
        server.startTls(0, serverKeys.getPrivate(), new X509Certificate[]{serverCert, ca}, ca);
        // The endpoint switches to the tls scheme on the new port, so the program connects with
        // TLS.
        System.setProperty(ElegantApplication.ENDPOINTS_PROPERTY, "tls://127.0.0.1:" + server.getPort());
    }

    @AfterClass
    public static void forgetTrustStore() {
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStoreType");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        // Runs after the properties are cleared, so the removed file is no longer named as the
        // trust store.
        trustStore.delete();
    }

    @Test
    public void scannedCertificateIsInstalledChosenAndSignsIn() throws Exception {
        KeyPair userKeys = keys();
        X509Certificate userCert = certificate("CN=Erin", userKeys, "CN=Test CA", caKeys.getPrivate(), false);
        // Creates an account and ties the user certificate to its uid, so a connection that
        // presents this certificate signs in as that uid.
        int uid = server.getAuth().addAccount(0, "erin@example.org", null, null, "Erin").uid;
        server.getAuth().trustCertificate(userCert, uid);
        // The PKCS12 holds the user's key under alias "erin" with the chain user certificate then
        // CA.
        byte[] p12 = pkcs12(userKeys.getPrivate(), userCert);
        HttpServer http = certificateServer("/certs/erin.p12", p12);
        // The SDK object is shared across tests, so the finally block puts the auth type back to
        // EMAIL_PHONE.
        DialogSDK.get().setAuthType(DialogSDK.AuthType.CERT);
        try {
            Messenger messenger = Messengers.messenger();
            ActivityController<AuthActivityEx> screen = certificateSignInScreen();
            AuthActivityEx auth = screen.get();
            // With CERT auth, the first fragment in the content frame is the certificate screen.
            assertTrue(shown(auth) instanceof CertificateFragment);

            // the scanner reads the QR code with the certificate's address
            auth.findViewById(R.id.scan_qr_code_btn).performClick();
            // Skips any other started activities until the scanner intent appears, then returns a
            // result for it with the certificate's URL.
            Intent scan = startedFor(auth, "com.google.zxing.client.android.SCAN");
            shadowOf(auth).receiveResult(scan, Activity.RESULT_OK, new Intent()
                    .putExtra("SCAN_RESULT", "http://127.0.0.1:" + http.getAddress().getPort() + "/certs/erin.p12"));

            // the downloaded PKCS12 goes to the system's installer, which keeps it under the name given
            Intent install = startedFor(auth, "android.credentials.INSTALL");
            // The downloaded bytes reach the installer unchanged.
            assertArrayEquals(p12, install.getByteArrayExtra("PKCS12"));
            KeyStore given = KeyStore.getInstance("PKCS12");
            given.load(new ByteArrayInputStream(install.getByteArrayExtra("PKCS12")), PASSWORD);
            // Acts as the installer: opens the PKCS12 with the password, takes its first alias,
            // and stores the key and chain under the name from the intent. For this URL that name
            // is "erin" (file name without its extension), the same alias the chooser answers with
            // below.
            String alias = given.aliases().nextElement();
            DeviceKeyChain.install(install.getStringExtra("name"), (PrivateKey) given.getKey(alias, PASSWORD),
                    given.getCertificateChain(alias));
            shadowOf(auth).receiveResult(install, Activity.RESULT_OK, null);

            // the system's chooser: the user picks the installed certificate, then comes back
            Intent chooser = startedFor(auth, "com.android.keychain.CHOOSER");
            // The chooser intent carries the callback binder; answering through it as the system
            // chooser would picks the alias "erin".
            IBinder response = chooser.getExtras().getBinder(KeyChain.EXTRA_RESPONSE);
            IKeyChainAliasCallback.Stub.asInterface(response).alias("erin");
            // Pausing and resuming makes the screen go through resume again after the chooser
            // returns.
            screen.pause().resume();
            // once the connection presents the certificate, the screen says so
            eventually(() -> showing(auth.getWindow().getDecorView(), auth.getString(R.string.you_may_be_sing_in)));

            auth.findViewById(R.id.sign_in_cert_btn).performClick();
            // Signing in starts the next activity; it must be the main screen, and the messenger
            // must now hold the account's uid.
            eventually(() -> shadowOf(auth).peekNextStartedActivity() != null);
            assertEquals(DialogMainActivity.class.getName(),
                    shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
            assertEquals(uid, messenger.getUserId());
        } finally {
            DialogSDK.get().setAuthType(DialogSDK.AuthType.EMAIL_PHONE);
            // The key chain map is static, so it is emptied for the next test.
            DeviceKeyChain.KEYS.clear();
            http.stop(0);
        }
    }

    /** A closed address shows the network error; an address without a scheme, an error page and a file not PKCS12 the extract error. */
    @Test
    public void aClosedAddressShowsTheNetworkErrorAndAnythingButACertificateTheExtractError() throws Exception {
        // Binding port 0 and closing at once leaves a loopback port that has no listener.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        // The HTTP server serves only /certs/erin.cer, and its three bytes are not a PKCS12.
        HttpServer http = certificateServer("/certs/erin.cer", new byte[]{1, 2, 3});
        DialogSDK.get().setAuthType(DialogSDK.AuthType.CERT);
        try {
            AuthActivityEx auth = certificateSignInScreen().get();
            String closedAddress = "http://127.0.0.1:" + closed.getLocalPort() + "/certs/erin.p12";
            String served = "http://127.0.0.1:" + http.getAddress().getPort();
            // Cases in order: closed port gives a network error; no scheme, a 404 for none.p12 (no
            // context matches it) and the non-PKCS12 file give the extract error. The closed
            // address sits between the others, so each wait looks for a different text from the
            // one the step before left on screen.
            String[] addresses = {closedAddress, "127.0.0.1/certs/erin.p12", closedAddress, served + "/certs/none.p12",
                    closedAddress, served + "/certs/erin.cer"};
            int network = R.string.check_your_internet_connection, extract = R.string.cert_extract_error;
            int[] errors = {network, extract, network, extract, network, extract};
            for (int i = 0; i < addresses.length; i++) {
                auth.findViewById(R.id.scan_qr_code_btn).performClick();
                shadowOf(auth).receiveResult(startedFor(auth, "com.google.zxing.client.android.SCAN"), Activity.RESULT_OK,
                        new Intent().putExtra("SCAN_RESULT", addresses[i]));
                String error = auth.getString(errors[i]);
                // The error's text is fixed before the lambda so each wait checks the current
                // case's message.
                eventually(() -> showing(auth.getWindow().getDecorView(), error));
            }
            // No activity was started after the last scan, so none of the addresses led to the
            // installer.
            assertEquals(null, shadowOf(auth).getNextStartedActivity());
        } finally {
            DialogSDK.get().setAuthType(DialogSDK.AuthType.EMAIL_PHONE);
            http.stop(0);
        }
    }

    @Test
    public void anExpiredCertificateAsksForRenewal() throws Exception {
        KeyPair userKeys = keys();
        // A day is 24 × 3,600,000 = 86,400,000 ms; the certificate is valid from 30 days ago to 1
        // day ago.
        long day = 24 * 3600_000L, now = System.currentTimeMillis();
        X509Certificate expired = certificate("CN=Erin", userKeys, "CN=Test CA", caKeys.getPrivate(), false,
                new Date(now - 30 * day), new Date(now - day));
        DialogSDK.get().setAuthType(DialogSDK.AuthType.CERT);
        try {
            ActivityController<AuthActivityEx> screen = certificateSignInScreen();
            // Installed after the screen is built; the pause and resume that follow make the
            // screen look again and find the expired certificate under this alias.
            DeviceKeyChain.install("My Key Chain", userKeys.getPrivate(), new Certificate[]{expired, ca});
            screen.pause().resume();
            String renew = screen.get().getString(R.string.refresh_your_sertificate);
            eventually(() -> showing(screen.get().getWindow().getDecorView(), renew));
        } finally {
            DialogSDK.get().setAuthType(DialogSDK.AuthType.EMAIL_PHONE);
            DeviceKeyChain.KEYS.clear();
        }
    }

    @Test
    public void aCertificateNamedWithDotsGoesToTheInstaller() {
        byte[] p12 = {1, 2, 3};
        // The name comes from the URL's last segment without its final extension: "erin.smith.pfx"
        // gives "erin.smith", so dots inside the name are kept.
        Intent install = new ClientCertificateManager()
                .createInstallIntent(p12, "https://certs.example.org/users/erin.smith.pfx").blockingGet();
        assertArrayEquals(p12, install.getByteArrayExtra("PKCS12"));
        assertEquals("erin.smith", install.getStringExtra("name"));
    }

    /** The connection trusts the server whose CA the raw resource holds (the device's trust store does not). */
    @Test
    public void theCaOfTheResourceIsTrusted() throws Exception {
        KeyPair userKeys = keys();
        // Installs a valid user certificate so that the manager has a client key to present.
        DeviceKeyChain.install("My Key Chain", userKeys.getPrivate(),
                new Certificate[]{certificate("CN=Erin", userKeys, "CN=Test CA", caKeys.getPrivate(), false), ca});
        KeyPair otherKeys = keys(), hostKeys = keys();
        // A second, self-signed CA that the JVM trust store set up for the class does not hold.
        X509Certificate otherCa = certificate("CN=Other CA", otherKeys, "CN=Other CA", otherKeys.getPrivate(), true);
        KeyStore hostStore = KeyStore.getInstance("PKCS12");
        hostStore.load(null, null);
        hostStore.setKeyEntry("host", hostKeys.getPrivate(), PASSWORD, new X509Certificate[]{
                certificate("CN=127.0.0.1", hostKeys, "CN=Other CA", otherKeys.getPrivate(), false), otherCa});
        KeyManagerFactory hostKeyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        hostKeyManagers.init(hostStore, PASSWORD);
        SSLContext host = SSLContext.getInstance("TLS");
        // The host gets key managers only, and presents a chain that ends at Other CA.
        host.init(hostKeyManagers.getKeyManagers(), null, null);
        Context app = RuntimeEnvironment.getApplication();
        byte[] caFile = otherCa.getEncoded();
        // Resources that return Other CA's DER bytes for every raw resource id.
        Resources raw = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(caFile);
            }
        };
        // The manager is built while the app context serves those resources; the finally block
        // puts the real context back for everything after.
        AppContextProvider.setContext(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return raw;
            }
        });
        ClientCertificateManager manager;
        try {
            manager = new ClientCertificateManager();
        } finally {
            AppContextProvider.setContext(app);
        }
        try (SSLServerSocket listening = (SSLServerSocket) host.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts one connection and completes the handshake on another thread; its errors are
            // ignored because the assertion is on the client side.
            new Thread(() -> {
                try (SSLSocket accepted = (SSLSocket) listening.accept()) {
                    accepted.startHandshake();
                } catch (Exception ignored) {
                }
            }).start();
            SSLContext context = manager.createSslContext(1).blockingGet();
            try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", listening.getLocalPort())) {
                // The handshake completes only if the manager's context trusts Other CA, which
                // only the raw resource supplied; a failure throws and fails the test.
                socket.startHandshake();
            }
        } finally {
            DeviceKeyChain.KEYS.clear();
        }
    }

    /**
     * The device's key store behind KeyChain (a system service Robolectric lacks): what the
     * system's installer stored, by alias.
     */
    @Implements(KeyChain.class)
    public static class DeviceKeyChain {
        /**
         * Private key entries by alias; tests clear the map in finally because it is static.
         */
        static final Map<String, KeyStore.PrivateKeyEntry> KEYS = new ConcurrentHashMap<>();

        static void install(String alias, PrivateKey key, Certificate[] chain) {
            // copyOf retypes the chain as X509Certificate[], which the cast in getCertificateChain
            // depends on.
            KEYS.put(alias, new KeyStore.PrivateKeyEntry(key, java.util.Arrays.copyOf(chain, chain.length, X509Certificate[].class)));
        }

        @Implementation
        protected static PrivateKey getPrivateKey(Context context, String alias) {
            KeyStore.PrivateKeyEntry entry = KEYS.get(alias);
            // An alias that was never installed gives null for both the key and the chain.
            return entry == null ? null : entry.getPrivateKey();
        }

        @Implementation
        protected static X509Certificate[] getCertificateChain(Context context, String alias) {
            KeyStore.PrivateKeyEntry entry = KEYS.get(alias);
            return entry == null ? null : (X509Certificate[]) entry.getCertificateChain();
        }
    }

    private static boolean showing(android.view.View view, String text) {
        // contentEquals compares characters, so styled text from getText() still matches a plain
        // String.
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showing(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next activity the screen started with this action. */
    private static Intent startedFor(Activity activity, String action) throws Exception {
        // A one-slot holder lets the polling lambda keep a found intent; each poll drains started
        // activities and drops those with other actions.
        Intent[] found = new Intent[1];
        eventually(() -> {
            Intent started;
            while (found[0] == null && (started = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action.equals(started.getAction())) {
                    found[0] = started;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** An HTTP server on loopback that serves body at path. */
    private static HttpServer certificateServer(String path, byte[] body) throws Exception {
        // Port 0 picks a free loopback port, and backlog 0 leaves the queue length to the system
        // default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The context matches its path as a prefix; any other path gets the server's 404 response.
        http.createContext(path, exchange -> {
            // The fixed length equals the body's length, so the response is sent complete, not
            // chunked.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        return http;
    }

    /** The sign-in screen on a phone with a camera and a screen lock (a certificate is installed only on such a phone). */
    private static ActivityController<AuthActivityEx> certificateSignInScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A camera permission and a secure keyguard let the screen offer scanning and installing.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Messenger messenger = Messengers.messenger();
        // Waits for the messenger's token so the screen starts with a connected messenger.
        eventually(() -> messenger.getModuleContext().getToken() != null);
        return signInScreen();
    }

    /** The launcher without a signed-in user hands over to the sign-in screen. */
    private static ActivityController<AuthActivityEx> signInScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(DialogMainActivity.class, launch).create().get();
        // The launcher is only created; the intent it starts for the sign-in screen is taken from
        // the shadow and given to the built activity.
        return Robolectric.buildActivity(AuthActivityEx.class, shadowOf(launcher).getNextStartedActivity()).setup();
    }

    private static android.support.v4.app.Fragment shown(AuthActivityEx activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA keys for every CA, host and user certificate.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, PrivateKey issuerKey,
            boolean authority) throws Exception {
        // Default validity runs from one hour ago to 365 days ahead, so clock differences around
        // now do not matter.
        return certificate(subject, keys, issuer, issuerKey, authority, new Date(System.currentTimeMillis() - 3600_000L),
                new Date(System.currentTimeMillis() + 365L * 24 * 3600_000L));
    }

    private static X509Certificate certificate(String subject, KeyPair keys, String issuer, PrivateKey issuerKey,
            boolean authority, Date notBefore, Date notAfter) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        // Serial numbers come from System.nanoTime, so certificates made one after another get
        // different serials.
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setIssuerDN(new X500Principal(issuer));
        generator.setNotBefore(notBefore);
        generator.setNotAfter(notAfter);
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSA");
        // Basic constraints are marked critical, with the CA flag set only for authorities.
        generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        if (!authority) {
            generator.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        byte[] encoded = generator.generate(issuerKey).getEncoded();
        // The generated certificate is re-encoded and parsed by the platform's X.509 factory, so
        // it is a standard X509Certificate.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
    }

    private static byte[] pkcs12(PrivateKey key, X509Certificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        // The entry alias "erin" is the one the install step reads back as the PKCS12's first
        // alias.
        store.setKeyEntry("erin", key, PASSWORD, new X509Certificate[]{certificate, ca});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, PASSWORD);
        return out.toByteArray();
    }
}
