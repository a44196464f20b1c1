/*
 * Reports every Rx error passed to it through Logger2.error, always tagged with the
 * ContactsFragment class name.
 */
package im.dlg.sdk.controllers

import im.dlg.runtime.Logger2
import im.dlg.sdk.controllers.contacts.ContactsFragment
import io.reactivex.functions.Consumer

object ErrorLogger: Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger2.error(ContactsFragment::class.java.name, t)
    }
}
