/*
 * Lists the users the current account has blocked and lets each one be unblocked. onCreateView
 * builds the list with an empty adapter and starts the first load. loadBlockedUsers fetches the
 * blocked users, switches between the list and an empty-state message, and hands the result to the
 * adapter on the UI thread. Unblocking sends the request and, once it succeeds, reloads the whole
 * list rather than removing a single row.
 */
package im.dlg.sdk.controllers.settings

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.dlg.core.entity.User
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.runtime.actors.messages.ActorResponse
import im.dlg.runtime.promise.Callback
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.util.Messengers
import kotlin.properties.Delegates

class BlockedListFragment : BaseFragment() {

    /**
     * Delegates.notNull throws if these are read before onCreateView assigns them.
     */
    private var list: RecyclerView by Delegates.notNull()
    private var emptyView: TextView by Delegates.notNull()
    private var adapter: BlockedAdapter by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recycler_list, container, false)

        list = root.findViewById(R.id.listView)
        list.layoutManager = LinearLayoutManager(activity)

        emptyView = root.findViewById(R.id.emptyView)

        adapter = BlockedAdapter(ArrayList<User>(), object : BlockedAdapter.Listener {
            override fun onUnblock(user: ContactRecord) {
                execute(Messengers.get().unblockUser(user.getUid()).then(object : Callback<ActorResponse> {
                    override fun onResult(result: ActorResponse) {
                        // Reload rather than patch the adapter, so the rows match what the server
                        // now holds.
                        loadBlockedUsers()
                    }
                }))
            }
        })
        list.adapter = adapter

        loadBlockedUsers()

        return root
    }

    private fun loadBlockedUsers() {
        Messengers.get().loadBlockedUsers().then(object : Callback<List<User>> {
            override fun onResult(users: List<User>) {
                // View changes are posted to the UI thread; if the fragment is detached, activity
                // is null and the result is dropped.
                activity?.runOnUiThread {
                    // An empty result hides the list and shows the message instead, e.g. after the
                    // last user is unblocked.
                    if (users.size > 0) {
                        hideView(emptyView)
                        showView(list)
                    } else {
                        hideView(list)
                        showView(emptyView)
                        emptyView.setText(R.string.blocked_empty_list)
                    }

                    adapter.setItems(users)
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
