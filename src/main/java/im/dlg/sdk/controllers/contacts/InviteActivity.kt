/*
 * Lets the user pick contacts to invite and sends them an invite message by SMS or email. On first
 * creation it adds a ContactPickerFragment set for phones and emails, multiple selection and the
 * send icon. The fragment calls back onContactsPicked, which builds the message, starts the
 * messaging or mail app and finishes the activity.
 */
package im.dlg.sdk.controllers.contacts

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.activity.BaseActivity

class InviteActivity : BaseActivity(), ContactPickerFragment.Companion.Callbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar!!

        actionBar.setTitle(R.string.contacts_invite_via_link)

        if (savedInstanceState == null) {
            val fragment = ContactPickerFragment()
            val bundle = Bundle()
            bundle.putInt(ContactPickerFragment.CONTACT_TYPES_EXTRA, ContactPickerFragment.FLAG_PHONES or ContactPickerFragment.FLAG_EMAILS)
            bundle.putString(ContactPickerFragment.SELECTION_MODE_EXTRA, ContactPickerFragment.SELECTION_MODE_MULTIPLE)
            bundle.putInt(ContactPickerFragment.BUTTON_ICON_EXTRA, R.drawable.attach_send2)
            fragment.arguments = bundle
            showFragment(fragment, false, false)
        }
    }


    override fun onContactsPicked(phones: Array<String>, emails: Array<String>) {
        var emailString = ""
        for (email in emails) {
            // Joins addresses with commas and no spaces; for example, [a@x, b@y] gives "a@x,b@y".
            emailString += if (emailString.isEmpty()) email else ",$email"
        }

        var smsString = ""
        for (sms in phones) {
            smsString += if (smsString.isEmpty()) sms else ",$sms"
        }

        val inviteMessage = resources.getString(R.string.invite_message)
        val inviteUrl = DialogSDK.get().downloadUrl
        // Replaces the {inviteUrl} and {appName} placeholders in the string resource, matching
        // case exactly.
        val inviteMessageWithUrl = inviteMessage.replace("{inviteUrl}", inviteUrl, false)
        val appName = DialogSDK.get().appName
        val finalMessage = inviteMessageWithUrl.replace("{appName}", appName, false)

        // With both kinds picked, the user chooses one channel, so only the SMS recipients or only
        // the email recipients get the invite. The early return keeps finish from running until
        // that choice is made.
        if (phones.isNotEmpty() && emails.isNotEmpty()) {

            AlertDialog.Builder(this)
                    .setItems(
                            arrayOf<CharSequence>(
                                    getString(R.string.invite_options_sms),
                                    getString(R.string.invite_options_email)
                            )
                    ) { di, i ->
                        if (i == 0) {
                            sendSms(smsString, finalMessage)
                        } else {
                            sendEmail(emailString, finalMessage)
                        }
                        di.dismiss()
                        finish()
                    }
                    .show()
            return
        } else if (phones.isNotEmpty()) {
            sendSms(smsString, finalMessage)

        } else {
            // Also reached when both arrays are empty, which opens the mail app with no recipient.
            sendEmail(emailString, finalMessage)
        }

        finish()
    }

    private fun sendEmail(email: String, inviteMessage: String) {
        // All addresses go into one mailto URI, and the chooser lets the user pick the mail app.
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
        emailIntent.putExtra(Intent.EXTRA_TEXT, inviteMessage)
        startActivity(Intent.createChooser(emailIntent, getString(R.string.contacts_invite_via_link)))
    }

    private fun sendSms(sms: String, inviteMessage: String) {
        val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$sms"))
        // sms_body is the extra that messaging apps read for the prefilled text.
        smsIntent.putExtra("sms_body", inviteMessage)
        startActivity(smsIntent)
    }
}
