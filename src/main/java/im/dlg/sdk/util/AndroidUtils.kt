/*
 * Extension and top-level helpers for Android screens, resources, the soft keyboard, dialogs and
 * logging, plus a map merge and a JSON dump. The version checks compare Build.VERSION.SDK_INT and
 * choose between the theme-aware resource getters and the older ones. The keyboard helpers fetch
 * InputMethodManager from a context. showDialog works with addPositiveButton and
 * addNegativeButton, which its builder lambda calls before the dialog is created.
 */
package im.dlg.sdk.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.google.gson.GsonBuilder

/**
 * The mask keeps only the size bits of screenLayout, so both large and xlarge screens count as
 * large.
 */
fun Context.isLargeScreen() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

fun isSdkBelow(sdk: Int) = Build.VERSION.SDK_INT < sdk

fun isSdkAtLeast(sdk: Int) = Build.VERSION.SDK_INT >= sdk

fun isAtLeastMarshmallow() = isSdkAtLeast(Build.VERSION_CODES.M)

fun isPreLollipop() = isSdkBelow(Build.VERSION_CODES.LOLLIPOP)

fun <T> T.logDebug(tag: String, text: String) {
    Log.d(tag, text)
}

/**
 * The receiver's toString becomes the log tag. A Throwable without a localized message logs its
 * own toString instead.
 */
fun <T> T.logError(t: Throwable) {
    Log.e(this.toString(), t.localizedMessage ?: t.toString())
}

/**
 * NewApi is suppressed because isAtLeastMarshmallow guards the call to the theme overload.
 */
@SuppressLint("NewApi")
fun Context.getColorCompat(colorId: Int) = if(isAtLeastMarshmallow())
                                               resources.getColor(colorId, theme)
                                           else
                                               resources.getColor(colorId)
fun Context.getDimensionPixels(dimenId: Int) = resources.getDimensionPixelSize(dimenId)

/**
 * NewApi is suppressed because isPreLollipop routes older devices to the overload without a theme.
 */
@SuppressLint("NewApi")
fun Context.getDrawableCompat(drawableResId: Int): Drawable = if(isPreLollipop()) {
                                                resources.getDrawable(drawableResId)
                                            } else {
                                                resources.getDrawable(drawableResId, theme)
                                            }

fun Context.showShortToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.showLongToast(message: String) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

fun Context.inflateLayout(layoutId: Int, parent: ViewGroup, attachToRoot: Boolean): View =
        inflateView(this, layoutId, parent, attachToRoot)

// the same, as inflateLayout(context, layoutId, parent, attachToRoot)
@JvmName("inflateLayoutIn") fun inflateLayout(context: Context, layoutId: Int, parent: ViewGroup, attachToRoot: Boolean): View =
        inflateView(context, layoutId, parent, attachToRoot)

private fun inflateView(context: Context, layoutId: Int, parent: ViewGroup, attachToRoot: Boolean): View =
        LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot)

fun Activity.hideKeyboard() {
    val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    // The keyboard is hidden only when the input method is active and a view has focus, because
    // the focused view supplies the window token.
    if(imm.isActive && this.currentFocus != null) {
        imm.hideSoftInputFromWindow(this.currentFocus.windowToken, 0)
    }
}

/**
 * A null result from the predicate counts as false, so the view becomes GONE.
 */
infix fun View.setVisibleIf(predicate: () -> Boolean?) {
    visibility = if(predicate() == true) View.VISIBLE else View.GONE
}

fun setSearchVisible(view: SearchView?, predicate: () -> Boolean?) = updateFocus(view, predicate)

// Focuses the view and shows the keyboard when predicate is true, hides the keyboard otherwise.
private fun updateFocus(view: View?, predicate: () -> Boolean?) {
    // With a null view there is no InputMethodManager, so the keyboard is neither shown nor
    // hidden.
    val imm = view?.context
                  ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    if(predicate() == true) {
        // A SearchView uses requestFocusFromTouch, which also leaves touch mode; other views use
        // plain requestFocus.
        when(view) {
            is SearchView -> view.requestFocusFromTouch()
            else          -> view?.requestFocus()
        }
        imm?.showSoftInput(view, 0)
    } else {
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}

/**
 * The builder lambda runs before create, so any buttons it adds appear in the dialog. The returned
 * dialog is already showing.
 */
inline fun Context.showDialog(dialogBuilder: AlertDialog.Builder.() -> Unit): AlertDialog {
    val dialog = AlertDialog.Builder(this)
    dialog.dialogBuilder()
    val shownDialog = dialog.create()
    shownDialog.show()
    return shownDialog
}

/**
 * The handler receives only the index of the clicked button.
 */
inline fun AlertDialog.Builder.addPositiveButton(text: String = "OK",
                                                 crossinline handleClick: (i: Int) -> Unit = {}) {
    this.setPositiveButton(text, DialogInterface.OnClickListener { dialogInterface, i -> handleClick(i) })
}

inline fun AlertDialog.Builder.addNegativeButton(text: String,
                                                 crossinline handleClick: (dialog: DialogInterface, i: Int) -> Unit) {
    this.setNegativeButton(text, DialogInterface.OnClickListener { dialogInterface: DialogInterface, i: Int -> handleClick(dialogInterface, i) })
}

/**
 * Keys keep this map's order, and new keys from other follow in their own order. When a key is in
 * both maps, reduce(old, new) decides the value; by default the value from other wins. A key whose
 * value in this map is null takes other's value without calling reduce. Example: {a=1, b=2} merged
 * with {b=3, c=4} using a sum gives {a=1, b=5, c=4}.
 */
inline fun <K, V> Map<K, V>.mergeMaps(other: Map<K, V>,
                                      crossinline reduce: (V, V) -> V = { _, b -> b }
):Map<K, V> {
    val result = LinkedHashMap<K, V>(this.size + other.size)

    result.putAll(this)

    // a null result of reduce keeps the value from other
    other.forEach { (ke, v) -> val oldValue = result[ke]
                               val finalValue = when(oldValue) {
                                   null -> v
                                   else -> reduce(oldValue, v) ?: v
                               }
                               result[ke] = finalValue}

   return result
}

/**
 * Each call builds a new Gson with default settings, which leaves null fields out of the output.
 */
fun toJson(obj: Any): String {
    val gson = GsonBuilder().create()
    return gson.toJson(obj)
}
