/*
 * Binds a chat message carrying a shared contact to a small card with an avatar, a name and a list
 * of phones and emails, and offers a dialog of actions for that contact. Each constructor inflates
 * the card layout into this view and caches its three child views. setContactContent fills them
 * from the message, using a decoded photo or a generated avatar. showContactActions is separate:
 * it reads the message again and starts a dial, an email or an add-contact activity for the picked
 * row.
 */
package im.dlg.sdk.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.ContactsContract
import android.support.v4.graphics.drawable.RoundedBitmapDrawable
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory
import android.support.v7.app.AlertDialog
import android.util.AttributeSet
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.ContactContent
import im.dlg.sdk.R
import im.dlg.sdk.util.ContactInsertIntentBuilder
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.mergeMaps
import im.dlg.sdk.view.avatar.AvatarDrawable
import kotlin.properties.Delegates

class ContactView : FrameLayout {
    /**
     * Set only by setContactContent; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contact: ContactContent

    var contactContent: View

    /**
     * These notNull delegates throw IllegalStateException if read before a constructor assigns
     * them.
     */
    var contactName: TextView by Delegates.notNull()
    var contactInfo: TextView by Delegates.notNull()
    var contactAvatar: ImageView by Delegates.notNull()

    constructor(context: Context) : super(context) {
        // Passing this as the root attaches the inflated layout to this FrameLayout, so the
        // findViewById calls below search the freshly added children.
        contactContent = inflate(getContext(), R.layout.contact_content, this)
        contactName = contactContent.findViewById(R.id.contact_name) as TextView
        contactInfo = contactContent.findViewById(R.id.contact_info) as TextView
        contactAvatar = contactContent.findViewById(R.id.avatar) as ImageView
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        contactContent = inflate(getContext(), R.layout.contact_content, this)
        contactName = contactContent.findViewById(R.id.contact_name) as TextView
        contactInfo = contactContent.findViewById(R.id.contact_info) as TextView
        contactAvatar = contactContent.findViewById(R.id.avatar) as ImageView
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        contactContent = inflate(getContext(), R.layout.contact_content, this)
        contactName = contactContent.findViewById(R.id.contact_name) as TextView
        contactInfo = contactContent.findViewById(R.id.contact_info) as TextView
        contactAvatar = contactContent.findViewById(R.id.avatar) as ImageView
    }

    fun setContactContent(message: Message) {
        // The cast throws ClassCastException if the message holds any other content type.
        contact = message.content as ContactContent
        var avatar = decodePhoto(contact)
        var avatarDrawable: Drawable
        if (avatar != null) {
            avatarDrawable = makeRoundedAvatar(context, avatar)
        } else {
            // Without a decodable photo, the fallback avatar is built from the contact name and
            // the sender id, so the same inputs give the same placeholder.
            avatarDrawable = AvatarDrawable(contact.name, message.senderId, 18f, context)
        }
        contactAvatar.setBackgroundDrawable(avatarDrawable)
        contactName.text = contact.name

        val emails = contact.emails
        val phoneNumbers = contact.phones

        // Emails come before phones in the displayed text.
        val phonesAndEmails = emails + phoneNumbers

        // When both lists are empty the info text is not set here, so it keeps whatever it held
        // before.
        if (!phonesAndEmails.isEmpty()) {
            // Blank entries are dropped and repeats collapsed, so ["a@x", "", "a@x", "555"] shows
            // as two lines: "a@x" and "555".
            val info = phonesAndEmails.filter { !it.isEmpty() }.distinct().joinToString("\n")
            contactInfo.text = info
        }
    }

    fun showContactActions(currentMessage: Message) {
        val contactContent = currentMessage.content as ContactContent
        // One key per phone and per email, so each of them is listed
        val phonesMap = LinkedHashMap<String, String>()
        for (phone in contactContent.phones) {
            phonesMap.put("phone:$phone", phone)
        }
        val emailsMap = LinkedHashMap<String, String>()
        for (email in contactContent.emails) {
            emailsMap.put("email:$email", email)
        }
        val contactDetailsMap = phonesMap.mergeMaps(emailsMap)
        val contactDetailsFilteredMap = contactDetailsMap.filterValues { it.isNotEmpty() }
        val contactDetailsList = contactDetailsFilteredMap.values.toMutableList()
        val addToContacts = resources.getString(R.string.chat_add_to_contacts)
        // The add-to-contacts label is always the last row, after every non-empty phone and email.
        contactDetailsList.add(addToContacts)

        // The dialog opens only when at least one phone or email is non-empty; a contact with none
        // shows nothing, not even the add row.
        if (contactDetailsFilteredMap.isNotEmpty()) {
            val alertDialog = AlertDialog.Builder(context)
                    .setItems(contactDetailsList.toTypedArray(), { dialog, which ->
                        when {
                            // The clicked row is matched back by its text: the phone key is tried
                            // first, then the email key, and only then the add label. A value
                            // present in both lists therefore dials rather than emails.
                            contactDetailsFilteredMap.containsKey("phone:${contactDetailsList[which]}") -> {
                                val phoneUri = Uri.fromParts("tel", contactDetailsList[which], null)
                                val intent = Intent(Intent.ACTION_DIAL, phoneUri)

                                context.startActivity(intent)
                            }
                            contactDetailsFilteredMap.containsKey("email:${contactDetailsList[which]}") -> {
                                val emailUri = Uri.fromParts("mailto", contactDetailsList[which], null)
                                val intent = Intent(Intent.ACTION_SENDTO, emailUri)

                                context.startActivity(intent)
                            }
                            contactDetailsList[which] == addToContacts -> {
                                val contactName = contactContent.name
                                val contactPhones = contactContent.phones
                                val contactEmails = contactContent.emails
                                val insertIntent = ContactInsertIntentBuilder(contactName)
                                // Phone types go by position: the 1st is mobile, the 2nd work
                                // mobile, the 3rd home, and every later one other. With four
                                // phones that gives mobile, work mobile, home, other; an empty
                                // list gives the empty range 1..0 and adds none.
                                for (n in 1..contactPhones.size) when (n) {
                                    1 -> insertIntent.addPhone(contactPhones[0], ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                    2 -> insertIntent.addPhone(contactPhones[1], ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                    3 -> insertIntent.addPhone(contactPhones[2], ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                                    else -> insertIntent.addPhone(contactPhones[n - 1], ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                                }
                                // Emails follow the same scheme: home, then work, then other.
                                // These loops use the raw lists, so blank entries the dialog hid
                                // are still added here.
                                for (n in 1..contactEmails.size) when (n) {
                                    1 -> insertIntent.addEmail(contactEmails[0], ContactsContract.CommonDataKinds.Email.TYPE_HOME)
                                    2 -> insertIntent.addEmail(contactEmails[1], ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                                    else -> insertIntent.addEmail(contactEmails[n - 1], ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
                                }
                                val intent = insertIntent.build()
                                context.startActivity(intent)
                            }
                        }
                    })
                    .show()
            // This is set after show() on the dialog that show() returned.
            alertDialog.setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Returns null when neither attempt yields a bitmap. Base64.decode throws on malformed input,
     * and decodeByteArray returns null for bytes that are not an image; both cases end in null.
     */
    private fun decodePhoto(contact: ContactContent): Bitmap? {
        var decoded: Bitmap?
        try {
            val bytes = Base64.decode(contact.photo64, Base64.NO_WRAP)
            decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            decoded = null
        }
        if (decoded == null) {
            try { // If it didn't work, try the URL-safe alphabet
                // A second pass with the URL-safe alphabet handles data that uses '-' and '_'
                // instead of '+' and '/'.
                val bytes = Base64.decode(contact.photo64, Base64.URL_SAFE or Base64.NO_WRAP)
                decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            } catch (e: Exception) {
            }
        }
        return decoded;
    }

    private fun makeRoundedAvatar(context: Context, decoded: Bitmap): RoundedBitmapDrawable {
        var drawable = RoundedBitmapDrawableFactory.create(context.resources,
                Bitmap.createScaledBitmap(decoded, DisplayUtils.dpToPx(48f), DisplayUtils.dpToPx(48f), false))
        // The radius is half the height; if dpToPx(48f) returns 96, the radius is 48, and
        // isCircular then keeps the clip a full circle.
        drawable.cornerRadius = (drawable.intrinsicHeight / 2).toFloat()
        drawable.isCircular = true
        return drawable;
    }
}
