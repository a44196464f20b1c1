package im.dlg.sdk.controllers

import im.dlg.runtime.Logger2
import im.dlg.sdk.controllers.contacts.ContactsController
import io.reactivex.functions.Consumer

object ErrorLogger: Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Logger2.error(ContactsController::class.java.name, t)
    }
}
