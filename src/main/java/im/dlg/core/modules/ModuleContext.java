package im.dlg.core.modules;

import im.dlg.core.modules.contacts.AppStore;
import im.dlg.core.modules.contacts.ContactsModule;
import im.dlg.core.modules.files.ContactStore;
import im.dlg.core.modules.groups.GroupsModule;
import im.dlg.core.modules.search.SearchModule;
import im.dlg.core.modules.users.UsersModule;
import im.dlg.core.Configuration;
import im.dlg.core.Messenger;
import im.dlg.core.api.OutPeer;
import im.dlg.core.entity.Peer;
import im.dlg.core.events.EventBus;
import im.dlg.core.messages.MessageParser;
import im.dlg.core.messaging.MessageReceiver;
import im.dlg.core.messaging.MessagesModule;
import im.dlg.core.modules.settings.SettingsModule;
import im.dlg.core.network.ApiClient;
import im.dlg.core.network.RpcException;
import im.dlg.core.network.parser.RpcRequest;
import im.dlg.core.network.parser.RpcResponse;
import im.dlg.core.providers.PreferencesStorage;
import im.dlg.core.rpc.PeerUpdater;
import im.dlg.core.rpc.RpcCallback;
import im.dlg.core.rpc.UpdateCallback;
import im.dlg.core.network.parser.CbusUpdate;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.promise.PromiseResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything the core's modules share: the configuration, the preferences, the event bus, the
 * server connection and the modules themselves. Made by Messenger.init; the connection opens once
 * the device's token is known (onToken).
 */
public class ModuleContext {

    public static final long DEFAULT_TIMEOUT = 15000L;

    private static final String TAG = "ModuleContext";
    private static final AtomicInteger CONTEXTS = new AtomicInteger();

    private final Messenger messenger;
    private final Configuration configuration;
    private final PreferencesStorage preferences;
    private final EventBus events = new EventBus();
    private final UpdatesModule updatesModule;
    private final SettingsModule settingsModule;
    private final TypingModule typingModule;
    private final ReferencesModule referencesModule;
    private final I18nModule i18nModule;
    private MessagesModule messagesModule;
    private MessageReceiver messageReceiver;
    private UsersModule usersModule;
    private GroupsModule groupsModule;
    private ContactsModule contactsModule;
    private SearchModule searchModule;
    private AppStore appStore;
    private ContactStore contactStore;

    private String token;
    private ApiClient dialogApi;
    private PeerUpdater peerUpdater;
    private boolean streamsOpen;
    private final List<PromiseResolver<ApiClient>> waitingForApi = new ArrayList<>();
    private final String actorPrefix = "context" + CONTEXTS.incrementAndGet() + "/";

    public ModuleContext(Messenger messenger, Configuration configuration, PreferencesStorage preferences) {
        this.messenger = messenger;
        this.configuration = configuration;
        this.preferences = preferences;
        this.updatesModule = new UpdatesModule(this);
        this.settingsModule = new SettingsModule(this);
        this.typingModule = new TypingModule(this);
        this.referencesModule = new ReferencesModule(this);
        this.i18nModule = new I18nModule();
    }

    /**
     * Makes the messaging modules and their actors, and routes the message updates to them.
     */
    public void run() {
        messagesModule = new MessagesModule(this);
        messageReceiver = new MessageReceiver(this);
        messagesModule.initActors();
        updatesModule.addHandler(messageReceiver);
        usersModule = new UsersModule(this);
        groupsModule = new GroupsModule(this);
        contactsModule = new ContactsModule(this);
        searchModule = new SearchModule(this);
        appStore = new AppStore(contactsModule);
        contactStore = new ContactStore(this);
        updatesModule.addHandler(usersModule);
        updatesModule.addHandler(groupsModule);
        updatesModule.addHandler(contactsModule);
    }

    /**
     * The device's token is known: requests can go out and both update streams open. Requests
     * made before wait for this.
     */
    public void onToken(String token) {
        List<PromiseResolver<ApiClient>> waiting;
        synchronized (this) {
            this.token = token;
            this.dialogApi = new ApiClient(configuration.getRpcProvider(), token, new MessageParser());
            waiting = new ArrayList<>(waitingForApi);
            waitingForApi.clear();
        }
        openStreams();
        for (PromiseResolver<ApiClient> r : waiting) {
            r.resolve(dialogApi);
        }
    }

    /**
     * Opens the sequence update stream and the weak update stream with the token. Either stream
     * ending or failing marks them closed, so reopenStreams opens them again.
     */
    private void openStreams() {
        synchronized (this) {
            streamsOpen = true;
        }
        configuration.getRpcProvider().subscribeSeqUpdates(new RpcCallback() {
            @Override
            public void onResult(byte[] data) {
                updatesModule.onSeqUpdate(data);
            }

            @Override
            public void onError(Exception e) {
                Logger2.error(TAG, e);
                onStreamClosed();
            }

            @Override
            public void onComplete() {
                onStreamClosed();
            }
        }, token);
        PeerUpdater updater = configuration.getRpcProvider().createPeerUpdater(new UpdateCallback() {
            @Override
            public void onUpdate(long timestamp, CbusUpdate update) {
                updatesModule.onWeakUpdate(timestamp, update);
            }

            @Override
            public void onError(Exception e) {
                Logger2.error(TAG, e);
                onStreamClosed();
            }

            @Override
            public void onComplete() {
                onStreamClosed();
            }
        }, token);
        synchronized (this) {
            peerUpdater = updater;
        }
    }

    private synchronized void onStreamClosed() {
        streamsOpen = false;
    }

    /**
     * Opens the update streams again when one of them has closed and the token is known.
     */
    public void reopenStreams() {
        synchronized (this) {
            if (streamsOpen || token == null) {
                return;
            }
        }
        openStreams();
    }

    public synchronized boolean isStreamsOpen() {
        return streamsOpen;
    }

    public synchronized String getToken() {
        return token;
    }

    /**
     * The token no longer holds (the server changed): requests wait until onToken gives a new one.
     */
    public synchronized void resetToken() {
        token = null;
        dialogApi = null;
    }

    /**
     * Sends the request once the token is known, with the default timeout.
     */
    public <R extends RpcResponse> Promise<R> api(RpcRequest<R> request) {
        return apiClient().flatMap(client -> new Promise<R>(resolver -> client.execute(request, new im.dlg.core.network.RpcCallback<R>() {
            @Override
            public void onResponse(R response) {
                resolver.resolve(response);
            }

            @Override
            public void onError(RpcException e) {
                resolver.error(e);
            }
        }, DEFAULT_TIMEOUT)));
    }

    private Promise<ApiClient> apiClient() {
        return new Promise<>(resolver -> {
            ApiClient client;
            synchronized (this) {
                client = dialogApi;
                if (client == null) {
                    waitingForApi.add(resolver);
                    return;
                }
            }
            resolver.resolve(client);
        });
    }

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * The path of this context's actor named name. Actors are kept by path for the whole process,
     * so each context names its own: a second messenger gets actors bound to it, not the first's.
     */
    public String actorPath(String name) {
        return actorPrefix + name;
    }

    /**
     * The name under which this install keeps the stored table name: the stored data of two messengers in one
     * process (each with its own device id) stay apart.
     */
    public String storageName(String name) {
        return name + "_" + Long.toHexString(messenger.getDeviceId());
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public PreferencesStorage getPreferences() {
        return preferences;
    }

    public EventBus getEvents() {
        return events;
    }

    /**
     * Null until the token is known.
     */
    public synchronized ApiClient getDialogApi() {
        return dialogApi;
    }

    /**
     * Null until the token is known.
     */
    public synchronized PeerUpdater getPeerUpdater() {
        return peerUpdater;
    }

    public UpdatesModule getUpdatesModule() {
        return updatesModule;
    }

    public MessagesModule getMessagesModule() {
        return messagesModule;
    }

    private im.dlg.core.modules.files.FilesModule filesModule;

    /**
     * The file uploads and downloads, made on first use.
     */
    public synchronized im.dlg.core.modules.files.FilesModule getFilesModule() {
        if (filesModule == null) {
            filesModule = new im.dlg.core.modules.files.FilesModule(this);
        }
        return filesModule;
    }

    private im.dlg.core.modules.stickers.StickersModule stickersModule;

    /**
     * The sticker packs the user may send, made on first use.
     */
    public synchronized im.dlg.core.modules.stickers.StickersModule getStickersModule() {
        if (stickersModule == null) {
            stickersModule = new im.dlg.core.modules.stickers.StickersModule(this);
        }
        return stickersModule;
    }

    public MessageReceiver getMessageReceiver() {
        return messageReceiver;
    }

    public UsersModule getUsersModule() {
        return usersModule;
    }

    public GroupsModule getGroupsModule() {
        return groupsModule;
    }

    public ContactsModule getContactsModule() {
        return contactsModule;
    }

    public SearchModule getSearchModule() {
        return searchModule;
    }

    public SearchModule getDiscoverModule() {
        return searchModule;
    }

    public AppStore getAppStore() {
        return appStore;
    }

    public ContactStore getContactStore() {
        return contactStore;
    }

    public SettingsModule getSettingsModule() {
        return settingsModule;
    }

    public TypingModule getTypingModule() {
        return typingModule;
    }

    public ReferencesModule getReferencesModule() {
        return referencesModule;
    }

    public I18nModule getI18nModule() {
        return i18nModule;
    }

    /**
     * The wire form of a peer: its type, id and string id. The numeric access hash is not kept on
     * the peer and goes out as 0.
     */
    public OutPeer getOutPeer(Peer peer) {
        return new OutPeer(peer.getPeerType().toApi(), peer.getPeerId(), 0L, peer.getAccessHash());
    }
}
