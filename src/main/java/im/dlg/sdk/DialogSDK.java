/*
 * Holds the one process-wide SDK object: settings fields with constructor defaults, the Messenger
 * client, and the Delegate that an embedding app can replace. Setters that feed the client
 * configuration take effect only if called before initialize(Application). That method reads
 * endpoints, fast mode, read receipts, app name and other fields, starts the client, registers
 * receivers and then sets ready. Navigation methods such as openMain and openProfile ask the
 * delegate first (for an intent, a router or an activity) and start a built-in activity when it
 * gives null. getOrCreate, getConversationView and pickFragment apply the same delegate-first,
 * fallback-second rule to components, views and fragments.
 */
package im.dlg.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.text.emoji.EmojiCompat;
import android.support.text.emoji.bundled.BundledEmojiCompatConfig;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.datatheorem.android.trustkit.TrustKit;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scottyab.rootbeer.RootBeer;

import im.dlg.core.AppInfo;
import im.dlg.core.ConfigurationBuilder;
import im.dlg.core.DeviceCategory;
import im.dlg.core.Messenger;
import im.dlg.core.PlatformType;
import im.dlg.core.entity.Message;
import im.dlg.core.events.MessageEvent;
import im.dlg.core.modules.auth.AuthModule;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.PlatformRuntime;
import im.dlg.runtime.actors.ActorSystem;
import im.dlg.runtime.mtproto.ConnectionEndpointArray;
import im.dlg.runtime.platform.AndroidLogProvider;
import im.dlg.runtime.platform.AppContextProvider;
import im.dlg.runtime.platform.components.SdkComponent;
import im.dlg.runtime.threading.ThreadDispatcher;
import im.dlg.sdk.controllers.activity.DialogMainActivity;
import im.dlg.sdk.controllers.conversation.ConversationAdapter;
import im.dlg.sdk.controllers.conversation.binders.MessageBinder;
import im.dlg.sdk.controllers.conversation.view.ConversationView;
import im.dlg.sdk.controllers.conversation.view.config.ConversationConfig;
import im.dlg.sdk.controllers.search.SearchConfiguration;
import im.dlg.sdk.controllers.group.GroupInfoActivity;
import im.dlg.sdk.controllers.profile.ProfileActivity;
import im.dlg.sdk.controllers.settings.MyProfileActivity;
import im.dlg.sdk.controllers.settings.SecuritySettingsActivity;
import im.dlg.sdk.core.AndroidCoreProvider;
import im.dlg.sdk.core.calls2.CallConfiguration;
import im.dlg.sdk.core.contact.ContactsLoader;
import im.dlg.sdk.core.enummap.EndpointChannel;
import im.dlg.sdk.core.enummap.GrpcRpcProvider;
import im.dlg.sdk.destination.Destination;
import im.dlg.sdk.destination.FragmentDestination;
import im.dlg.sdk.destination.IntentDestination;
import im.dlg.sdk.push.PushRegisterReceiver;
import im.dlg.sdk.receivers.KeepAliveReceiver;
import im.dlg.sdk.receivers.NetworkChangeReceiver;
import im.dlg.sdk.util.DeviceInfo;
import im.dlg.sdk.util.SdkStatistics;
import im.dlg.sdk.view.emoji.EmojiUtils;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * get() and getInstance() return the same eagerly built instance, and the private constructor
 * means no other instance can be made.
 */
public class DialogSDK {

    /**
     * Supplies a fallback object when the delegate returns null; get() is called only on that
     * path, never when the delegate supplies one.
     */
    public static interface Factory<T> {
        T get();
    }

    /**
     * Sign-in variants; the constructor picks EMAIL_PHONE and setAuthType replaces it.
     */
    public static enum AuthType {
        PHONE,
        EMAIL_PHONE,
        LOGIN_PASSWORD,
        TOKEN,
        CERT
    }

    /**
     * Product edition reported by getFlavor; the constructor sets DEFAULT.
     */
    public static enum Edition {
        ENTERPRISE,
        BIG,
        CUSTOM,
        DEFAULT
    }

    /**
     * Built while the class initializes and before the static block below, since static
     * initializers run in textual order; the constructor therefore executes before Logger2 gets
     * its Android log provider.
     */
    private static volatile DialogSDK instance = new DialogSDK();

    static {
        Logger2.setLogProvider(new AndroidLogProvider());
    }

    public static DialogSDK getInstance() {
        return instance;
    }

    // Names the callers use for the members below: DialogSDK.get().style, .messenger,
    // .feedbackProvider, .configuration, and delegateHolder/delegateCustomHolder
    public static DialogSDK get() {
        return instance;
    }

    public Style getStyle() {
        return config;
    }

    public Messenger getMessenger() {
        return client;
    }

    /**
     * Returns logUploader, the same object setActiveUser stores and getActiveUser returns.
     */
    public LogUploader getFeedbackProvider() {
        return logUploader;
    }

    /**
     * Returns storage, the same object getStorage returns.
     */
    public CallConfiguration getConfiguration() {
        return storage;
    }

    /**
     * Returns the delegate's createComponent result, or factory.get() when that is null.
     */
    public <T extends SdkComponent> T delegateHolder(Class<T> tClass, DialogSDK.Factory<T> factory, Object[] args) {
        return getOrCreate(tClass, factory, args);
    }

    /**
     * Only the delegate's createConversationView is consulted here, because the factory handed to
     * getConversationView returns null. When the delegate gives no view, the caller's
     * MessageBinder factory supplies the binder instead.
     */
    public MessageBinder delegateCustomHolder(int viewType, DialogSDK.Factory<MessageBinder> factory, ConversationAdapter adapter, ViewGroup parent) {
        ConversationView view = getConversationView(viewType, () -> null, adapter, parent);
        return view != null ? view : factory.get();
    }

    // Init

    private Application application;

    public boolean isReady() {
        return ready;
    }

    /**
     * Set true near the end of initialize, after the client is started and receivers are
     * registered; isSessionActive reports the same flag.
     */
    private boolean ready;
    private boolean initializing;
    // TrustKit may be initialized only once per process
    private static boolean trustKitStarted;

    // Instance

    private Messenger client;
    private im.dlg.runtime.function.Consumer<Context> contextBinder;
    private Delegate delegate;

    // Configuration

    public Application getApplication() {
        return application;
    }

    public Messenger getClient() {
        return client;
    }

    // The sign-in steps, as DialogSDK.get().auth

    public AuthModule getAuth() {
        // Goes through client, so initialize must have run; before that client is null.
        return client.getAuth();
    }

    private boolean autoDetectServerEnabled;

    /**
     * When on, a login of the form user@domain signs in at the server the domain's SRV record
     * names.
     */
    public boolean isAutoDetectServerEnabled() {
        return autoDetectServerEnabled;
    }

    public void setAutoDetectServerEnabled(boolean enabled) {
        this.autoDetectServerEnabled = enabled;
    }

    /**
     * Public and also returned by getStyle; filled once in the constructor from the delegate
     * present at that time.
     */
    public Style config;

    private SearchConfiguration presenceManager;

    public String[] getEndpoints() {
        return endpoints;
    }

    /**
     * Front-end addresses fed both to the client builder and to the EndpointChannel in initialize;
     * setEndpoints replaces them.
     */
    private String[] endpoints;
    /**
     * Added to the client builder as extra endpoints; starts empty and setEndpoints empties it
     * again.
     */
    private String[] extraEndpoints;
    private String pushToken;

    public GrpcRpcProvider getConnectionManager() {
        return connectionManager;
    }

    private GrpcRpcProvider connectionManager;

    public AuthType getAuthType() {
        return authType;
    }

    private AuthType authType;
    /**
     * True by default; when true, initialize registers the keep-alive receiver and broadcasts its
     * start action.
     */
    private boolean keepAliveEnabled;
    /**
     * Passed with the endpoints to EndpointChannel in initialize; the constructor sets 0.
     */
    private int sessionLimit;
    private int retryCount;


    public int getSessionLimit() {
        return sessionLimit;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    private boolean verboseLogging;

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    private boolean legacyMode;
    private boolean offlineMode;

    public boolean isLegacyMode() {
        return legacyMode;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    private String appName;
    private String deviceName;

    public String getAppName() {
        return appName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Epoch milliseconds 30 days before initialize ran; 0 until then.
     */
    private long historyStart;

    public long getHistoryStart() {
        return historyStart;
    }

    public String getVersion() {
        return version;
    }

    public long getAppId() {
        return appId;
    }

    /**
     * The push project id the device's push token is registered under (0: none, nothing is
     * registered). Set before initialize.
     */
    public void setAppId(long appId) {
        this.appId = appId;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    private Pattern mentionPattern;
    private String supportPhone;
    private final String version;
    private String baseUrl;
    private String storeUrl;

    private long appId;

    private String platformName;
    private String serverUrl;

    private String authToken;
    private String authLogin;

    private String authSecret;
    private boolean embedded;

    /** The tracking server (EventTracker) of the embedding app. */
    public String getServerUrl() {
        return serverUrl;
    }

    public String getPlatformName() {
        return platformName;
    }

    public boolean isContactsSyncEnabled() {
        return contactsSyncEnabled;
    }

    public boolean isEmbedded() {
        return embedded;
    }
    private boolean contactsSyncEnabled;

    public boolean isDebugLogging() {
        return debugLogging;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }


    private boolean debugLogging;
    private boolean notificationsEnabled;

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public boolean isConversationsLoaded() {
        return conversationsLoaded;
    }

    private boolean conversationsLoaded;

    // storage
    private CallConfiguration storage;

    /**
     * The object set here is also what getConfiguration returns and what sendDeviceReport
     * serializes with toString().
     */
    public void setStorage(CallConfiguration storage) {
        this.storage = storage;
    }

    public CallConfiguration getStorage() {
        return storage;
    }

    public boolean isSessionActive() {
        return ready;
    }

    // true when the device has a network connection now (false before initialize)
    public boolean isConnected() {
        // Before initialize there is no Application to ask for the connectivity service.
        if (application == null) {
            return false;
        }
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a missing active network both count as disconnected.
        android.net.NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public void attachContext(Context context) {
        contextBinder.accept(context);
    }

    /** Secure mode as the user set it in the security settings (kept in the client's settings), else the app's default. */
    public boolean isSecureMode() {
        // Before initialize (client null), only the field is read. Afterwards the value stored
        // under SECURE_MODE_SETTING is returned, with the field passed as the fallback value.
        return client != null ? client.getModules().getSettingsModule().getBooleanValue(SECURE_MODE_SETTING, secureMode) : secureMode;
    }

    /** The security settings' switch: the user's choice is kept in the client's settings. */
    public void setSecureMode(boolean secureMode) {
        // Writes only to the client's settings and never to the secureMode field, so it needs a
        // started client; isSecureMode reads the value back from there.
        client.getModules().getSettingsModule().setBooleanValue(SECURE_MODE_SETTING, secureMode);
    }

    private static final String SECURE_MODE_SETTING = "security.secure_mode";

    public boolean isPresenceEnabled() {
        // Secure mode overrides presence: with it on, this is false whatever presenceEnabled
        // holds.
        return presenceEnabled && !isSecureMode();
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isRooted() {
        return rooted;
    }

    /**
     * Root detection is off unless the embedding app turns it on; with it on, a rooted device gets
     * RootGuardActivity instead of the main screen.
     */
    public boolean isRootDetectionDisabled() {
        return rootDetectionDisabled;
    }

    public void setRootDetectionDisabled(boolean rootDetectionDisabled) {
        this.rootDetectionDisabled = rootDetectionDisabled;
    }

    public SearchConfiguration getPresenceManager() {
        return presenceManager;
    }

    /**
     * App default for secure mode: isSecureMode reads it directly before initialize and uses it as
     * the settings fallback after; false from the constructor.
     */
    private boolean secureMode;
    private boolean presenceEnabled;
    private boolean testMode;
    private boolean autoLogin;
    private boolean rootDetectionDisabled;
    private boolean rooted;

    public Edition getFlavor() {
        return flavor;
    }

    public boolean isFastMode() {
        return fastMode;
    }

    public boolean isReadReceiptsEnabled() {
        return readReceiptsEnabled;
    }

    private Edition flavor;
    private boolean fastMode;
    private boolean readReceiptsEnabled;


    public Delegate getDelegate() {
        return delegate;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }

    public ConversationConfig getConversationConfig() {
        return conversationConfig;
    }

    private Gson gson = new GsonBuilder().create();
    private String downloadUrl = "https://messenger.example/dl";

    public Pattern getMentionPattern() {
        return mentionPattern;
    }

    private ConversationConfig conversationConfig;

    private DialogSDK() {
        this.version = "2.0.0.5598";
        this.baseUrl = "https://messenger.example";
        this.storeUrl = "https://play.google.com/store/apps/details?id=com.example.messenger";
        this.sessionLimit = 0;
        this.extraEndpoints = new String[0];
        this.appId = 0L;
        this.supportPhone = "70000000000";
        this.authType = AuthType.EMAIL_PHONE;
        this.appName = "Messenger";
        this.deviceName = "";
        this.historyStart = 0;
        this.keepAliveEnabled = true;
        this.pushToken = null;
        // Group 1 captures a mention: @all, or @ followed by 5 to 32 lowercase letters, digits or
        // underscores, when the @ starts the text or follows whitespace or one of the listed
        // punctuation marks. For "hi @john_doe" it captures @john_doe; "@bob" is too short, and in
        // "mail@john_doe" a letter comes before the @.
        this.mentionPattern = Pattern.compile("(?:^|[\\s.,#!$%^&*;:{}=_`~()\\/-])(@(?:" + "all" + "|[a-z0-9_]{5,32}))");
        this.endpoints = new String[]{"tls://front1.messenger.example", "tls://front2.messenger.example"};
        this.platformName = "messenger_platform";
        // The tracking server defaults to the same address as baseUrl.
        this.serverUrl = baseUrl;
        this.authToken = "";
        this.authLogin = "";
        this.authSecret = "";
        this.embedded = false;
        this.contactsSyncEnabled = true;
        this.debugLogging = false;
        this.notificationsEnabled = true;
        this.retryCount = 3;
        this.presenceManager = new SearchConfiguration();
        this.conversationsLoaded = true;
        this.fastMode = false;
        this.readReceiptsEnabled = true;
        this.rootDetectionDisabled = true;
        this.presenceEnabled = false;
        this.autoLogin = false;
        this.secureMode = false;
        this.flavor = Edition.DEFAULT;
        this.verboseLogging = false;
        this.legacyMode = false;
        this.offlineMode = false;
        this.testMode = false;
        this.delegate = new SdkFeatureProvider();
        this.storage = new CallConfiguration();
        this.logUploader = null;
        this.rooted = false;
        // The default SdkFeatureProvider returns null from getDefaultSettings, so this falls to a
        // new Style. A delegate set later with setDelegate does not change config.
        this.config = delegate.getDefaultSettings() != null ? delegate.getDefaultSettings() : new Style();
    }


    /**
     * Builds and starts the client from the fields set so far; later changes to endpoints, fast
     * mode, read receipts or app name do not reach the built configuration. The order matters: the
     * RxJava error handler is installed first, receivers are registered before the push broadcast
     * that must reach them, and ready becomes true only after the client is initialized.
     */
    public void initialize(Application application) {
        this.application = application;
        // Only a handler given through setErrorHandler before this call is installed; null leaves
        // RxJava's default in place.
        if (errorHandler != null) {
            RxJavaPlugins.setErrorHandler(errorHandler);
        }

        RootBeer rootBeer = new RootBeer(application);
        // Stored for isRooted, and rechecked on every initialize call.
        this.rooted = rootBeer.isRooted();

        AppContextProvider.setContext(application);
        // The static flag makes a second initialize in the same process skip TrustKit.
        if (!trustKitStarted) { TrustKit.initializeWithNetworkSecurityConfiguration(application); trustKitStarted = true; }

        ThreadDispatcher.setDispatcher(PlatformRuntime::dispatch);

        // setup components
        Fresco.initialize(application,
                ImagePipelineConfig.newBuilder(application)
                        .setDownsampleEnabled(true)
                        .build());
        EmojiUtils emojiUtils = new EmojiUtils(application);

        // setup client
        ActorSystem.system().addDispatcher("voice_capture_dispatcher", 1);
        ConfigurationBuilder clientBuilder = new ConfigurationBuilder();
        // An endpoint whose scheme the builder rejects is printed and skipped, so the client may
        // start with fewer endpoints than were configured.
        for (String endpoint : endpoints) {
            try {
                clientBuilder.addEndpoint(endpoint);
            } catch (ConnectionEndpointArray.InvalidSchemeException e) {
                e.printStackTrace();
            }
        }
        for (String endpoint : extraEndpoints) {
            clientBuilder.addExtraEndpoint(endpoint);
        }
        clientBuilder.setContactsProvider(new ContactsLoader(application));
        clientBuilder.setFastMode(fastMode);
        clientBuilder.setCoreProvider(new AndroidCoreProvider(application));

        // Built from getSessionLimit() and getEndpoints() rather than from the builder's list, so
        // endpoints rejected above still reach this channel.
        connectionManager = new GrpcRpcProvider(new EndpointChannel(getSessionLimit(), getEndpoints()));
        clientBuilder.setRpcProvider(connectionManager);
        clientBuilder.setVerbose(false);

        // setup client infos
        List<String> locales = new ArrayList<>();
        Locale loc = Locale.getDefault();
        Logger2.debug("DialogSDK", "Found Locale: " + loc.getLanguage() + "-" + loc.getCountry());
        Logger2.debug("DialogSDK", "Found Locale: " + loc.getLanguage());
        // Two locale tags, most specific first: English in the US gives en-US, then en. A locale
        // with no country yields a tag with a bare trailing hyphen, such as "en-".
        locales.add(loc.getLanguage() + "-" + loc.getCountry());
        locales.add(loc.getLanguage());

        String timeZoneId = TimeZone.getDefault().getID();
        Logger2.debug("DialogSDK", "Found TimeZone: " + timeZoneId);


        clientBuilder.setDeviceCategory(DeviceCategory.MOBILE);
        // The last argument joins the package name and Build.SERIAL with a colon: package com.app
        // and serial ABC123 give com.app:ABC123.
        clientBuilder.setAppInfo(new AppInfo(
                PlatformType.ANDROID,
                DeviceInfo.getDeviceTitle(),
                appName,
                deviceName,
                getVersion(),
                locales,
                timeZoneId,
                application.getPackageName() + ":" + Build.SERIAL));

        // appName is already in AppInfo; the title is set separately only when it is non-null,
        // which the constructor's default satisfies.
        if (appName != null) {
            clientBuilder.setAppTitle(appName);
        }

        clientBuilder.setReadReceiptsEnabled(readReceiptsEnabled);
        clientBuilder.setAutoReconnect(true);

        // start client
        this.client = new Messenger(application.getApplicationContext());
        // init must come before the notification, network and embedded hookups below, which all
        // use this client.
        client.init(clientBuilder.build());
        // Messages arriving while their chat is not on screen are notified from now on.
        im.dlg.sdk.notifications.MessageNotifications.install(application, client);
        // Connectivity and Doze changes reach the client from now on.
        NetworkChangeReceiver.register(application);

        // Receivers go through LocalBroadcastManager, so only in-process broadcasts reach them;
        // the ACTION_START sent right after registration is one of the actions the filter accepts.
        if (keepAliveEnabled) {
            registerKeepAliveReceivers(application);
            LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent("im.dlg.sdk.receivers.keepalive.ACTION_START"));
        }
        // Registered before sendPushRegisterBroadcast is called later in this method, so that
        // broadcast has a receiver.
        registerPushReceiver(application);

        // For an embedding app, the message of each last-message state the client emits is
        // re-posted on the client's event bus as a MessageEvent.
        if (isEmbedded()) {
            client.getModules().getMessagesModule().getLastMessage().getState().subscribe((result, error) -> {
                Message message =  result.getMessage();
                client.getModules().getEvents().post(new MessageEvent(message));
            });
        }
        // Callers checking isReady or isSessionActive see true from here on.
        ready = true;

        emojiUtils.load();

        sendPushRegisterBroadcast();

        // Calendar.add with -30 days keeps the time of day in the default time zone, so initialize
        // at noon yields the epoch milliseconds of noon thirty days earlier.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -30);
        historyStart = calendar.getTime().getTime();

        EmojiCompat.Config config = new BundledEmojiCompatConfig(application);
        EmojiCompat.init(config);

        // With no scheduler, the Completable runs sendDeviceReport on the calling thread during
        // subscribe; any exception is logged and swallowed, so initialize still completes.
        Completable.fromAction(this::sendDeviceReport)
                .onErrorComplete(throwable -> {
                    Logger2.error(DialogSDK.class.getSimpleName(), throwable);
                    return true;
                })
                .subscribe();
    }

    public void setPushToken(String key) {
        this.pushToken = key;
    }

    public String getPushToken() {
        return pushToken;
    }

    /**
     * Seven actions: boot completed, external applications available, two quick-boot power-on
     * actions, and the SDK's own start, revive and alarm actions.
     */
    private void registerKeepAliveReceivers(Application application) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction("android.intent.action.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE");
        filter.addAction("android.intent.action.QUICKBOOT_POWERON");
        filter.addAction("com.htc.intent.action.QUICKBOOT_POWERON");
        filter.addAction("im.dlg.sdk.receivers.keepalive.ACTION_START");
        filter.addAction("im.dlg.sdk.receivers.keepalive.ACTION_REVIVE");
        filter.addAction("im.dlg.sdk.receivers.keepalive.ACTION_ALARM");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(application).registerReceiver(new KeepAliveReceiver(), filter);
    }

    /**
     * The action is the prefix plus the package name, matching exactly the intent
     * sendPushRegisterBroadcast builds, category included.
     */
    private void registerPushReceiver(Application application) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("im.dlg.push.register_" + application.getPackageName());
        filter.addCategory("im.dlg.push");
        LocalBroadcastManager.getInstance(application).registerReceiver(new PushRegisterReceiver(), filter);
    }

    /**
     * Needs initialize first, since it reads application; the broadcast reaches
     * PushRegisterReceiver only if registerPushReceiver has already run.
     */
    public void sendPushRegisterBroadcast() {
        Intent intent = new Intent("im.dlg.push.register_" + application.getPackageName());
        intent.addCategory("im.dlg.push");
        LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    }

    /**
     * Collects the app name, device title, the storage's toString, the version, granted
     * permissions and the client's device id, then sends the report; it relies on client already
     * existing.
     */
    private void sendDeviceReport() {
        SdkStatistics.Report
                .builder()
                .appName(getAppName())
                .deviceTitle(DeviceInfo.getDeviceTitle())
                .configuration(getStorage().toString())
                .version(getVersion())
                .permissions(getGrantedPermissions())
                .deviceId(client.getDeviceId())
                .build()
                .send();
    }

    // permissions requested by the app that are currently granted
    private List<String> getGrantedPermissions() {
        // Any failure, including the package lookup, leaves this list empty or partly filled.
        List<String> permissionsList = new ArrayList<>();
        try {

            // GET_PERMISSIONS fills requestedPermissions and the parallel
            // requestedPermissionsFlags array, where index i in one matches index i in the other.
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
            // If the package declares no permissions the array is null, and the resulting
            // exception is caught below, leaving the list empty.
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                // Keeps a permission only when its flags have the REQUESTED_PERMISSION_GRANTED bit
                // set; flags of 0 drop it.
                if ((info.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    permissionsList.add(info.requestedPermissions[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return permissionsList;
    }

    public void openHome(Context ctx) {
        openHome(ctx, null);
    }

    /**
     * Starts the class of whatever activity object the delegate's getHomeActivity returns, so that
     * call must give a non-null object; only its class is used.
     */
    public void openHome(Context ctx, Bundle extras) {
        startActivity(ctx, extras, delegate.getHomeActivity().getClass(), 0);
    }

    public void openMain(Context ctx) {
        openMain(ctx, null, 0);
    }

    /**
     * The delegate's deep-link router wins when it is an IntentDestination with an intent. Only
     * otherwise is DialogMainActivity started, and only that path uses flags, since the router
     * overload passes an empty flag array.
     */
    public void openMain(Context ctx, Bundle extras, int flags) {
        if (!launchFromRouter(ctx, delegate.getDeepLinkRouter(), extras)) {
            startActivity(ctx, extras, DialogMainActivity.class, flags);
        }
    }

    public void openMyProfile(Context ctx){
        openMyProfile(ctx, null);
    }
    /**
     * Three tiers: an intent from the delegate's getHomeIntent is started as is, without extras;
     * else the profile provider, if it is also an IntentDestination with an intent; else
     * MyProfileActivity.
     */
    public void openMyProfile(Context ctx, Bundle extras) {
        Intent intent = delegate.getHomeIntent(ctx);
        if (intent == null) {
            if (!launchFromRouter(ctx, delegate.getProfileProvider(), extras)) {
                startActivity(ctx, extras, MyProfileActivity.class, 0);
            }
        }
        else {
            ctx.startActivity(intent);
        }
    }

    /**
     * With no delegate intent, the built-in ProfileActivity receives the user id under the "uid"
     * extra; a delegate intent gets no extras added.
     */
    public void openProfile(Context ctx, int uid) {
        Intent intent = delegate.getProfileIntent(ctx, uid);
        if (intent == null) {
            Bundle extras = new Bundle();
            extras.putInt("uid", uid);
            startActivity(ctx, extras, ProfileActivity.class, 0);
        }
        else {
            ctx.startActivity(intent);
        }
    }

    /**
     * The id goes under "group_id" for both the delegate's activity class and GroupInfoActivity;
     * getGroupActivity is called twice, once to test and once for the class.
     */
    public void openGroupInfo(Context ctx, int gid) {
        Bundle extras = new Bundle();
        extras.putInt("group_id", gid);
        if ((delegate.getGroupActivity()) != null) {
            startActivity(ctx, extras, delegate.getGroupActivity().getClass(), 0);
        }
        else {
            startActivity(ctx, extras, GroupInfoActivity.class, 0);
        }
    }

    /**
     * Falls back to SecuritySettingsActivity, with no extras, unless the delegate's security
     * router launches.
     */
    public void openSecuritySettings(Context ctx) {
        if (!launchFromRouter(ctx, delegate.getSecurityRouter(), null)) {
            startActivity(ctx, null, SecuritySettingsActivity.class, 0);
        }
    }

    private boolean launchFromRouter(final Context context, final Destination router, final Bundle arguments) {
        return launchFromRouter(context, router, arguments, new int[0]);
    }

    /**
     * Returns true only after starting an activity, which requires an IntentDestination whose
     * getIntent is non-null. Each flag is ORed into that intent and the arguments are merged into
     * its extras, so the object the router returned is modified.
     */
    private boolean launchFromRouter(final Context context, final Destination router, final Bundle arguments, int[] flags) {
        if (router != null && router instanceof IntentDestination) {
            Intent intent = ((IntentDestination) router).getIntent();
            if (intent != null) {
                for (int flag : flags) {
                    intent.addFlags(flag);
                }
                if (arguments != null) {
                    intent.putExtras(arguments);
                }
                context.startActivity(intent);
                return true;
            }
            else {
                return false;
            }
        }

        return false;
    }

    /**
     * flags of 0 leave the intent's flags untouched; any other value replaces them through
     * setFlags instead of adding to them.
     */
    private void startActivity(Context ctx, Bundle extras, Class<?> cls, int flags) {
        final Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (flags != 0) {
            intent.setFlags(flags);
        }
        ctx.startActivity(intent);
    }

    private LogUploader logUploader;

    /**
     * Returns the router's fragment only when the router is a FragmentDestination and its fragment
     * is a non-null instance of tClass; otherwise it returns the fallback, cast without a check.
     * getFragment may be called up to three times.
     */
    public <T> T pickFragment(final Destination router, final Fragment fallback, final Class<T> tClass) {
        if (router != null && router instanceof FragmentDestination) {
            final FragmentDestination destination = (FragmentDestination) router;
            if (destination.getFragment() != null && tClass.isInstance(destination.getFragment())) {
                final Object result = destination.getFragment();

                return (T) result;
            }
        }

        return (T) fallback;
    }

    /**
     * The delegate's component is cast to T without a check; args go to createComponent only,
     * never to the factory.
     */
    public <T extends SdkComponent> T getOrCreate(final Class<T> tClass, final DialogSDK.Factory<T> factory, final Object... args) {
        SdkComponent component = delegate.createComponent(tClass, args);

        if (component == null) {
            return factory.get();
        }
        return (T) component;
    }

    /**
     * Uses the same delegate-first rule as getOrCreate, keyed by the layout or view type.
     */
    public ConversationView getConversationView(final int layout, final DialogSDK.Factory<ConversationView> factory, final ConversationAdapter adapter, final ViewGroup parent) {
        final ConversationView view = delegate.createConversationView(layout, adapter, parent);

        if (view == null) {
            return factory.get();
        }
        return view;
    }

    public Fragment firstNonNullFragment(final Fragment first, final Fragment last) {
        if (first != null) {
            return first;
        }
        return last;
    }

    /**
     * Also clears extraEndpoints. A call after initialize changes the stored arrays but not the
     * client or channel already built from them.
     */
    public void setEndpoints(String... endpoints) {
        this.endpoints = endpoints;
        this.extraEndpoints = new String[0];
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    /**
     * Replacing the delegate affects later navigation and lookups, but not config, which the
     * constructor computed from the default delegate.
     */
    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public void setActiveUser(LogUploader logUploader) {
        this.logUploader = logUploader;
    }

    /**
     * Read only by initialize, so it must be set before that call to be installed.
     */
    public void setErrorHandler(Consumer<? super Throwable> errorHandler) {
        this.errorHandler = errorHandler;
    }

    private Consumer<? super Throwable> errorHandler;

    public LogUploader getActiveUser() {
        return logUploader;
    }

    public void setPresenceManager(SearchConfiguration pm) {
        this.presenceManager = pm;
    }

    /**
     * initialize copies this into the client builder; a later change updates only what isFastMode
     * reports.
     */
    public void setFastMode(boolean fastMode) {
        this.fastMode = fastMode;
    }
}
