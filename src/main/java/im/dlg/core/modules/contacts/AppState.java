package im.dlg.core.modules.contacts;

import im.dlg.runtime.mvvm.ValueModel;

/**
 * What the app has got from the server so far: userSettings turns true once the signed-in user's
 * contacts arrived (a sync with the phone's contacts waits for it).
 */
public class AppState {

    private final ContactsModule contacts;

    public AppState(ContactsModule contacts) {
        this.contacts = contacts;
    }

    public ValueModel<Boolean> getUserSettings() {
        return contacts.getContactsLoaded();
    }
}
