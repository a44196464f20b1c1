/*
 * Holds the layout's three views and links the view model's empty flag to the visibility of the
 * empty label. The observer is attached only once both a lifecycle owner and a view model are set,
 * in either order. Each setter re-runs bind(), which removes the observer before observing again,
 * so it is registered at most once.
 */
package im.dlg.sdk.databinding

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.support.design.widget.FloatingActionButton
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.dlg.sdk.R
import im.dlg.sdk.controllers.callList.CallHistoryViewModel

/**
 * The views of fragment_calls_history, and its binding to the call history's view model: the note about
 * there being no calls shows while the model says the history is empty.
 */
class FragmentCallsHistoryBinding private constructor(val root: View) {

    val list: RecyclerView = root.findViewById(R.id.list)
    val empty: TextView = root.findViewById(R.id.empty)
    val addContact: FloatingActionButton = root.findViewById(R.id.add_contact)

    private var lifecycleOwner: LifecycleOwner? = null
    private var viewModel: CallHistoryViewModel? = null

    /**
     * A null value hides the label, the same as false.
     */
    private val emptyObserver = Observer<Boolean> { isEmpty ->
        empty.visibility = if (isEmpty == true) View.VISIBLE else View.GONE
    }

    fun setLifecycleOwner(owner: LifecycleOwner?) {
        lifecycleOwner = owner
        bind()
    }

    fun setViewModel(model: CallHistoryViewModel?) {
        // Detaches from the old model first, so it stops driving this label.
        viewModel?.getEmptyLive()?.removeObserver(emptyObserver)
        viewModel = model
        bind()
    }

    private fun bind() {
        val owner = lifecycleOwner ?: return
        val model = viewModel ?: return
        // Removing first lets a changed owner register: LiveData throws if one observer is
        // observed with a second owner.
        model.getEmptyLive().removeObserver(emptyObserver)
        model.getEmptyLive().observe(owner, emptyObserver)
    }

    companion object {
        /**
         * Lets Java callers write FragmentCallsHistoryBinding.inflate(...) directly.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCallsHistoryBinding =
                FragmentCallsHistoryBinding(inflater.inflate(R.layout.fragment_calls_history, parent, attachToParent))
    }
}
