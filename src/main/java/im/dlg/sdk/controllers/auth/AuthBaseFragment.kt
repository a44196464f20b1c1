package im.dlg.sdk.controllers.auth

import android.view.View
import android.widget.EditText
import android.widget.TextSwitcher
import android.widget.TextView
import im.dlg.core.entity.Sex
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.BaseFragment
import io.reactivex.disposables.CompositeDisposable
import java.text.DateFormat
import java.util.Date

/**
 * Base of the sign-in steps: the screen title, the field that takes the input, the note of when
 * the last code was sent, and the subscriptions that end with the view.
 */
abstract class AuthBaseFragment : BaseFragment() {

    val bag = CompositeDisposable()

    fun setTitle(res: Int) {
        activity?.setTitle(res)
    }

    fun focus(editText: EditText) {
        editText.requestFocus()
        editText.setSelection(editText.text.length)
    }

    /**
     * A code was (re)sent now: the switcher tells when, and the code line shows.
     */
    fun updateResendState(code: TextView, codeArrive: TextSwitcher) {
        codeArrive.setText(getString(R.string.auth_code_sent_at, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date())))
        code.visibility = View.VISIBLE
    }

    /**
     * The name is given: the account of the checked transaction is made (AuthActivity.signUp).
     */
    fun signUp(name: String) {
        val activity = activity as AuthActivity
        activity.showProgress()
        activity.signUp(activity.messenger.doSignup(name, Sex.UNKNOWN, activity.transactionHash), name, Sex.UNKNOWN)
    }

    override fun onDestroyView() {
        bag.clear()
        super.onDestroyView()
    }
}
