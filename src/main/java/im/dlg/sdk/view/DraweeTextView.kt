/*
 * Lets a TextView show an image-pipeline drawable on each of its four sides. A MultiDraweeHolder
 * with four DraweeHolders is built once. Callers set a controller and bounds per side with
 * bindCompoundController, then push the top-level drawables into the TextView with
 * applyCompoundDrawables. Window attach and detach, including temporary detach, are forwarded to
 * the holder.
 */
package im.dlg.sdk.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.DraweeHolder
import com.facebook.drawee.view.MultiDraweeHolder

class DraweeTextView : TextView {

    private var mMultiDraweeHolder: MultiDraweeHolder<GenericDraweeHierarchy>? = null
    private var initialized = false

    /**
     * The init block runs after the superclass constructor and before every secondary constructor
     * body, so the holder exists however the view is created.
     */
    init {
        initHolders()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
        : super(context, attrs, defStyleAttr, defStyleRes)

    private fun initHolders() {

        if (initialized) {
            return
        }
        initialized = true

        this.mMultiDraweeHolder = MultiDraweeHolder()
        val builder = GenericDraweeHierarchyBuilder(getResources())
            .setFadeDuration(200)
        // Builds one hierarchy per side, added in index order so that slot 0..3 matches
        // Position.index.
        for (i in 0..3) {
            val hierarchy = builder
                .reset()
                .build()
            mMultiDraweeHolder!!.add(DraweeHolder<GenericDraweeHierarchy>(hierarchy))
        }
    }

    /**
     * Returns this so several sides can be chained. Bounds are applied only when the holder has a
     * top-level drawable. Example: Position.RIGHT selects holder 2.
     */
    fun bindCompoundController(position: Position, bounds: Rect, controller: DraweeController?): DraweeTextView {
        val holder = mMultiDraweeHolder!!.get(position.index)
        holder.setController(controller)
        holder.getTopLevelDrawable()?.setBounds(bounds)
        return this
    }

    fun applyCompoundDrawables() {
        val drawables = arrayOfNulls<Drawable>(4)
        for (i in 0..3) {
            val holder = mMultiDraweeHolder!!.get(i)
            drawables[i] = holder.getTopLevelDrawable()
        }
        // The left, top, right, bottom order matches both Position indices and the
        // setCompoundDrawables parameters.
        setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
    }

    /**
     * Pushes the drawables first and then sets the gap; the value goes to compoundDrawablePadding
     * unchanged.
     */
    fun setCompoundDrawableWithPadding(paddingDp: Int) {
        applyCompoundDrawables()
        compoundDrawablePadding = paddingDp
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachDrawees()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachDrawees()
    }

    /**
     * Temporary detach is handled like a full detach, so holder attach and detach calls stay
     * paired.
     */
    override fun onStartTemporaryDetach() {
        super.onStartTemporaryDetach()
        detachDrawees()
    }

    override fun onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach()
        attachDrawees()
    }

    private fun attachDrawees() {
        onAttachHolder()
    }

    private fun detachDrawees() {
        onDetachHolder()
    }
    private fun onAttachHolder() {
        mMultiDraweeHolder!!.onAttach()
    }

    private fun onDetachHolder() {
        mMultiDraweeHolder!!.onDetach()
    }


    /**
     * index is both the holder slot and the argument position in setCompoundDrawables.
     */
    enum class Position(val index: Int) {
        LEFT(0), TOP(1), RIGHT(2), BOTTOM(3)
    }
}
