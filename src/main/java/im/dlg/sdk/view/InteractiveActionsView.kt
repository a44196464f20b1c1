/*
 * Renders the interactive actions carried by a message's mentions as buttons and dropdowns inside
 * a wrapping flexbox, and forwards each user choice to the messenger. bindActions rebuilds the
 * whole child tree on every call and stores the message. addButton and addDropdown attach widgets
 * to the flexbox it just created, and their listeners call sendAction, which sends the action id
 * and chosen value for that message and logs failures. bindActions must run before any widget is
 * added, since the flexbox and the message are lateinit.
 */
package im.dlg.sdk.view

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.widget.spinner.DropdownSpinner
import im.dlg.core.api.Action
import im.dlg.core.api.ActionStyle
import im.dlg.core.api.ButtonWidget
import im.dlg.core.api.DropdownWidget
import im.dlg.core.api.Mention
import im.dlg.core.entity.Message
import im.dlg.runtime.Logger2
import im.dlg.runtime.actors.messages.ActorResponse
import im.dlg.runtime.function.Consumer
import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.util.DisplayUtils

class InteractiveActionsView : FrameLayout {

    private lateinit var flexboxLayout: FlexboxLayout

    private var actions: List<Action> = ArrayList()

    /**
     * Set by bindActions. Click and selection listeners read this property when they fire, so they
     * act on the most recently bound message rather than one captured when the widget was built.
     */
    lateinit var message: Message


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
    }

    /**
     * A null mentions list clears the view without touching message or creating a flexbox.
     * Otherwise any previous widgets are discarded and a fresh flexbox is filled in mention order,
     * then in action order within each mention.
     */
    fun bindActions(message: Message, mentions: List<Mention>?) {
        if (mentions == null) {
            actions = ArrayList()
            removeAllViews()
            return
        }
        this.message = message

        // Removing the old children first keeps a rebind from stacking a second flexbox on top of
        // the previous one.
        removeAllViews()

        flexboxLayout = FlexboxLayout(context)
        flexboxLayout.flexDirection = FlexDirection.ROW
        flexboxLayout.flexWrap = FlexWrap.WRAP
        flexboxLayout.alignItems = AlignItems.STRETCH
        flexboxLayout.setDividerDrawable(flexboxLayout.resources.getDrawable(R.drawable.divider_transparent)) //divider_transparent
        // A transparent divider is placed before the first row and between rows, and another
        // between items in a row, which spaces the widgets apart.
        flexboxLayout.setShowDividerHorizontal(FlexboxLayout.SHOW_DIVIDER_BEGINNING or FlexboxLayout.SHOW_DIVIDER_MIDDLE)
        flexboxLayout.setShowDividerVertical(FlexboxLayout.SHOW_DIVIDER_MIDDLE)

        for (mention in mentions) {
            actions = mention.actions

            for (action in actions) {
                val widget = action.widget
                // Widgets of any other type produce no view.
                when (widget) {
                    is ButtonWidget -> addButton(action, widget)
                    is DropdownWidget -> addDropdown(action, widget)
                }
                actions = ArrayList()
            }
        }

        // The flexbox spans the full width and is as tall as the rows it needs.
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(flexboxLayout, params)
    }

    private fun addButton(action: Action, widget: ButtonWidget) {
        val button = View.inflate(context, R.layout.button_action, null) as Button
        button.text = widget.label
        if (action.style == ActionStyle.DANGER) {
            button.background = ContextCompat.getDrawable(context, R.drawable.button_transparent_solid_onpress_red)
            button.setTextColor(resources.getColor(R.color.button_text_color_red)) //button_text_color_red
        } else {
            button.background = ContextCompat.getDrawable(context, R.drawable.button_transparent_solid_onpress)
            button.setTextColor(resources.getColor(R.color.button_text_color)) //button_text_color
        }
        // The button is disabled as soon as it is tapped, so repeated taps cannot send the action
        // again while a request or dialog is pending.
        button.setOnClickListener {
            button.isEnabled = false
            val confirmMessage = action.confirm
            if (confirmMessage != null) {
                // Missing confirm or cancel texts fall back to the platform's yes and no strings.
                val title = confirmMessage.confirmText ?: resources.getString(android.R.string.yes)
                val cancel = confirmMessage.cancelText ?: resources.getString(android.R.string.no)

                // Back and outside touches cannot cancel the dialog, so it closes only through its
                // two buttons. Cancel re-enables the button at once, and confirm re-enables it in
                // the promise's then callback.
                AlertDialog.Builder(context)
                        .setMessage(confirmMessage.text)
                        .setPositiveButton(title) { di, _ ->
                            sendAction(message, action.id, widget.value).then {
                                button.isEnabled = true
                            }
                        }
                        .setNegativeButton(cancel) { _, _ -> button.isEnabled = true }
                        .setCancelable(false)
                        .show()
                        .setCanceledOnTouchOutside(false)
            } else {
                sendAction(message, action.id, widget.value).then {
                    button.isEnabled = true
                }
            }
        }

        val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // A grow factor of 1 lets buttons on the same row split the leftover width evenly.
        params.flexGrow = 1f
        flexboxLayout.addView(button, params)
    }

    fun addDropdown(action: Action, widget: DropdownWidget) {
        val strings = ArrayList<String>()
        for (option in widget.options) {
            strings.add(option.label)
        }

        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.setMargins(0, DisplayUtils.dpToPx(8f), 0, DisplayUtils.dpToPx(8f))

        val label = TextView(context)
        label.text = widget.label
        flexboxLayout.addView(label, params)

        val spinner = DropdownSpinner(context)
        spinner.setItems(strings)
        spinner.setTextColor(spinner.resources.getColor(R.color.text_primary))
        spinner.setPadding(0, 8, 0, 0)
        spinner.setOnItemSelectedListener(object : DropdownSpinner.OnItemSelectedListener<Any> {
            override fun onItemSelected(view: DropdownSpinner?, position: Int, id: Long, item: Any?) {
                // The labels were added to the spinner in the same order as widget.options, so the
                // selected position indexes straight back to its option and value.
                val option = widget.options.get(position)
                sendAction(message, action.id, option.value)
            }
        })

        val params2 = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.button_interactive_height))
        params2.setMargins(DisplayUtils.dpToPx(4f), DisplayUtils.dpToPx(8f), 0, DisplayUtils.dpToPx(8f))

        flexboxLayout.addView(spinner, params2)
    }

    /**
     * Logs the action value it was built with, together with a fixed failure text.
     */
    private class FailureLogger(private val value: String) : Consumer<Exception> {

        override fun accept(e: Exception) {
            Logger2.error("Interactive media of $value", "failed")
        }
    }

    /**
     * Returns the messenger's promise with a failure logger already attached, so callers can chain
     * then for success handling.
     */
    fun sendAction(message: Message, id: String, value: String): ValueSource<ActorResponse> {
        return DialogSDK.get().messenger.sendInteractiveAction(message.reference, id, value).failure(FailureLogger(value))
    }
}
