/*
 * Builds the sticker grid and its horizontal pack strip, and links StickerAdapter and
 * StickerPackAdapter so each can reach the other. The constructor stores the keyboard and lays
 * everything out once; reloadStickers later asks the adapter to bind to the packs again.
 */
package im.dlg.sdk.view.sticker

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import im.dlg.sdk.R
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.view.emoji.keyboard.base.EmojiKeyboard

class StickerGridView(context: Context, keyboard: EmojiKeyboard) : RecyclerView(context) {
    internal lateinit var keyboard : EmojiKeyboard
    private var adapter: StickerAdapter? = null

    init {
        // Assigned before init, since setupLayout reads this field.
        this.keyboard = keyboard
        init(context)
    }

    fun init(context: Context) {
        setupLayout(context)
    }

    private fun setupLayout(context: Context) {
        val size = context.resources.getDimensionPixelSize(R.dimen.sticker_size)
        // Column count is screen width integer-divided by sticker size, e.g. 1080 / 200 gives 5.
        // Set before the adapter is built because StickerAdapter casts this layout manager in its
        // init.
        layoutManager = GridLayoutManager(context, DisplayUtils.screenWidth() / size)
        adapter = StickerAdapter(context, keyboard, this)
        setAdapter(adapter)

        val listView = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemAnimator = null
            setHasFixedSize(true)
        }
        val packsAdapter = StickerPackAdapter(context, adapter!!, keyboard.stickerIndicatorContainer)

        listView.setAdapter(packsAdapter)
        adapter!!.setPacksAdapter(packsAdapter)

        // Cleared first so this strip is the only child of the indicator container.
        keyboard.stickerIndicatorContainer.removeAllViews()
        keyboard.stickerIndicatorContainer.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    fun reloadStickers() {
        adapter?.reload()
    }
}
