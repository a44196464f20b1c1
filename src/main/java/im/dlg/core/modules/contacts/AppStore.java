package im.dlg.core.modules.contacts;

import im.dlg.core.entity.ContactEntry;
import im.dlg.runtime.function.ValueListener;

/**
 * The app's data a sync with the phone's contacts reads: the signed-in user's contacts.
 */
public class AppStore {

    private final DataSource dataSource;

    public AppStore(ContactsModule contacts) {
        this.dataSource = new DataSource(contacts);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Gives each contact to a subscriber.
     */
    public static class DataSource {

        private final ContactsModule contacts;

        DataSource(ContactsModule contacts) {
            this.contacts = contacts;
        }

        public void subscribe(ValueListener<ContactEntry> listener) {
            contacts.forEachContact(listener);
        }
    }
}
