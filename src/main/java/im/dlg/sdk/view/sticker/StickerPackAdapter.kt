package im.dlg.sdk.view.sticker

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import im.dlg.core.entity.Sticker
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.R
import im.dlg.sdk.controllers.fragment.StickerLoader
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.view.emoji.stickers.StickerView

/**
 * The strip of sticker packs under the sticker grid: one cell per pack showing its first sticker.
 * A click scrolls the grid to the pack; the pack the grid shows is highlighted.
 */
class StickerPackAdapter(private val context: Context, private val stickerAdapter: StickerAdapter, private val container: ViewGroup) : RecyclerView.Adapter<StickerPackAdapter.PackHolder>() {

    // the first sticker of every pack that has one, in the packs' order
    private val firstStickers = ArrayList<Sticker>()
    private val stickerLoader = StickerLoader()
    private var selectedPackId: Int? = null

    init {
        stickerLoader.bind(Messengers.messenger().availableStickersVM.stickerPacks,
                Observer { value, _ ->
                    firstStickers.clear()
                    value.forEach { pack -> pack.stickers.firstOrNull()?.let { firstStickers.add(it) } }
                    notifyDataSetChanged()
                })
    }

    fun selectPack(packId: Int) {
        selectedPackId = packId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackHolder {
        val size = context.resources.getDimensionPixelSize(R.dimen.sticker_size)
        val padding = context.resources.getDimensionPixelSize(R.dimen.sticker_padding)
        val view = StickerView(parent.context).apply {
            // as high as the strip, square
            val side = if (container.height > 0) container.height else size
            layoutParams = RecyclerView.LayoutParams(side, side)
            setPadding(padding, padding, padding, padding)
        }
        return PackHolder(view)
    }

    override fun onBindViewHolder(holder: PackHolder, position: Int) {
        holder.bind(firstStickers[position])
    }

    override fun getItemCount(): Int = firstStickers.size

    inner class PackHolder(private val stickerView: StickerView) : RecyclerView.ViewHolder(stickerView) {

        fun bind(sticker: Sticker) {
            stickerView.bind(sticker.image, 128)
            stickerView.alpha = if (sticker.packId == selectedPackId) 1f else 0.5f
            stickerView.setOnClickListener {
                selectedPackId = sticker.packId
                stickerAdapter.scrollToSticker(sticker)
                notifyDataSetChanged()
            }
        }
    }
}
