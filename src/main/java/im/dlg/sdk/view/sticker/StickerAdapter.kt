/*
 * Feeds a sticker grid from the observed sticker packs and keeps a pack strip in step with
 * scrolling. Each packs update rebuilds two index-aligned lists: items holds the rows the grid
 * shows (a title row, then one row per sticker), while stickers holds a placeholder for each title
 * followed by the same stickers, so any grid position also yields a pack id. The scroll listener
 * reads that pack id to select the pack in the strip adapter. scrollToSticker jumps the grid and
 * uses syncIndicator to hold back one such selection.
 */
package im.dlg.sdk.view.sticker

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import im.dlg.core.api.ApiSticker
import im.dlg.core.entity.Sticker
import im.dlg.core.modules.stickers.StickerPack
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.StickerLoader
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.emoji.keyboard.base.EmojiKeyboard
import im.dlg.sdk.view.emoji.stickers.StickerView

class StickerAdapter(private val context: Context, private val keyboard: EmojiKeyboard, private val recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var packsAdapter: StickerPackAdapter? = null
    /**
     * Runs parallel to items: entry i belongs to grid row i, with a StickerItem placeholder at
     * each title row; the scroll listener and scrollToSticker index it by grid position.
     */
    private val stickers = ArrayList<Sticker>()
    private val items = ArrayList<StickerPayload>()
    val stickerLoader = StickerLoader()
    /**
     * Pack id of the first visible row at the last scroll; stays -1 until a scroll meets a row
     * with a non-null pack id.
     */
    var lastPackId = -1
    /**
     * When false, the next pack change seen while scrolling skips selectPack and sets this back to
     * true; scrollToSticker clears it.
     */
    private var syncIndicator = true
    /** The packs' observer bound in init, bound again by reload. */
    private var packsObserver: Observer<List<StickerPack>>? = null

    init {
        stickerLoader.bind(Messengers.messenger().availableStickersVM.stickerPacks,
                Observer<List<StickerPack>> { value, observable ->
                    stickers.clear()
                    // Both lists are rebuilt from scratch on each update so they keep the same
                    // length, e.g. a pack of 3 stickers adds 4 entries to each (title plus 3).
                    items.clear()

                    value.forEach {
                        val pack = it.stickers
                        // A pack with no stickers has no row, as it has no cell in the pack strip
                        if (pack.isEmpty()) return@forEach

                        if (pack.size > 0) {
                            val first = pack[0]
                            // Stand-in for the pack header row, keeps stickers aligned with items
                            stickers.add(StickerItem(first.toApi(), first.packId))
                        }

                        stickers.addAll(pack)
                        items.add(StickerPayload.Companion.ofText(it.title))

                        pack.forEach { items.add(StickerPayload.Companion.ofSticker(it)) }
                    }

                    // Full refresh, as any position may have shifted.
                    notifyDataSetChanged()
                }.also { packsObserver = it })

        val layoutManager = recyclerView.layoutManager as GridLayoutManager

        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            // Title rows (type 1) fill a whole row and every other row takes one column, e.g. with
            // spanCount 5 a title spans 5 cells and each sticker 1.
            override fun getSpanSize(position: Int): Int = if (getItemViewType(position) == 1) layoutManager.spanCount else 1
        })

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Reads stickers rather than items, so a title row still yields its pack through
                // the placeholder.
                // With no rows laid out (no packs yet) there is no pack to select.
                if (layoutManager.findFirstVisibleItemPosition() == RecyclerView.NO_POSITION) return
                val sticker = stickers[layoutManager.findFirstVisibleItemPosition()]
                val packId = sticker.packId

                // Only a change of pack acts; a null pack id is ignored.
                if (packId != null && packId != lastPackId) {
                    lastPackId = packId

                    // After scrollToSticker, the first pack change skips selecting in the strip
                    // and re-arms syncing; the same reset happens when no strip adapter is set.
                    if (packsAdapter != null && syncIndicator) {
                        packsAdapter!!.selectPack(packId)
                    } else {
                        syncIndicator = true
                    }
                }
            }
        })
    }

    /**
     * 0 is a sticker cell, 1 a title row, 2 a StickerItem payload; the StickerItem check comes
     * before isSticker, the same order onBindViewHolder uses.
     */
    override fun getItemViewType(position: Int): Int = items[position].let {
        when (it.sticker) {
            is StickerItem -> 2
            else -> {
                when {
                    it.isSticker -> 0
                    else -> 1
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // Square cell of sticker_size pixels, the same size StickerGridView divides the screen
        // width by to get the column count.
        0 -> StickerHolder(StickerView(parent.context).apply {
            this@StickerAdapter.context.resources.getDimensionPixelSize(R.dimen.sticker_size).let {
                layoutParams = FrameLayout.LayoutParams(it, it)
            }
        })
        1 -> HeaderHolder(LayoutInflater.from(parent.context).inflate(R.layout.sticker_header, parent, false))
        else -> EmptyHolder(View(parent.context).apply {
            layoutParams = FrameLayout.LayoutParams(1, 1)
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        items[position].let {
            when {
                // The casts rely on this branch order matching getItemViewType, so each holder is
                // the one onCreateViewHolder made for that type.
                it.sticker is StickerItem -> (holder as EmptyHolder).bind(it.sticker)
                it.isSticker -> (holder as StickerHolder).bind(it.sticker)
                else -> {
                    // A title row whose text is null is left unchanged.
                    it.text?.also {
                        (holder as HeaderHolder).setTitle(it)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun setPacksAdapter(packsAdapter: StickerPackAdapter) {
        this.packsAdapter = packsAdapter
    }

    fun scrollToSticker(s: Sticker) {
        // Cleared so the first pack change this jump causes is not passed on to selectPack.
        syncIndicator = false

        val targetId = s.id
        var index = 0

        // Linear search for the first entry with the same id; as stickers aligns with items, the
        // index is a grid position. If none matches, index ends equal to stickers.size.
        for (st in stickers) {
            if (st.id == targetId) {
                break
            }
            index++
        }

        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        layoutManager.scrollToPositionWithOffset(index, 0)
    }

    fun reload() {
        // Binds the packs again: the grid is rebuilt from the current packs and hears their changes.
        stickerLoader.unbindAll()
        stickerLoader.bind(Messengers.messenger().availableStickersVM.stickerPacks, packsObserver!!)
    }

    open inner class StickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var stickerView: StickerView
        var sticker: Sticker? = null
            private set

        init {
            // Only StickerView cells get stickerView set; EmptyHolder passes a plain View and
            // leaves it unset, and its bind never reads it.
            if (itemView is StickerView) {
                val padding = context.resources.getDimensionPixelSize(R.dimen.sticker_padding)

                stickerView = itemView.apply {
                    setPadding(padding, padding, padding, padding)
                    // Reads sticker at click time, so the click reports whatever was bound last; a
                    // cell with no sticker bound does nothing.
                    setOnClickListener { _ ->
                        sticker?.let { keyboard.onStickerClicked(it) }
                    }
                }
            }
        }

        open fun bind(s: Sticker?) {
            sticker = s
            // A null s passes a null image.
            stickerView.bind(s?.image, 128)
        }
    }

    internal inner class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView = itemView.findViewById<TextView>(R.id.header_id)

        fun setTitle(title: String) {
            titleView.text = title
        }
    }

    private inner class EmptyHolder(itemView: View) : StickerHolder(itemView) {
        override fun bind(s: Sticker?) {}
    }

    /**
     * Marks title placeholders in stickers, carrying the pack's first sticker descriptor and its
     * pack id; getItemViewType maps it to type 2.
     */
    private inner class StickerItem(descriptor: ApiSticker, packId: Int?) : Sticker(descriptor, packId)

    companion object {
    }
}
