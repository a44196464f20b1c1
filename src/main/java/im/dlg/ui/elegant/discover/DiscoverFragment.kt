/*
 * Loads discover cards once per fragment instance and shows them in a list. onCreate starts the
 * load and routes its result into a MaybeSubject. Each onCreateView subscribes to that subject on
 * the main thread, so a view rebuilt after the load still gets the cached result. Every outcome
 * hides the progress bar; a non-empty list gets an adapter, and any other outcome shows the empty
 * text. The view's subscription ends in onDestroyView.
 */
package im.dlg.ui.elegant.discover

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.core.toMaybe
import im.dlg.sdk.peer.switchmap.DiscoverRepository
import im.dlg.sdk.peer.switchmap.DiscoverRepositoryImpl
import im.dlg.sdk.discover.DiscoverCard
import im.dlg.ui.elegant.R
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.MaybeSubject

class DiscoverFragment : BaseFragment() {

    /**
     * A MaybeSubject keeps its single value or terminal event and replays it to later subscribers.
     * This lets the load outlive view recreation.
     */
    private val cardsSubject = MaybeSubject.create<List<DiscoverCard>>()
    private var discoverSource: DiscoverRepository? = null
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var progressBar: ProgressBar
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        discoverSource = DiscoverRepositoryImpl(DialogSDK.get().messenger)

        // If this is null, Maybe.just(listOf()) takes its place, so the screen ends on the empty
        // text instead of spinning.
        val observable = discoverSource?.loadDialogs()
        (observable?.let { it.toMaybe() } ?: Maybe.just(listOf()))
                .subscribe(cardsSubject)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.discover_fragment, container, false)

        recyclerView = rootView.findViewById(R.id.recycler)
        emptyText = rootView.findViewById(R.id.text_view)
        progressBar = rootView.findViewById(R.id.progress_bar)

        // Each card's size does not depend on the adapter contents, so RecyclerView can skip some
        // layout passes.
        recyclerView.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager

        // observeOn moves the callbacks to the main thread, because they touch views, whatever
        // thread the load finished on.
        disposable = cardsSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe({ cards ->
                    progressBar.visibility = View.GONE
                    // An empty list leaves the recycler hidden and shows only the empty text.
                    if (cards.isNotEmpty()) {
                        val adapter = DiscoverAdapter(cards)
                        recyclerView.adapter = adapter
                        recyclerView.visibility = View.VISIBLE
                    } else {
                        emptyText.visibility = View.VISIBLE
                    }
                }, {
                    // A failed load shows no cards, as an empty one does.
                    progressBar.visibility = View.GONE
                    emptyText.visibility = View.VISIBLE
                }, {
                    // toMaybe ends a failed load without a value.
                    progressBar.visibility = View.GONE
                    emptyText.visibility = View.VISIBLE
                })

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops callbacks from touching this destroyed view. cardsSubject keeps its
        // result for the next onCreateView.
        disposable?.dispose()
        disposable = null
    }
}
