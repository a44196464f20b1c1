package im.dlg.core;

import android.content.Context;

import im.dlg.core.entity.Peer;
import im.dlg.core.events.EventBus;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.settings.SettingsModule;
import im.dlg.core.network.NetworkType;
import im.dlg.core.network.parser.CbusUpdate;
import im.dlg.core.network.parser.Update;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.rpc.RegisterPushRequest;
import im.dlg.core.rpc.SendEvent;
import im.dlg.core.viewmodel.ConversationVM;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.actors.messages.Void;
import im.dlg.runtime.eventbus.BusSubscriber;
import im.dlg.runtime.eventbus.Event;
import im.dlg.runtime.function.Function;
import im.dlg.runtime.promise.Promise;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;

/**
 * The messenger client. init builds the module context from the configuration, registers the
 * device with the server through the configured RpcProvider (once: the token is kept in the
 * preferences and reused by the next start) and opens the sequence and weak update streams.
 */
public class Messenger {

    private static final String TAG = "Messenger";

    static final String KEY_TOKEN = "auth.token";
    static final String KEY_SERVER_PK = "auth.server_pk";
    static final String KEY_DEVICE_ID = "auth.device_id";
    static final String KEY_UID = "auth.uid";
    static final String KEY_PUSH_TOKEN = "push.token";

    private final Context context;
    private Configuration configuration;
    private PreferencesStorage preferences;
    private ModuleContext modules;
    private NetworkType networkType = NetworkType.UNKNOWN;
    private final PublishSubject<Map<String, String>> pushes = PublishSubject.create();

    public Messenger(Context context) {
        this.context = context;
    }

    /**
     * Must be called once, before any other member. The device registration runs in the
     * background; a failed one is logged and tried again on the next start.
     */
    public void init(Configuration configuration) {
        this.configuration = configuration;
        this.preferences = configuration.getCoreProvider().getPreferences();
        if (preferences.getLong(KEY_DEVICE_ID, 0) == 0) {
            long id = 0;
            SecureRandom random = new SecureRandom();
            while (id == 0) {
                id = random.nextLong();
            }
            preferences.putLong(KEY_DEVICE_ID, id);
        }
        modules = new ModuleContext(this, configuration, preferences);
        modules.run();

        String token = preferences.getString(KEY_TOKEN);
        if (token != null) {
            modules.onToken(token);
        } else {
            configuration.getRpcProvider().registerDevice()
                    .then(result -> {
                        preferences.putString(KEY_TOKEN, result.getToken());
                        preferences.putBytes(KEY_SERVER_PK, result.getServerPk());
                        modules.onToken(result.getToken());
                    })
                    .failure(e -> Logger2.error(TAG, "Device registration failed", e));
        }
    }

    public ModuleContext getModules() {
        return modules;
    }

    public ModuleContext getModuleContext() {
        return modules;
    }

    public EventBus getEvents() {
        return modules.getEvents();
    }

    public EventBus getEventBus() {
        return modules.getEvents();
    }

    public AppInfo appInfo() {
        return configuration.getAppInfo();
    }

    /**
     * This install's id: random, made by the first start and kept.
     */
    public long getDeviceId() {
        return preferences.getLong(KEY_DEVICE_ID, 0);
    }

    /**
     * The signed-in user's id; 0 when nobody is signed in.
     */
    public int getUserId() {
        return preferences.getInt(KEY_UID, 0);
    }

    public boolean isAuthorized() {
        return getUserId() != 0;
    }

    public boolean isLoggedIn() {
        return isAuthorized();
    }

    public PreferencesStorage preferences() {
        return preferences;
    }

    public PreferencesStorage getPreferences() {
        return preferences;
    }

    /**
     * Every sequence update applied from now on, from the stream or made locally.
     */
    public Observable<Update> updates() {
        return modules.getUpdatesModule().getUpdates();
    }

    /**
     * The updates of the weak stream: typing, presence, call bus events.
     */
    public Observable<CbusUpdate> observeUpdates() {
        return modules.getUpdatesModule().getWeakUpdates();
    }

    /**
     * The data of every push handed to handlePush from now on (the VoIP pushes among them).
     */
    public Observable<Map<String, String>> callUpdatesFiltered() {
        return pushes;
    }

    /**
     * A push arrived: its data goes to the subscribers of callUpdatesFiltered().
     */
    public void handlePush(Map<String, String> data) {
        pushes.onNext(data);
    }

    /**
     * Every event of the type posted on the event bus from now on; disposing stops it.
     */
    public Observable<Event> subscribeToEvent(String type) {
        return Observable.create(emitter -> {
            BusSubscriber subscriber = emitter::onNext;
            getEvents().subscribe(subscriber, type);
            emitter.setCancellable(() -> getEvents().unsubscribe(subscriber, type));
        });
    }

    public void subscribe(String type, Function<Event, Void> handler) {
        getEvents().subscribe(handler::apply, type);
    }

    /**
     * Reports a named user action with its value to the server.
     */
    public void track(String action, String value) {
        send(action, value);
    }

    /**
     * Sends an event with a payload (a JSON text) to the server.
     */
    public Promise<BusAckResponse> send(String name, String payload) {
        Promise<BusAckResponse> res = modules.api(new SendEvent(name, payload));
        res.failure(e -> Logger2.error(TAG, e));
        return res;
    }

    /**
     * When the network comes back, update streams that closed meanwhile open again (with
     * auto-reconnect on).
     */
    public void onNetworkStateChanged(NetworkType type) {
        NetworkType old;
        synchronized (this) {
            old = networkType;
            networkType = type;
        }
        if (type != NetworkType.NO_CONNECTION && old != type && configuration.isAutoReconnect()) {
            modules.reopenStreams();
        }
    }

    /**
     * Points the connection at the one endpoint; true when that changed it.
     */
    public boolean changeEndpoint(String endpoint) {
        return configuration.getRpcProvider().updateEndpoints(new String[]{endpoint});
    }

    public boolean setEndpoint(String endpoint) {
        return changeEndpoint(endpoint);
    }

    public boolean setEndpoints(List<String> endpoints) {
        return configuration.getRpcProvider().updateEndpoints(endpoints.toArray(new String[0]));
    }

    /**
     * Registers the device's push token with the server; the token is kept for pushToken().
     */
    public Promise<BusAckResponse> registerPush(long projectId, String token) {
        preferences.putString(KEY_PUSH_TOKEN, token);
        return modules.api(new RegisterPushRequest(projectId, token));
    }

    public String pushToken() {
        return preferences.getString(KEY_PUSH_TOKEN);
    }

    public ConversationVM getConversationVM(Peer peer) {
        return modules.getMessagesModule().getChatState(peer);
    }

    public Promise<Void> favourite(Peer peer) {
        return modules.getMessagesModule().addFavourite(peer).map(r -> Void.INSTANCE);
    }

    public Promise<Void> unfavourite(Peer peer) {
        return modules.getMessagesModule().removeFavourite(peer).map(r -> Void.INSTANCE);
    }

    /**
     * Chat notifications are on unless turned off for the chat.
     */
    public boolean isNotificationsEnabled(Peer peer) {
        SettingsModule settings = modules.getSettingsModule();
        return settings.getBooleanValue("notifications." + settings.getChatKey(peer), true);
    }

    public void changeNotificationsEnabled(Peer peer, boolean enabled) {
        SettingsModule settings = modules.getSettingsModule();
        settings.setBooleanValue("notifications." + settings.getChatKey(peer), enabled);
    }
}
