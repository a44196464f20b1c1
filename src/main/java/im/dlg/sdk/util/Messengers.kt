/*
 * Every accessor here, including the top-level functions at the end, goes through messenger().
 * messenger() reads the client from DialogSDK.getInstance() on each call rather than keeping a
 * copy, so the results always follow the client the SDK currently holds.
 */
package im.dlg.sdk.util

import im.dlg.core.Messenger
import im.dlg.core.modules.contacts.ContactsModule
import im.dlg.core.modules.groups.GroupsModule
import im.dlg.core.modules.users.UsersModule
import im.dlg.sdk.DialogSDK

/**
 * The one way to the client DialogSDK.initialize built. The names are aliases that callers use.
 */
object Messengers {

    @JvmStatic
    fun messenger(): Messenger = DialogSDK.getInstance().client

    @JvmStatic
    fun get(): Messenger = messenger()

    @JvmStatic
    fun getMessenger(): Messenger = messenger()

    @JvmStatic
    fun instance(): Messenger = messenger()

    @JvmStatic
    fun current(): Messenger = messenger()

    /**
     * The signed-in user's id, 0 when nobody is signed in.
     */
    @JvmStatic
    fun myUid(): Int = messenger().userId

    @JvmStatic
    fun myUserId(): Int = myUid()

    @JvmStatic
    fun currentUserId(): Int = myUid()

    @JvmStatic
    fun currentUid(): Int = myUid()

    @JvmStatic
    fun users(): UsersModule = messenger().users()

    @JvmStatic
    fun getUsers(): UsersModule = users()

    @JvmStatic
    fun groups(): GroupsModule = messenger().groups()

    @JvmStatic
    fun getGroups(): GroupsModule = groups()

    /**
     * contacts is read as a property of the client, whereas users() and groups() are calls.
     */
    @JvmStatic
    fun contacts(): ContactsModule = messenger().contacts
}

/**
 * Top-level shortcuts for Kotlin callers, identical to the object's members of the same names.
 */
fun messenger(): Messenger = Messengers.messenger()

fun myUid(): Int = Messengers.myUid()

fun users(): UsersModule = Messengers.users()

fun groups(): GroupsModule = Messengers.groups()
