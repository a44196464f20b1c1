package im.dlg.sdk.markup

import android.content.Context

/**
 * What a markup node may need while it renders itself (the context for strings and resources).
 */
class RenderContext(val context: Context?)
