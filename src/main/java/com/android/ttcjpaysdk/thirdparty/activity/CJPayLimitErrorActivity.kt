/*
 * Shows a single message screen that is built in code, with no layout resource: a text naming the
 * feature and an OK button that finishes the Activity. The companion's open puts the feature, the
 * style, the limit flag, the app id and the merchant id into the intent. onCreate reads back only
 * the feature and the limit flag.
 */
package com.android.ttcjpaysdk.thirdparty.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * The page shown when the user's account may not use a feature for now (a risk limit): names the
 * feature and closes on its button. Opened by [open].
 */
class CJPayLimitErrorActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing feature extra becomes an empty string, so the text then begins with "is".
        val feature = intent.getStringExtra(EXTRA_FEATURE).orEmpty()
        // Without this extra the page uses the "not available" wording; for example, feature "Pay"
        // gives "Pay is not available now".
        val limited = intent.getBooleanExtra(EXTRA_IS_LIMIT, false)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(this@CJPayLimitErrorActivity).apply {
                text = if (limited) "$feature is limited for this account" else "$feature is not available now"
            })
            addView(Button(this@CJPayLimitErrorActivity).apply {
                text = "OK"
                setOnClickListener { finish() }
            })
        })
    }

    companion object {
        const val EXTRA_FEATURE = "feature"
        const val EXTRA_STYLE = "style"
        const val EXTRA_IS_LIMIT = "is_limit"
        const val EXTRA_APP_ID = "app_id"
        const val EXTRA_MERCHANT_ID = "merchant_id"

        /** Opens the page for [feature] ([style] "light" for the pay flows). */
        @JvmStatic
        fun open(context: Context?, feature: String, style: String, isLimit: Boolean, appId: String?, merchantId: String?) {
            // A null context opens nothing.
            context ?: return
            val intent = Intent(context, CJPayLimitErrorActivity::class.java)
                .putExtra(EXTRA_FEATURE, feature).putExtra(EXTRA_STYLE, style).putExtra(EXTRA_IS_LIMIT, isLimit)
                .putExtra(EXTRA_APP_ID, appId).putExtra(EXTRA_MERCHANT_ID, merchantId)
            // Starting an Activity from a context that is not an Activity needs the new-task flag.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
