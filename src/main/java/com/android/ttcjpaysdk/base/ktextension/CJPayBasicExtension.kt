/*
 * Small null-tolerant helpers shared by the SDK's pages: JSON building and parsing that swallows
 * org.json exceptions, dp and px conversion, value checks, view visibility and margin setters,
 * guards that show, dismiss or run delayed work only while the owning Activity is alive, and URI
 * query helpers. Many come twice: once as an extension, and once under a @JvmName as a plain
 * function that Java can call with a possibly null first argument. The JSON setters return their
 * receiver so calls chain, and the parsers return an empty object or array instead of throwing.
 */
package com.android.ttcjpaysdk.base.ktextension

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.ttcjpaysdk.base.utils.CJPayDebouncingOnClickListener
import com.android.ttcjpaysdk.ktextension.appendQueryParameter
import org.json.JSONArray
import org.json.JSONObject

// ---------------------------------------------------------------- JSON

/** Puts [value] under [key]; a null key or a value org.json rejects (NaN) is dropped. */
fun JSONObject.safePut(key: String?, value: Any?): JSONObject {
    // org.json removes the key when the value is null, so safePut(k, null) clears k instead of
    // storing a JSON null.
    if (key != null) {
        try {
            put(key, value)
        } catch (e: Exception) {
            // NaN or infinite numbers are not valid JSON: the key is left as it was
        }
    }
    return this
}

/**
 * A null json returns null and nothing is put.
 */
@JvmName("safePutTo")
fun safePut(json: JSONObject?, key: String?, value: Any?): JSONObject? = json?.safePut(key, value)

/** Copies every key of [other] into this object, overwriting keys that are already here. */
fun JSONObject.safePutAll(other: JSONObject?): JSONObject {
    other?.keys()?.forEach { safePut(it, other.opt(it)) }
    return this
}

@JvmName("safePutAllTo")
fun safePutAll(json: JSONObject?, other: JSONObject?): JSONObject? = json?.safePutAll(other)

/** Parses [str] as a JSON object; null, blank or malformed text gives an empty object. */
fun safeCreate(str: String?): JSONObject = str.safeCreate()

@JvmName("safeCreateExt")
fun String?.safeCreate(): JSONObject {
    // Blank text skips the parser entirely; text such as "[1]" is valid JSON but not an object, so
    // it also gives an empty object.
    if (isNullOrBlank()) return JSONObject()
    return try {
        JSONObject(this)
    } catch (e: Exception) {
        JSONObject()
    }
}

/** Parses [str] as a JSON array; null, blank or malformed text gives an empty array. */
fun safeCreateJsonArray(str: String?): JSONArray {
    // Likewise "{}" parses as an object, not an array, and gives an empty array.
    if (str.isNullOrBlank()) return JSONArray()
    return try {
        JSONArray(str)
    } catch (e: Exception) {
        JSONArray()
    }
}

/** The map as a JSON object; a null key is skipped. */
fun Map<*, *>.safeToJson(): JSONObject {
    val json = JSONObject()
    // Keys become text through toString, so map keys 1 and "1" land on the same JSON key, and the
    // later one in iteration order wins.
    forEach { (k, v) -> if (k != null) json.safePut(k.toString(), v) }
    return json
}

fun Collection<*>.toJsonArray(): JSONArray {
    val array = JSONArray()
    forEach { array.put(it) }
    return array
}

/** The top-level keys and values of this object; JSON null stays JSONObject.NULL. */
fun JSONObject.toMap(): Map<String, Any> {
    val map = LinkedHashMap<String, Any>()
    keys().forEach { key -> opt(key)?.let { map[key] = it } }
    return map
}

/** The string under [key], or [default] when it is missing, null or empty. */
fun JSONObject?.safeOptNonEmptyString(key: String, default: String): String {
    // optString turns a JSON null into the text "null", which is why isNull is checked as well:
    // {"k":null} gives default, not "null".
    val value = this?.optString(key, "")
    return if (value.isNullOrEmpty() || this?.isNull(key) == true) default else value
}

// ---------------------------------------------------------------- sizes

private val density: Float get() = Resources.getSystem().displayMetrics.density

/** dp to whole pixels, rounded to the nearest pixel. */
fun dp(value: Number): Int = (value.toFloat() * density + 0.5f).toInt()

/**
 * Uses the system's density, not any context's: at density 2.75, 10 dp is 27.5 + 0.5 = 28 px.
 */
fun Int.dp(): Int = dp(this)

fun Float.dp(): Int = dp(this)

val Int.dp: Int @JvmName("dpOf") get() = dp(this)

val Float.dp: Int @JvmName("dpOf") get() = dp(this)

/** dp to pixels without rounding. */
fun Float.dpF(): Float = this * density

/**
 * At density 2.75, 10 dp is 27.5f, with no rounding.
 */
fun Int.dpF(): Float = this * density

/**
 * Uses the context's display metrics when one is given, else the system's; at density 3.0, 1.5 dp
 * gives 4.5 + 0.5 = 5 px.
 */
fun Float.dip2px(context: Context?): Int {
    val metrics = context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
    return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, metrics) + 0.5f).toInt()
}

fun Context?.dp2px(value: Float): Int = value.dip2px(this)

/** Pixels to whole dp. */
fun Int.px(): Int = (this / density + 0.5f).toInt()

/**
 * At density 2.75, 84 px is 30.55 + 0.5, which truncates to 31 dp.
 */
fun Float.px(): Int = (this / density + 0.5f).toInt()

val Int.px: Int @JvmName("pxOf") get() = px()

/**
 * 3 gives 3000; above Long.MAX_VALUE / 1000 the product wraps around.
 */
fun Long.secondsToMilliseconds(): Long = this * 1000L

// ---------------------------------------------------------------- values

/** Kotlin's missing ternary: [t] when true, [f] when false. */
fun <T> Boolean.tf(t: T, f: T): T = if (this) t else f

/**
 * Both t and f are evaluated before the call, unlike an if/else expression.
 */
@JvmName("tfOf")
fun <T> tf(condition: Boolean, t: T, f: T): T = condition.tf(t, f)

/** The receiver with the result of [predicate] on it; see [TfResult]. */
fun <T> T.tf(predicate: (T) -> Boolean): TfResult<T> = TfResult(this, predicate(this))

/**
 * r is the receiver unchanged and result the predicate's answer; the predicate ran once, when the
 * TfResult was made.
 */
class TfResult<T>(@JvmField val r: T, @JvmField val result: Boolean)

/** This string, or [other] when this one is null or empty. */
fun String?.or(other: String): String = if (isNullOrEmpty()) other else this

/**
 * The default lambda runs only when needed; "  " counts as blank and gives the default.
 */
fun String?.ifNullOrBlank(default: () -> String): String = if (isNullOrBlank()) default() else this

@JvmName("ifNullOrBlankOf")
fun ifNullOrBlank(str: String?, default: () -> String): String = str.ifNullOrBlank(default)

/**
 * Unlike ifNullOrBlank, a string of spaces is kept here.
 */
fun String?.ifNullOrEmpty(default: String): String = if (isNullOrEmpty()) default else this

fun String?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

fun CharSequence?.isEmptyText(): Boolean = TextUtils.isEmpty(this)

fun CharSequence?.isNotEmptyText(): Boolean = !TextUtils.isEmpty(this)

fun String?.isNotEmptyString(): Boolean = !isNullOrEmpty()

/** A string that holds something other than blanks and the literal "null". */
fun String?.isValid(): Boolean = !isNullOrBlank() && this != "null"

// ---------------------------------------------------------------- views

fun View?.viewVisible() {
    // A null view is ignored, so callers can pass views that may not be bound.
    this?.visibility = View.VISIBLE
}

fun View?.viewGone() {
    this?.visibility = View.GONE
}

fun View?.viewInvisible() {
    this?.visibility = View.INVISIBLE
}

/**
 * Null entries in the vararg are skipped one by one.
 */
fun viewVisible(vararg views: View?) = views.forEach { it.viewVisible() }

fun viewGone(vararg views: View?) = views.forEach { it.viewGone() }

fun viewInvisible(vararg views: View?) = views.forEach { it.viewInvisible() }

/** VISIBLE when [visible], else GONE. */
fun View?.toggleVisible(visible: Boolean) {
    if (visible) viewVisible() else viewGone()
}

/**
 * A null view and an INVISIBLE view both give false.
 */
fun View?.isVisible(): Boolean = this?.visibility == View.VISIBLE

/** Shows [text], or hides the view (GONE) when it is null or empty. */
fun TextView?.setTextAndVisible(text: CharSequence?) {
    // A null view gets neither the text nor a visibility change.
    if (this == null) return
    if (TextUtils.isEmpty(text)) {
        // The previous text stays set while the view is hidden.
        viewGone()
    } else {
        this.text = text
        viewVisible()
    }
}

@JvmName("setTextAndVisibleOf")
fun setTextAndVisible(view: TextView?, text: CharSequence?) = view.setTextAndVisible(text)

/** Same as [setTextAndVisible]. */
fun TextView?.showText(text: CharSequence?) = setTextAndVisible(text)

/** The width the view's paint gives its current text, in pixels. */
fun TextView.measureTextWidth(): Float = paint.measureText(text?.toString() ?: "")

/**
 * Null when the view has no layout params yet or they carry no margins; every margin setter then
 * returns without any change.
 */
private fun View.marginParams(): ViewGroup.MarginLayoutParams? = layoutParams as? ViewGroup.MarginLayoutParams

fun View?.setTopMargin(top: Int) {
    val lp = this?.marginParams() ?: return
    lp.topMargin = top
    // Assigning layoutParams back makes the view request a new layout; changing the fields alone
    // would not.
    layoutParams = lp
}

/**
 * Arguments left out become 0, so setMargins(top = 8) also clears the other three margins.
 */
fun View?.setMargins(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    val lp = this?.marginParams() ?: return
    lp.setMargins(left, top, right, bottom)
    layoutParams = lp
}

/** Sets the margins given; a null one keeps its current value. */
fun View?.setMarginsDefaultCur(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    val lp = this?.marginParams() ?: return
    // setMarginsDefaultCur(top = 8) on margins 4,4,4,4 gives 4,8,4,4.
    lp.setMargins(left ?: lp.leftMargin, top ?: lp.topMargin, right ?: lp.rightMargin, bottom ?: lp.bottomMargin)
    layoutParams = lp
}

/** A click listener that drops taps coming within the debounce interval of the last one. */
fun <T : View> T.setDebouncingOnClickListener(listener: (T) -> Unit) {
    setOnClickListener(object : CJPayDebouncingOnClickListener() {
        override fun doClick(v: View?) {
            // A null v falls back to the view the listener was set on.
            @Suppress("UNCHECKED_CAST")
            listener((v ?: this@setDebouncingOnClickListener) as T)
        }
    })
}

// ---------------------------------------------------------------- activities and dialogs

/** The Activity behind this context, unwrapping ContextWrappers. */
private fun Context.findActivity(): Activity? {
    var ctx: Context? = this
    // The loop ends at the first context that is not a wrapper, such as an application's base
    // context, and then gives null.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

/** False for null, or for an Activity (also behind a wrapper) that is finishing or destroyed. */
fun Context?.isAlive(): Boolean {
    if (this == null) return false
    // A context with no Activity behind it, such as the application's, counts as alive.
    val activity = findActivity() ?: return true
    return !activity.isFinishing && !activity.isDestroyed
}

val Context?.isAlive: Boolean @JvmName("isAliveProp") get() = isAlive()

/** Shows the dialog only while [activity] (or, when null, the dialog's own context) is alive. */
fun Dialog.showSafely(activity: Activity?) {
    if ((activity ?: context).isAlive() && !isShowing) {
        try {
            show()
        } catch (e: Exception) {
            // the window token went away between the check and the show
        }
    }
}

fun Dialog?.dismissSafely() {
    if (this == null || !isShowing) return
    // When the dialog's Activity is finishing or destroyed, dismiss is skipped altogether.
    if (context.isAlive()) {
        try {
            dismiss()
        } catch (e: Exception) {
            // the window was already detached
        }
    }
}

@JvmName("dismissSafelyOf")
fun dismissSafely(dialog: Dialog?) = dialog.dismissSafely()

/** Runs [action] after [delay] ms on the main thread, unless the Activity is gone by then. */
fun Activity.postDelaySafely(action: () -> Unit, delay: Long) {
    // Liveness is checked when the action runs, not when it is posted; each call makes its own
    // main-thread Handler.
    Handler(Looper.getMainLooper()).postDelayed({ if (isAlive()) action() }, delay)
}

/** Runs [action] after [delay] ms, unless the view has left its window by then. */
fun View.postDelaySafely(action: () -> Unit, delay: Long) {
    // Both checks happen at run time, so a view detached before the delay ends drops the action.
    postDelayed({ if (isAttachedToWindow && context.isAlive()) action() }, delay)
}

// ---------------------------------------------------------------- uris

fun String?.getQueryParameter(key: String): String? = try {
    // Uri.getQueryParameter throws for opaque URIs, which have no "//" after the scheme; the catch
    // turns that into null.
    if (isNullOrEmpty()) null else Uri.parse(this).getQueryParameter(key)
} catch (e: Exception) {
    null
}

/** Appends [params] to this url; pairs with a null value are skipped. */
fun String.appendQueryParams(vararg params: Pair<String, String?>): String {
    val builder = Uri.parse(this).buildUpon()
    // Uri.Builder encodes keys and values and keeps the existing query, so "/pay?a=1" with ("b" to
    // "x y") gives "/pay?a=1&b=x%20y".
    params.forEach { (k, v) -> if (v != null) builder.appendQueryParameter(k, v) }
    return builder.build().toString()
}

@JvmName("getQueryParameterOf")
fun getQueryParameter(url: String?, key: String): String? = url.getQueryParameter(key)

/** See [com.android.ttcjpaysdk.ktextension.appendQueryParameter]. */
fun String.appendQueryParameter(vararg params: Pair<String, String?>): String =
    appendQueryParameter(params.toMap())
