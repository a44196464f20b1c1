package im.dlg.ui.elegant.views

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.getbase.floatingactionbutton.FloatingActionButton

/**
 * Floating action menu of the main screen. The labelled button is the main one, at the bottom
 * end; the buttons and avatars added later sit above it and show only while the menu is
 * expanded. Each button shows its title in a label (setLabelsStyle) beside it.
 */
class FloatingActionMenu(context: Context) : LinearLayout(context) {

    private var labelsStyle = 0
    private val entries = LinearLayout(context)

    var mainButton: FloatingActionButton? = null
        private set

    /** Buttons in the menu, the main one included. */
    var buttonsCount = 0
        private set

    init {
        orientation = VERTICAL
        gravity = Gravity.END or Gravity.BOTTOM
        entries.orientation = VERTICAL
        entries.gravity = Gravity.END
        entries.visibility = View.GONE
        addView(entries)
    }

    fun setLabelsStyle(style: Int) {
        labelsStyle = style
    }

    fun addLabeledButton(label: String, listener: OnClickListener) {
        val button = FloatingActionButton(context)
        button.title = label
        button.setOnClickListener(listener)
        mainButton = button
        addView(row(label, button))
        buttonsCount++
    }

    fun addButton(button: FloatingActionButton, listener: OnClickListener) {
        button.size = FloatingActionButton.SIZE_MINI
        button.setOnClickListener(listener)
        entries.addView(row(button.title, button))
        buttonsCount++
    }

    /** Adds view (e.g. an avatar) at index among the entries, sized in dp and tagged with id. */
    fun addAvatar(view: View, index: Int, id: Int, widthDp: Int, heightDp: Int, listener: OnClickListener) {
        val density = resources.displayMetrics.density
        val params = LayoutParams((widthDp * density).toInt(), (heightDp * density).toInt())
        params.gravity = Gravity.END
        params.setMargins(0, (4 * density).toInt(), (8 * density).toInt(), (4 * density).toInt())
        view.tag = id
        view.setOnClickListener(listener)
        entries.addView(view, index, params)
    }

    fun expand() {
        entries.visibility = View.VISIBLE
    }

    fun collapse() {
        entries.visibility = View.GONE
    }

    private fun row(label: String?, button: View): View {
        val row = LinearLayout(context)
        row.orientation = HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL or Gravity.END
        if (!label.isNullOrEmpty()) {
            val labelView = TextView(context, null, 0, labelsStyle)
            labelView.text = label
            row.addView(labelView)
        }
        row.addView(button)
        return row
    }
}
