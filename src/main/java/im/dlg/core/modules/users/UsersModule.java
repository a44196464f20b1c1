/*
 * Keeps one ContactRecord per user id and fills its value models from the server's users. get puts
 * an empty record into the map for an unseen id and starts loadUser, which sends RequestLoadUsers
 * and passes the reply's users through apply; the profile edits and each UpdateUser take the same
 * path through apply. apply writes the bot flag, name, nick, about, avatar and contact records,
 * and gives the name to the dialogs sequence as the title of the user's chat.
 */
package im.dlg.core.modules.users;

import im.dlg.core.api.ApiUser;
import im.dlg.core.api.rpc.RequestEditProfile;
import im.dlg.core.api.rpc.RequestLoadUsers;
import im.dlg.core.api.updates.UpdateUser;
import im.dlg.core.entity.ContactKind;
import im.dlg.core.entity.Peer;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.sequence.processor.UpdateHandler;
import im.dlg.core.network.parser.Update;
import im.dlg.core.viewmodel.ContactRecord;
import im.dlg.runtime.Logger2;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The users' view models. A user asked for before the server sent it gets an empty view model at
 * once and is loaded; the server's answer and every later UpdateUser fill its value models, and
 * the user's name titles the user's chat.
 */
public class UsersModule extends AbsModule implements UpdateHandler {

    private static final String TAG = "UsersModule";

    /**
     * Guarded by locking on itself; a record is put only when its id is absent and is never
     * removed, so a view model once handed out stays the one that later answers fill.
     */
    private final HashMap<Integer, ContactRecord> users = new HashMap<>();

    public UsersModule(ModuleContext context) {
        super(context);
    }

    /**
     * The user's view model; an unknown user is loaded from the server.
     */
    public ContactRecord get(int uid) {
        ContactRecord user;
        // Set only by the call that inserted the record, so of concurrent calls for a new id only
        // one starts a load.
        boolean load = false;
        synchronized (users) {
            user = users.get(uid);
            if (user == null) {
                user = new ContactRecord(uid, false, null, null, null, null, null);
                users.put(uid, user);
                load = true;
            }
        }
        // The load starts after the lock is released, since its reply goes through apply, which
        // takes the same lock; a failed load is only logged, and the empty record stays in the
        // map, so later calls to get do not reload it.
        if (load) {
            loadUser(uid).failure(e -> Logger2.error(TAG, e));
        }
        return user;
    }

    public ContactRecord get(long uid) {
        return get((int) uid);
    }

    public ContactRecord getContact(int uid) {
        return get(uid);
    }

    public ContactRecord getUser(int uid) {
        return get(uid);
    }

    /**
     * The user's view model if the server has sent the user; null otherwise.
     */
    public ContactRecord find(int uid) {
        synchronized (users) {
            return users.get(uid);
        }
    }

    public Promise<ContactRecord> loadUser(int uid) {
        List<Integer> ids = new ArrayList<>();
        ids.add(uid);
        // Maps to get(uid), so the promise yields the record held in the map, the same one apply
        // just filled.
        return loadUsers(ids).map(list -> get(uid));
    }

    public Promise<List<ContactRecord>> loadUsers(List<Integer> uids) {
        return api(new RequestLoadUsers(uids)).map(r -> apply(r.getUsers()));
    }

    public Promise<ContactRecord> editName(String name) {
        return editProfile(RequestEditProfile.NAME, name);
    }

    public Promise<ContactRecord> editNick(String nick) {
        return editProfile(RequestEditProfile.NICK, nick);
    }

    public Promise<ContactRecord> editAbout(String about) {
        return editProfile(RequestEditProfile.ABOUT, about);
    }

    private Promise<ContactRecord> editProfile(int field, String text) {
        // Expects the reply to hold at least one user and returns the first one's record.
        return api(new RequestEditProfile(field, text)).map(r -> apply(r.getUsers()).get(0));
    }

    /**
     * Puts the users the server sent into their view models; returns the view models.
     */
    public List<ContactRecord> apply(List<? extends ApiUser> apiUsers) {
        List<ContactRecord> res = new ArrayList<>();
        if (apiUsers == null) {
            return res;
        }
        for (ApiUser u : apiUsers) {
            ContactRecord user;
            synchronized (users) {
                user = users.get(u.getId());
                if (user == null) {
                    user = new ContactRecord(u.getId(), u.isBot(), null, null, null, null, null);
                    users.put(u.getId(), user);
                }
            }
            user.setBot(u.isBot());
            user.getName().change(u.getName());
            context().getMessagesModule().getDialogsSequence().onTitle(Peer.user(u.getId()), u.getName());
            user.getNick().change(u.getNick());
            user.getAbout().change(u.getAbout());
            user.getAvatar().change(u.getAvatar());
            List<ContactRecord.Record> records = new ArrayList<>();
            for (ApiUser.Record r : u.getRecords()) {
                // EMAIL becomes ContactKind.EMAIL; any other kind becomes PHONE.
                records.add(new ContactRecord.Record(r.getKind() == ApiUser.Record.EMAIL ? ContactKind.EMAIL
                        : ContactKind.PHONE, r.getValue()));
            }
            // The contact list is replaced whole, not merged.
            user.getContacts().change(records);
            res.add(user);
        }
        return res;
    }

    @Override
    public Promise<VoidResult> handleUpdate(Update update) {
        if (update instanceof UpdateUser) {
            List<ApiUser> list = new ArrayList<>();
            list.add(((UpdateUser) update).getUser());
            apply(list);
            return Promise.success(VoidResult.INSTANCE);
        }
        return null;
    }
}
