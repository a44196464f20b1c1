/*
 * Edits one text field of a group in a bare EditText. The group id and the field are read from the
 * intent twice. In onCreate they choose the screen title and pre-fill the text. When done is
 * tapped they choose between editGroupAbout and editGroupTitle. The builders below set both
 * extras. The request finishes the activity on success and shows the error message as a toast on
 * failure, both on the UI thread.
 */
package im.dlg.sdk.controllers.group

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.Toast
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.util.Messengers

/**
 * Edits the title or the description of the group in the "group_id" extra ("field": title or about)
 * and sends it to the server.
 */
class EditGroupActivity : BaseActivity() {

    private lateinit var input: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val group = Messengers.groups().get(intent.getIntExtra("group_id", 0))
        // Any field other than "about", including "title" or no field at all, edits the title.
        val about = intent.getStringExtra("field") == FIELD_ABOUT
        supportActionBar?.setTitle(if (about) R.string.group_menu_change_about else R.string.group_menu_edit_title)
        input = EditText(this)
        // Filled once from the group's current value; later changes to the group do not update the
        // input.
        input.setText(if (about) group.about.get() else group.name.get())
        setContentView(input)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.people_done, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.done) {
            return super.onOptionsItemSelected(item)
        }
        val groupId = intent.getIntExtra("group_id", 0)
        // Spaces around the text are trimmed before it is sent.
        val text = input.text.toString().trim()
        val request = if (intent.getStringExtra("field") == FIELD_ABOUT) Messengers.messenger().editGroupAbout(groupId, text)
                else Messengers.messenger().editGroupTitle(groupId, text)
        request.then { runOnUiThread { finish() } }
                .failure { runOnUiThread { Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show() } }
        return true
    }

    companion object {
        /**
         * Compared with the "field" extra; the title builder writes the literal "title", which
         * counts only by not being equal to this.
         */
        private const val FIELD_ABOUT = "about"

        @JvmStatic
        fun editTitle(groupId: Int, context: Context): Intent =
                Intent(context, EditGroupActivity::class.java).putExtra("group_id", groupId).putExtra("field", "title")

        @JvmStatic
        fun editAbout(groupId: Int, context: Context): Intent =
                Intent(context, EditGroupActivity::class.java).putExtra("group_id", groupId).putExtra("field", FIELD_ABOUT)
    }
}
