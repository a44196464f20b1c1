package im.dlg.core.modules.contacts;

import im.dlg.core.api.ApiUser;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.api.rpc.RequestImportContacts;
import im.dlg.core.api.rpc.RequestLoadBlockedUsers;
import im.dlg.core.api.rpc.RequestLoadContacts;
import im.dlg.core.api.rpc.RequestUnblockUser;
import im.dlg.core.api.updates.UpdateContactsAdded;
import im.dlg.core.entity.Contact;
import im.dlg.core.entity.ContactEntry;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.PeerType;
import im.dlg.core.entity.User;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.modules.sequence.processor.UpdateHandler;
import im.dlg.core.network.parser.Update;
import im.dlg.core.providers.ContactsProvider;
import im.dlg.core.rpc.SearchContacts;
import im.dlg.core.viewmodel.ContactRecord;
import im.dlg.runtime.Storage;
import im.dlg.runtime.actors.messages.ActorResponse;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.mvvm.ValueModel;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.storage.engine.ListEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's contacts: kept in contactsEngine (one Contact per user, found by name),
 * filled from the server, from the phone-book import (the phones and e-mails of the phone book
 * matched to accounts by the server) and from UpdateContactsAdded. Also the server's user search
 * and the blocked list.
 */
public class ContactsModule extends AbsModule implements UpdateHandler {

    private final ListEngine<Contact> contactsEngine = Storage.createList("contacts_1", Contact.CREATOR);
    private final ValueModel<Boolean> contactsLoaded = new ValueModel<>("app.contacts_loaded", false);

    public ContactsModule(ModuleContext context) {
        super(context);
    }

    public ListEngine<Contact> getContactsEngine() {
        return contactsEngine;
    }

    /**
     * True once the contacts came from the server (what waits for them subscribes here).
     */
    public ValueModel<Boolean> getContactsLoaded() {
        return contactsLoaded;
    }

    /**
     * The contact's user view model; null for a user who is not among the contacts.
     */
    public ContactRecord find(int uid) {
        if (contactsEngine.getValue(uid) == null) {
            return null;
        }
        return context().getUsersModule().get(uid);
    }

    public ContactRecord findContact(Peer peer) {
        return peer.getPeerType() == PeerType.PRIVATE ? context().getUsersModule().get(peer.getPeerId()) : null;
    }

    /**
     * Loads the contacts from the server, then imports the phone book when a contacts provider
     * is set.
     */
    public Promise<List<ContactRecord>> loadContacts() {
        return api(new RequestLoadContacts()).map(r -> {
            List<ContactRecord> res = addContacts(r.getUsers());
            contactsLoaded.change(true);
            ContactsProvider provider = context().getConfiguration().getContactsProvider();
            if (provider != null) {
                importPhoneBook(provider);
            }
            return res;
        });
    }

    /**
     * Sends the phones and e-mails of the phone book to the server; the users they belong to
     * become contacts.
     */
    public void importPhoneBook(ContactsProvider provider) {
        provider.load(new ContactsProvider.ContactsCallback() {
            @Override
            public void onLoaded(List<Contact> contactList) {
                importContacts(contactList);
            }

            @Override
            public void onError() {
            }
        });
    }

    public Promise<List<ContactRecord>> importContacts(List<Contact> phoneBook) {
        List<ApiUser.Record> records = new ArrayList<>();
        for (Contact c : phoneBook) {
            for (Contact.Phone p : c.getPhones()) {
                records.add(new ApiUser.Record(ApiUser.Record.PHONE, p.getNumber()));
            }
            for (Contact.Email e : c.getEmails()) {
                records.add(new ApiUser.Record(ApiUser.Record.EMAIL, e.getEmail()));
            }
        }
        return api(new RequestImportContacts(records)).map(r -> addContacts(r.getUsers()));
    }

    private List<ContactRecord> addContacts(List<? extends ApiUser> users) {
        List<ContactRecord> res = context().getUsersModule().apply(users);
        List<Contact> items = new ArrayList<>();
        for (ApiUser u : users) {
            items.add(new Contact(u.getId(), -1, u.getAvatar(), u.getName(), u.getName()));
        }
        if (!items.isEmpty()) {
            contactsEngine.addOrUpdateItems(items);
        }
        return res;
    }

    /**
     * The users whose name, nick, phone or e-mail the server matches with the query.
     */
    public Promise<ContactRecord[]> searchUsers(String query) {
        return api(new SearchContacts(query, new ArrayList<>()))
                .map(r -> context().getUsersModule().apply(r.getUsers()).toArray(new ContactRecord[0]));
    }

    public Promise<List<User>> loadBlockedUsers() {
        return api(new RequestLoadBlockedUsers()).flatMap(r -> {
            List<Integer> ids = new ArrayList<>();
            for (ApiUserPeer p : r.getUserPeers()) {
                ids.add(p.getUid());
            }
            return context().getUsersModule().loadUsers(ids).map(vms -> {
                List<User> res = new ArrayList<>();
                for (int id : ids) {
                    res.add(new User(id));
                }
                return res;
            });
        });
    }

    public Promise<ActorResponse> unblockUser(int uid) {
        return api(new RequestUnblockUser(uid)).map(r -> {
            context().getUsersModule().apply(r.getUsers());
            return new ActorResponse();
        });
    }

    /**
     * Each contact, to the listener (the sync adapter writes them to the phone's contacts).
     */
    public void forEachContact(im.dlg.runtime.function.ValueListener<ContactEntry> listener) {
        contactsEngine.loadAllItems(c -> listener.onValue(new ContactEntry(c.getUid(), 0)));
    }

    @Override
    public Promise<VoidResult> handleUpdate(Update update) {
        if (update instanceof UpdateContactsAdded) {
            addContacts(((UpdateContactsAdded) update).getUsers());
            return Promise.success(VoidResult.INSTANCE);
        }
        return null;
    }
}
