/*
 * Inflates a three-item menu into this frame and turns each item's debounced click into an
 * ItemType sent to one optional callback. The host registers that callback with
 * setItemClickCallback, and clicks with no callback set are dropped.
 */
package com.bytedance.ttcjpaysdk.code.common.securitylock.home.menu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener

internal class SLUnLockMenuView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read through a safe call when a click happens, not captured in init, so a callback set or
     * replaced after construction still receives clicks.
     */
    private var callback: ItemClickCallback? = null
    private val manageView: View
    private val unlockPasswordView: View
    private val cancelView: View
    enum class ItemType {
        SL_MANAGER,
        SL_UNLOCK_BY_PASSWORD,
        SL_MENU_CANCEL
    }
    interface ItemClickCallback {
        fun onItemClick(itemType: ItemType)
    }

    fun setItemClickCallback(callback: ItemClickCallback) {
        this.callback = callback
    }

    init {
        // Must run before the findViewById calls, because the item views only exist once this
        // inflate attaches them as children of the frame.
        LayoutInflater.from(context).inflate(R.layout.layout_tt_cjpay_sl_unlock_menu_view, this)
        manageView = findViewById(R.id.sl_menu_manage)
        unlockPasswordView = findViewById(R.id.sl_menu_unlock_password)
        cancelView = findViewById(R.id.sl_menu_cancel)

        manageView.setDebouncingOnClickListener {
            callback?.onItemClick(ItemType.SL_MANAGER)
        }

        unlockPasswordView.setDebouncingOnClickListener {
            callback?.onItemClick(ItemType.SL_UNLOCK_BY_PASSWORD)
        }

        cancelView.setDebouncingOnClickListener {
            callback?.onItemClick(ItemType.SL_MENU_CANCEL)
        }
    }
}
