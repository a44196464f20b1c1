package im.dlg.sdk.controllers.fragment

import android.app.ProgressDialog
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import im.dlg.runtime.function.ResultCallback
import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer
import im.dlg.runtime.promise.Promise

/**
 * Base of the SDK's fragments: view helpers, value bindings that end with the view, and requests
 * that end with the fragment.
 */
abstract class BaseFragment : Fragment() {

    private val binder = Binder()
    private val requests = ArrayList<Promise<*>>()

    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun hideView(view: View?) {
        view?.visibility = View.GONE
    }

    /** Observes value until the view is destroyed. */
    fun <T> bind(value: Observable<T>, observer: Observer<T>) {
        binder.bind(value, observer)
    }

    /** Shows value in view now and whenever it changes, until the view is destroyed. */
    fun bindText(view: TextView, value: Observable<String>) {
        view.text = value.get()
        bind(value, Observer { text, _ -> view.post { view.text = text } })
    }

    /** Keeps the request so that it is cancelled if the fragment goes first. */
    fun <T> execute(promise: Promise<T>) {
        requests.add(promise)
    }

    /**
     * Runs the request behind a progress dialog with the given message; the callback hears the
     * outcome on the main thread once the dialog is closed.
     */
    fun <T> execute(promise: Promise<T>, progressRes: Int, callback: ResultCallback<T>) {
        val dialog = ProgressDialog(requireContext())
        dialog.setMessage(getString(progressRes))
        dialog.setCancelable(false)
        dialog.show()
        val activity = requireActivity()
        promise.then { result ->
            activity.runOnUiThread {
                dialog.dismiss()
                callback.onResult(result)
            }
        }.failure { e ->
            activity.runOnUiThread {
                dialog.dismiss()
                callback.onError(e)
            }
        }
        execute(promise)
    }

    override fun onDestroyView() {
        binder.unbindAll()
        super.onDestroyView()
    }

    override fun onDestroy() {
        for (request in requests) {
            request.cancel()
        }
        requests.clear()
        super.onDestroy()
    }
}
