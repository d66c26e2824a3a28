/*
 * Builds a bottom sheet in code, with no layout file. A dimmed full-screen column holds a white
 * panel with the account title, the account line, an optional description and the two buttons. Its
 * inputs travel in the arguments bundle that newInstance fills. The confirm and cancel callbacks
 * are plain fields the caller sets afterwards and are not kept in the arguments.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import org.json.JSONObject
import java.io.Serializable

/**
 * The double-verify sheet shown after the server asked to check a payment again: it names the
 * commonly used account the method pays from and asks the user to confirm it. Confirm and cancel
 * both close the sheet before telling the page.
 */
class CJUnifyPayDoubleVerifyFragment : Fragment() {

    /** The commonly used account of a pay method (its asset's regular_account_info). */
    class CommonlyUsedAccountInfo(val title: String, val accountName: String, val accountNo: String) : Serializable {
        companion object {
            /** null when [json] is empty or names no account. */
            @JvmStatic
            fun parse(json: String?): CommonlyUsedAccountInfo? {
                if (json.isNullOrEmpty()) return null
                // Malformed JSON gives null, just like empty input, instead of throwing.
                val obj = runCatching { JSONObject(json) }.getOrNull() ?: return null
                val name = obj.optString("account_name")
                val no = obj.optString("account_no")
                // Either account_name or account_no is enough, and a missing title becomes an
                // empty string. Example: {"account_no":"1234"} gives an info with an empty title
                // and name.
                if (name.isEmpty() && no.isEmpty()) return null
                return CommonlyUsedAccountInfo(obj.optString("title"), name, no)
            }
        }
    }

    var onConfirm: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        // A missing argument leaves info null, and the texts below then show empty.
        val info = arguments?.getSerializable(KEY_ACCOUNT) as? CommonlyUsedAccountInfo
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.BOTTOM
            setBackgroundColor(Color.parseColor("#80000000"))
            // The clickable dim layer consumes taps so they do not reach views beneath the sheet.
            isClickable = true
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(Color.WHITE)
                // Padding is in raw pixels, not dp.
                setPadding(48, 48, 48, 48)
                addView(TextView(context).apply {
                    text = info?.title.orEmpty()
                    textSize = 17f
                    setTextColor(Color.parseColor("#FF161823"))
                })
                addView(TextView(context).apply {
                    // Joins the non-empty parts with one space. Example: an empty name and the
                    // number 1234 give just "1234".
                    text = listOfNotNull(info?.accountName, info?.accountNo).filter { it.isNotEmpty() }.joinToString(" ")
                    textSize = 15f
                })
                // The description line is added only when the argument is non-empty.
                arguments?.getString(KEY_DESC)?.takeIf { it.isNotEmpty() }?.let { desc ->
                    addView(TextView(context).apply { text = desc })
                }
                addView(Button(context).apply {
                    text = "确认"
                    setOnClickListener { confirm() }
                })
                addView(Button(context).apply {
                    text = "取消"
                    setOnClickListener { cancel() }
                })
            })
        }
    }

    fun confirm() {
        close()
        onConfirm?.invoke()
    }

    fun cancel() {
        close()
        onCancel?.invoke()
    }

    private fun close() {
        // commitAllowingStateLoss lets the sheet close even after the activity has saved its
        // state.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        private const val KEY_ACCOUNT = "account_info"
        private const val KEY_DESC = "desc"

        @JvmStatic
        fun newInstance(info: CommonlyUsedAccountInfo, desc: String?) = CJUnifyPayDoubleVerifyFragment().apply {
            arguments = Bundle().apply {
                putSerializable(KEY_ACCOUNT, info)
                putString(KEY_DESC, desc)
            }
        }
    }
}
