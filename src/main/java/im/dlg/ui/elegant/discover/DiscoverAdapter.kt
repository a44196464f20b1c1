/*
 * Displays a fixed list of discover cards in a RecyclerView, one discover_row per card. Each bind
 * first calls clearBinding, because holders are reused. It then fills the title, shows or hides
 * the shortname, description and creator, and binds the avatar by peer type. It also sets the top
 * margin and installs a click listener that opens the card's conversation. clearBinding runs again
 * when a holder is recycled, so the avatar is reset between uses.
 */
package im.dlg.ui.elegant.discover

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import im.dlg.core.entity.PeerType
import im.dlg.sdk.controllers.ConversationIntents
import im.dlg.sdk.discover.DiscoverCard
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.DraweeTextView
import im.dlg.sdk.view.avatar.AvatarView
import im.dlg.ui.elegant.R
import io.reactivex.disposables.Disposable

class DiscoverAdapter(private val items: List<DiscoverCard>) : RecyclerView.Adapter<DiscoverAdapter.DiscoverViewHolder>() {

    /**
     * Looks up all child views once in its constructor and reuses them for every card it is bound
     * to.
     */
    class DiscoverViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: DraweeTextView = view.findViewById(R.id.title)
        private val shortNameView: TextView = view.findViewById(R.id.shortname)
        private val descriptionView: TextView = view.findViewById(R.id.description)
        private val createdByView: TextView = view.findViewById(R.id.created_by)
        private val avatarView: AvatarView = view.findViewById(R.id.avatarView)
        private val linearLayout: LinearLayout = view.findViewById(R.id.linear_layout)
        private val cardView: CardView = view.findViewById(R.id.card_view)
        private var disposable: Disposable? = null

        init {
            avatarView.init(DisplayUtils.dpToPx(80f), 24f)
        }

        private fun getViewContext(): Context = view.context

        /**
         * isFirstItem only changes the card's top margin.
         */
        fun bind(card: DiscoverCard, isFirstItem: Boolean) {
            // This clears the avatar left over from the previous card this holder showed.
            clearBinding()

            titleView.text = card.title

            // TextUtils.isEmpty is true for both null and "", so either value hides the field.
            if (TextUtils.isEmpty(card.shortname)) {
                shortNameView.visibility = View.GONE
            } else {
                // For example, shortname "news" is shown as "@news".
                shortNameView.text = "@${card.shortname}"
                shortNameView.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(card.description)) {
                descriptionView.visibility = View.GONE
            } else {
                descriptionView.text = card.description
                descriptionView.visibility = View.VISIBLE
            }

            if (TextUtils.isEmpty(card.creator)) {
                createdByView.visibility = View.GONE
            } else {
                createdByView.text = card.creator
                createdByView.visibility = View.VISIBLE
            }

            // PRIVATE peers bind the user record and GROUP peers bind the group record, both
            // looked up by peer id. SIP shows a "#" placeholder. Any other type keeps the avatar
            // as reset by clearBinding.
            if (card.peer.type == PeerType.PRIVATE) {
                val user = Messengers.users().get(card.peer.id)
                avatarView.bind(user)
            } else if (card.peer.type == PeerType.GROUP) {
                val group = Messengers.groups().get(card.peer.id)
                avatarView.bind(group)
            } else if (card.peer.type == PeerType.SIP) {
                avatarView.setPlaceholder("#")
            }

            // Both branches assign the margin because a recycled holder keeps whatever margin it
            // had before. The cast requires the card to sit in a LinearLayout.
            val margin = DisplayUtils.dpToPx(8f)
            if (isFirstItem) {
                (cardView.layoutParams as LinearLayout.LayoutParams).topMargin = 0
            } else {
                (cardView.layoutParams as LinearLayout.LayoutParams).topMargin = margin
            }

            // A new listener is set on every bind, so the click always uses the card currently
            // shown, not one from an earlier bind.
            cardView.setOnClickListener { _ ->
                getViewContext().startActivity(ConversationIntents.createIntent(card.peer, false, getViewContext()))
            }
        }

        fun clearBinding() {
            disposable?.dispose()
            disposable = null
            avatarView.reset()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiscoverViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(R.layout.discover_row, parent, false)
        return DiscoverViewHolder(root)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DiscoverViewHolder, pos: Int) {
        // Only position 0 is flagged as first, which gives it a top margin of 0.
        holder.bind(items[pos], pos == 0)
    }

    /**
     * Resets the avatar as soon as the row leaves the screen, not only at the next bind.
     */
    override fun onViewRecycled(holder: DiscoverViewHolder) {
        super.onViewRecycled(holder)
        holder.clearBinding()
    }
}
