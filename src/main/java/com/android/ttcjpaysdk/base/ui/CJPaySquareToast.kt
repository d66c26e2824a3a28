/*
 * Holds the state for a square toast (text, views, context, type) and offers a static helper that
 * picks the icon for a toast type. The three built-in types map to bundled drawables. Any other
 * type value is looked up in a settings JSON keyed by the type's decimal string, and that icon is
 * loaded asynchronously. Builder only pairs a context with an empty toast holder.
 */
package com.android.ttcjpaysdk.base.ui

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.android.ttcjpaysdk.base.R
import com.android.ttcjpaysdk.base.imageloader.ImageLoader
import com.android.ttcjpaysdk.base.settings.CJPaySettingsManager
import org.json.JSONObject

class CJPaySquareToast {
    @JvmField
    var duration: Int = 0
    @JvmField
    var toast: Toast? = null
    @JvmField
    var titleView: TextView? = null
    @JvmField
    var messageView: TextView? = null
    @JvmField
    var iconView: ImageView? = null
    @JvmField
    var rootView: View? = null
    @JvmField
    var appContext: Context? = null
    @JvmField
    var title: String = ""
    @JvmField
    var message: String = ""
    @JvmField
    var autoDismiss: Boolean? = false
    /**
     * Defaults to ERROR's value 0, so an unset type resolves to the error drawable in
     * setImageViewByToastType.
     */
    @JvmField
    var toastType: Int = SquareToastType.ERROR.value

    enum class SquareToastType(val value: Int) {
        ERROR(0),
        SUCCESS(1),
        PENDING(2)
    }

    class Builder(context: Context) {
        @JvmField
        val appContext: Context = context
        @JvmField
        var toast: CJPaySquareToast = CJPaySquareToast()
    }

    companion object {
        @JvmStatic
        fun setImageViewByToastType(type: Int, context: Context?, imageView: ImageView?) {
            // Keeps its initial value when the settings string fails to parse or lacks the key,
            // because the exception is swallowed. The loader is still called with that value.
            var iconUrl = ""
            if (imageView == null) {
                return
            }
            if (type == SquareToastType.ERROR.value) {
                // With a null context the drawable is null, which clears the image instead of
                // showing an icon.
                imageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.cjpay_ic_toast_error_icon_v2))
                return
            }
            if (type == SquareToastType.SUCCESS.value) {
                imageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.cjpay_ic_toast_success_icon_v2))
                return
            }
            if (type == SquareToastType.PENDING.value) {
                imageView.setImageDrawable(context?.resources?.getDrawable(R.drawable.cjpay_ic_toast_pending_icon_v2))
                return
            }
            // Other types take their icon URL from the settings, keyed by the type value
            try {
                val jSONObject = JSONObject(CJPaySettingsManager.getInstance().getSettingsInfo("cjpay_toast_icon_url_for_type"))
                // Example: type 3 reads the entry under key "3".
                iconUrl = jSONObject.optString(type.toString(), "")
            } catch (e: Exception) {
            }
            ImageLoader.Companion.getInstance().loadImage(iconUrl, object : ImageLoader.OnImageLoaderStatusListener {
                override fun loadSuccess(bitmap: Bitmap?) {
                    // Runs whenever loading finishes, on the captured view. A load error leaves
                    // the view's current image unchanged.
                    imageView.setImageBitmap(bitmap)
                }

                override fun loadError(bitmap: Bitmap?) {
                }
            })
        }
    }
}
