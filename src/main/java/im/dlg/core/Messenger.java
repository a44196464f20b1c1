package im.dlg.core;

import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.GroupPermission;
import im.dlg.core.entity.GroupType;
import im.dlg.core.entity.PeerSearch;
import im.dlg.core.entity.SearchResult;
import im.dlg.core.entity.User;
import im.dlg.core.modules.contacts.AppState;
import im.dlg.core.modules.contacts.ContactsModule;
import im.dlg.core.modules.groups.GroupsModule;
import im.dlg.core.modules.search.SearchModule;
import im.dlg.core.modules.users.UsersModule;
import im.dlg.core.viewmodel.ContactRecord;
import im.dlg.core.viewmodel.GroupVM;
import im.dlg.runtime.actors.messages.ActorResponse;
import im.dlg.runtime.generic.mvvm.BindedDisplayList;
import android.content.Context;

import im.dlg.core.entity.AuthCodeRes;
import im.dlg.core.entity.AuthRes;
import im.dlg.core.entity.AuthStartRes;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.Sex;
import im.dlg.core.events.EventBus;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.push.PushModule;
import im.dlg.core.modules.auth.AuthCommand;
import im.dlg.core.modules.auth.AuthModule;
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
import im.dlg.runtime.platform.AppContextProvider;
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

    public static final String KEY_TOKEN = "auth.token";
    public static final String KEY_SERVER_PK = "auth.server_pk";
    static final String KEY_DEVICE_ID = "auth.device_id";
    public static final String KEY_UID = "auth.uid";
    static final String KEY_PUSH_TOKEN = "push.token";

    private final Context context;
    private Configuration configuration;
    private PreferencesStorage preferences;
    private ModuleContext modules;
    private AuthModule auth;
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
        auth = new AuthModule(modules);
        auth.restoreEndpoints();

        String token = preferences.getString(KEY_TOKEN);
        if (token != null) {
            modules.onToken(token);
        } else {
            auth.registerDevice();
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
        getPushModule().onPush(data);
    }

    private PushModule pushModule;

    /**
     * What pushes do on arrival (update streams, message notifications).
     */
    public synchronized PushModule getPushModule() {
        if (pushModule == null) {
            pushModule = new PushModule(context != null ? context : AppContextProvider.getContext(), modules);
        }
        return pushModule;
    }

    /**
     * Keeps the client connected: update streams that closed open again.
     */
    public void keepAlive() {
        modules.reopenStreams();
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
        return auth.changeEndpoints(new String[]{endpoint});
    }

    public boolean setEndpoint(String endpoint) {
        return changeEndpoint(endpoint);
    }

    public boolean setEndpoints(List<String> endpoints) {
        return auth.changeEndpoints(endpoints.toArray(new String[0]));
    }

    public AuthModule getAuth() {
        return auth;
    }

    public Promise<AuthStartRes> doStartPhoneAuth(long phone) {
        return auth.doStartPhoneAuth(phone);
    }

    public Promise<AuthStartRes> doStartEmailAuth(String email) {
        return auth.doStartEmailAuth(email);
    }

    public AuthCommand<Boolean> resendCode(String transactionHash) {
        return auth.resendCode(transactionHash);
    }

    public Promise<AuthCodeRes> doValidateCode(String code, String transactionHash) {
        return auth.doValidateCode(code, transactionHash);
    }

    public Promise<AuthRes> doSignup(String name, Sex sex, String transactionHash) {
        return auth.doSignup(name, sex, transactionHash);
    }

    public Promise<Boolean> doCompleteAuth(AuthRes res) {
        return auth.doCompleteAuth(res);
    }

    public AuthCommand<AuthResult> requestStartAuth(String username) {
        return auth.requestStartAuth(username);
    }

    public AuthCommand<AuthResult> requestStartAuthWithTimeout(String username, long timeout) {
        return auth.requestStartAuthWithTimeout(username, timeout);
    }

    public AuthCommand<AuthResult> validatePassword(String password) {
        return auth.validatePassword(password);
    }

    public AuthCommand<AuthResult> authWithToken(String token) {
        return auth.authWithToken(token);
    }

    public AuthCommand<AuthResult> authWithCertificate() {
        return auth.authWithCertificate();
    }

    public Promise<Boolean> changeMyAvatar(String path) {
        return auth.changeMyAvatar(path);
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

    // People and groups: users, groups, contacts, search and discover (modules.users, groups,
    // contacts, search).

    public UsersModule getUsers() {
        return modules.getUsersModule();
    }

    public UsersModule users() {
        return modules.getUsersModule();
    }

    public GroupsModule getGroups() {
        return modules.getGroupsModule();
    }

    public GroupsModule groups() {
        return modules.getGroupsModule();
    }

    public ContactsModule getContacts() {
        return modules.getContactsModule();
    }

    public SearchModule getDiscoverModule() {
        return modules.getSearchModule();
    }

    private im.dlg.core.viewmodel.DialogGroupsVM dialogGroupsVM;

    /**
     * The sections of the chat list (the favourites) for the home screen.
     */
    public synchronized im.dlg.core.viewmodel.DialogGroupsVM getDialogGroupsVM() {
        if (dialogGroupsVM == null) {
            dialogGroupsVM = new im.dlg.core.viewmodel.DialogGroupsVM(modules.getMessagesModule().getDialogsEngine());
        }
        return dialogGroupsVM;
    }

    /**
     * The sticker packs the user may send (getStickerPacks), loaded on first use.
     */
    public im.dlg.core.modules.stickers.StickersModule getAvailableStickersVM() {
        return modules.getStickersModule();
    }

    public AppState getAppState() {
        return new AppState(modules.getContactsModule());
    }

    public ContactRecord getUser(int uid) {
        return modules.getUsersModule().get(uid);
    }

    public GroupVM getGroup(int groupId) {
        return modules.getGroupsModule().get(groupId);
    }

    public Promise<ContactRecord> loadUser(int uid) {
        return modules.getUsersModule().loadUser(uid);
    }

    public Promise<GroupVM> loadGroup(int groupId) {
        return modules.getGroupsModule().loadGroup(groupId);
    }

    /**
     * The loaded view models once all of them are there (they are when their loads ended).
     */
    public <T> Promise<List<T>> awaitAll(List<T> loaded) {
        return Promise.success(loaded);
    }

    public Promise<ContactRecord> editMyName(String name) {
        return modules.getUsersModule().editName(name);
    }

    public Promise<ContactRecord> editMyNick(String nick) {
        return modules.getUsersModule().editNick(nick);
    }

    public Promise<ContactRecord> editMyAbout(String about) {
        return modules.getUsersModule().editAbout(about);
    }

    /**
     * Loads the contacts, then imports the phone book of the configured contacts provider.
     */
    public Promise<List<ContactRecord>> loadContacts() {
        return modules.getContactsModule().loadContacts();
    }

    public Promise<ContactRecord[]> searchUsers(String query) {
        return modules.getContactsModule().searchUsers(query);
    }

    public Promise<List<User>> loadBlockedUsers() {
        return modules.getContactsModule().loadBlockedUsers();
    }

    public Promise<ActorResponse> unblockUser(int uid) {
        return modules.getContactsModule().unblockUser(uid);
    }

    public Promise<List<PeerSearch>> findPeers(String query) {
        return modules.getSearchModule().findPeers(query);
    }

    public Promise<List<SearchResult>> findMessages(String query) {
        return modules.getSearchModule().findMessages(query);
    }

    public BindedDisplayList<Dialog> buildDialogsSearchList() {
        return modules.getSearchModule().buildDialogsSearchList();
    }

    public Promise<Peer> resolveShortName(String shortname) {
        return modules.getSearchModule().resolveShortName(shortname);
    }

    public Promise<Integer> createGroup(String title, GroupType type, List<Integer> uids) {
        return modules.getGroupsModule().createGroup(title, type, uids);
    }

    public Promise<GroupVM> addMember(int groupId, int uid) {
        return modules.getGroupsModule().addMember(groupId, uid);
    }

    public Promise<GroupVM> kickMember(int groupId, int uid) {
        return modules.getGroupsModule().kickMember(groupId, uid);
    }

    public Promise<GroupVM> leaveGroup(int groupId) {
        return modules.getGroupsModule().leaveGroup(groupId);
    }

    public Promise<GroupVM> editGroupTitle(int groupId, String title) {
        return modules.getGroupsModule().editTitle(groupId, title);
    }

    public Promise<GroupVM> editGroupAbout(int groupId, String about) {
        return modules.getGroupsModule().editAbout(groupId, about);
    }

    public Promise<GroupVM> editGroupAvatar(int groupId, Avatar avatar) {
        return modules.getGroupsModule().editAvatar(groupId, avatar);
    }

    public Promise<GroupVM> setGroupShortname(int groupId, String shortname) {
        return modules.getGroupsModule().setShortname(groupId, shortname);
    }

    public Promise<GroupVM> updateMemberPermissions(int groupId, int uid, List<GroupPermission> permissions) {
        return modules.getGroupsModule().updateMemberPermissions(groupId, uid, permissions);
    }

    /**
     * Makes the member the group's owner (the permissions dialog's ownership transfer).
     */
    public Promise<GroupVM> restoreMemberPermissions(int groupId, int uid) {
        return modules.getGroupsModule().transferOwnership(groupId, uid);
    }

    public Promise<String> requestInviteLink(int groupId) {
        return modules.getGroupsModule().requestInviteLink(groupId);
    }

    public Promise<String> revokeInviteLink(int groupId) {
        return modules.getGroupsModule().revokeInviteLink(groupId);
    }

    public Promise<Integer> joinGroupByLink(String link) {
        return modules.getGroupsModule().joinGroupByLink(link);
    }

    /**
     * Whether the chat is among the favourites in the chat list.
     */
    /**
     * Sends a text (replying to or forwarding the messages of state, when given); the message's
     * rid comes back at once and the message stays pending until the server confirms it.
     */
    public long sendMessage(Peer peer, String text, im.dlg.core.entity.Message.AttachmentState state) {
        return modules.getMessagesModule().sendTextWithMedia(peer, text, null, state, null);
    }

    public long sendMessage(Peer peer, String text) {
        return sendMessage(peer, text, null);
    }

    /**
     * Presses the interactive action id (a bot's button or dropdown, with its value) of the
     * message mid; the answer comes on the main thread, where the buttons are enabled again.
     */
    public Promise<im.dlg.runtime.actors.messages.ActorResponse> sendInteractiveAction(im.dlg.runtime.ids.UniqueId mid,
            String id, String value) {
        return new Promise<>(resolver -> modules.getMessagesModule().performMessageAction(mid, id, value)
                .then(r -> im.dlg.runtime.MainThread.post(() -> resolver.resolve(new im.dlg.runtime.actors.messages.ActorResponse())))
                .failure(e -> im.dlg.runtime.MainThread.post(() -> resolver.error(e))));
    }

    /**
     * Binds the view's callback to the file (see FilesModule.bindFile); the download starts at
     * once when autoStart is set.
     */
    public im.dlg.core.viewmodel.FileDownloadViewModel bindFile(im.dlg.core.entity.FileReference file, boolean autoStart,
            im.dlg.core.viewmodel.DownloadCallback callback) {
        return modules.getFilesModule().bindFile(file, autoStart, callback);
    }

    public im.dlg.core.viewmodel.FileDownloadViewModel bindFile(im.dlg.core.entity.FileReference file, boolean autoStart,
            im.dlg.core.viewmodel.FileProgressCallback callback) {
        return modules.getFilesModule().bindFile(file, autoStart, callback);
    }

    // the same for a location without name and size (an avatar's, a voice message's)
    public im.dlg.core.viewmodel.FileDownloadViewModel bindFile(im.dlg.core.entity.FileLocation file, boolean autoStart,
            im.dlg.core.viewmodel.DownloadCallback callback) {
        im.dlg.core.entity.FileReference ref = file instanceof im.dlg.core.entity.FileReference
                ? (im.dlg.core.entity.FileReference) file
                : new im.dlg.core.entity.FileReference(file.getFileId(), file.getAccessHash(), null, 0);
        return modules.getFilesModule().bindFile(ref, autoStart, callback);
    }

    // the same with a progress callback (discover's avatars)
    public im.dlg.core.viewmodel.FileDownloadViewModel bindFile(im.dlg.core.entity.FileLocation file, boolean autoStart,
            im.dlg.core.viewmodel.FileProgressCallback callback) {
        im.dlg.core.entity.FileReference ref = file instanceof im.dlg.core.entity.FileReference
                ? (im.dlg.core.entity.FileReference) file
                : new im.dlg.core.entity.FileReference(file.getFileId(), file.getAccessHash(), null, 0);
        return modules.getFilesModule().bindFile(ref, autoStart, callback);
    }

    public im.dlg.core.viewmodel.FileDownloadViewModel downloadFile(im.dlg.core.entity.FileReference file, boolean autoStart,
            im.dlg.core.viewmodel.DownloadCallback callback) {
        return bindFile(file, autoStart, callback);
    }

    public void unbindFile(long fileId, boolean cancel, im.dlg.core.viewmodel.FileProgressCallback callback) {
        modules.getFilesModule().unbindFile(fileId, callback);
    }

    public void cancelDownload(im.dlg.core.entity.FileReference file) {
        modules.getFilesModule().cancelDownload(file);
    }

    /**
     * Binds the view's callback to the upload of the file of the message rid.
     */
    public im.dlg.core.viewmodel.FileUploadViewModel uploadFile(long rid, im.dlg.core.viewmodel.UploadCallback callback) {
        return modules.getFilesModule().bindUpload(rid, callback);
    }

    public void addUploadListener(long rid, im.dlg.core.viewmodel.FileTransferCallback callback) {
        modules.getFilesModule().addUploadListener(rid, callback);
    }

    public void cancelUpload(long rid) {
        modules.getFilesModule().cancelUpload(rid);
    }

    public void resumeUpload(long rid) {
        modules.getFilesModule().resumeUpload(rid);
    }

    public boolean isFavourite(Peer peer) {
        Dialog dialog = modules.getMessagesModule().getDialogsEngine().getValue(peer.getUniqueId());
        return dialog != null && dialog.isFavourite();
    }
}
