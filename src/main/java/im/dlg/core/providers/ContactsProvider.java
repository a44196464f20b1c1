package im.dlg.core.providers;

import im.dlg.core.entity.Contact;

import java.util.List;

/**
 * Reads the contacts of the device's phone book.
 */
public interface ContactsProvider {

    /**
     * Loads the contacts and hands them to callback, off the caller's thread or on it.
     */
    void load(ContactsCallback callback);

    abstract class ContactsCallback {

        public ContactsCallback() {
        }

        public abstract void onLoaded(List<Contact> contactList);

        public abstract void onError();
    }
}
