/*
 * Compound button built from a tintable image above a text label, stacked vertically and centred.
 * Constructors that take attributes run setup, which first adds both child views and then applies
 * the image, text, label visibility, image size and round background from XML attributes. The
 * context-only constructor just adds the views. Every change to the enabled, selected or round
 * state ends in updateTint, which recolours the image and label from those three states.
 */
package im.dlg.sdk.view

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import im.dlg.sdk.R

class TintImageButton : LinearLayout {

    private var roundBackground = false
    /**
     * Created in property initializers, which run before any constructor body, so the views exist
     * by the time initViews adds them.
     */
    private val imageView: TintImageView = TintImageView(context)
    private val labelView: TextView = TextView(context)

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(attrs)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        setup(attrs)
    }

    /**
     * Also applies the initial tint, which is a white image and label for an enabled, unselected
     * button.
     */
    private fun initViews() {
        setOrientation(LinearLayout.VERTICAL)
        gravity = Gravity.CENTER

        run {
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_HORIZONTAL
            addView(imageView, params)
        }

        run {
            val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            addView(labelView, params)
        }

        updateTint()
    }

    private fun setup(attrs: AttributeSet) {
        // This call must come first. The size attributes below write into imageView.layoutParams,
        // which exist only after addView has given the image its params.
        initViews()

        val a = context.obtainStyledAttributes(attrs, R.styleable.TintImageButton)
        // A resource id of 0 means the attribute is absent, so the current image or text is left
        // unchanged.
        var img = a.getResourceId(R.styleable.TintImageButton_image, 0)
        if (img != 0) {
            setImageResource(img)
        }
        var text = a.getResourceId(R.styleable.TintImageButton_text, 0)
        if (text != 0) {
            setTextResource(text)
        }
        val textHidden = a.getBoolean(R.styleable.TintImageButton_textHidden, false)
        setButtonLabelHidden(textHidden)

        // A dimension of 0 keeps the wrap-content size set in initViews.
        val imgWidth = a.getDimension(R.styleable.TintImageButton_imageWidth, 0f)
        if (imgWidth != 0f) {
            imageView.layoutParams.width = imgWidth.toInt()
        }
        val imgHeight = a.getDimension(R.styleable.TintImageButton_imageHeight, 0f)
        if (imgHeight != 0f) {
            imageView.layoutParams.height = imgHeight.toInt()
        }

        var rounded = a.getBoolean(R.styleable.TintImageButton_rounded, false);
        setRoundBackground(rounded)

        // The typed array must be recycled after its attributes have been read.
        a.recycle()
    }

    fun setButtonLabelHidden(isHidden: Boolean) {
        labelView.visibility = if (isHidden) View.GONE else View.VISIBLE
    }

    fun setImageResource(resource: Int) {
        imageView.setResource(resource)
    }

    fun setTextResource(resource: Int) {
        labelView.setText(resource)
    }

    fun setRoundBackground(rounded: Boolean) {
        if (rounded) {
            imageView.setBackgroundResource(R.drawable.btn_tint_round_bg)
        } else {
            imageView.setBackgroundResource(0)
        }
        roundBackground = rounded
        updateTint()
    }

    /**
     * The child views mirror the parent's enabled state, then the tint is recomputed for it.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        imageView.isEnabled = enabled
        labelView.isEnabled = enabled
        updateTint()

    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        imageView.isSelected = selected
        labelView.isSelected = selected
        updateTint()
    }

    /**
     * Only a selected button with a round background uses black for the image, whether enabled or
     * not. Otherwise the image is white when enabled and grey when disabled. The label ignores
     * selection and is white when enabled and grey when disabled.
     */
    private fun updateTint() {
        if (isEnabled) {
            if (isSelected && roundBackground) {
                imageView.setTint(ContextCompat.getColor(context, R.color.tint_image_button_black))
            } else {
                imageView.setTint(ContextCompat.getColor(context, R.color.tint_image_button_white))
            }
            labelView.setTextColor(ContextCompat.getColor(context, R.color.tint_image_button_white))
        } else {
            if (isSelected && roundBackground) {
                imageView.setTint(ContextCompat.getColor(context, R.color.tint_image_button_black))
            } else {
                imageView.setTint(ContextCompat.getColor(context, R.color.tint_image_button_grey))
            }
            labelView.setTextColor(ContextCompat.getColor(context, R.color.tint_image_button_grey))
        }
    }
}
