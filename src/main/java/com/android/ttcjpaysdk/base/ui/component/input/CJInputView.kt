/*
 * Composite form row inflated from a layout, with its child views looked up by id; callers choose
 * its mode through setters rather than attributes. The edit field's text watcher and focus
 * listener both call updateClearView, so the clear button follows text, focus and enabled state.
 * The select setters hide the edit field and clear button in favour of a text-only select view.
 * setAmountType and setAmountFlag reveal the currency flag. setItems turns the left title into a
 * popup list whose pick is kept in selectedItem, and all tip setters share one tips view.
 */
package com.android.ttcjpaysdk.base.ui.component.input

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.TextView
import com.android.ttcjpaysdk.base.R

/**
 * Standard form row. One row holds a left title (or a left list to pick from), then either an edit
 * field with a clear button, a select field, or an amount field with its currency flag; a red tip
 * line under the row shows an error. The setters used decide which of these the row shows.
 */
class CJInputView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val leftTitleView: TextView
    private val amountFlagView: TextView
    private val editText: EditText
    private val clearView: ImageView
    private val selectView: TextView
    private val tipsView: TextView
    /**
     * Null until setItems gets a non-empty list; it is then the first item, and afterwards
     * whichever item was last picked from the popup.
     */
    var selectedItem: CJInputListItem? = null
        private set

    init {
        orientation = VERTICAL
        // Inflating into this view has to come before the findViewById calls below, which look up
        // the inflated children.
        inflate(context, R.layout.cj_pay_std_input_view, this)
        leftTitleView = findViewById(R.id.cj_pay_input_left_title)
        amountFlagView = findViewById(R.id.cj_pay_input_amount_flag)
        editText = findViewById(R.id.cj_pay_input_edit)
        clearView = findViewById(R.id.cj_pay_input_clear)
        selectView = findViewById(R.id.cj_pay_input_select)
        tipsView = findViewById(R.id.cj_pay_input_tips)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateClearView()
        })
        // Focus changes matter too: leaving the field hides the clear button even while it has
        // text.
        editText.setOnFocusChangeListener { _, _ -> updateClearView() }
        // Clearing the text fires the text watcher, which then hides the clear button again.
        clearView.setOnClickListener { editText.text?.clear() }
    }

    /** The clear button shows only for an enabled, focused field that has text. */
    private fun updateClearView() {
        val show = editText.isEnabled && editText.hasFocus() && !editText.text.isNullOrEmpty()
        clearView.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * An empty string, never null, when the field has no text.
     */
    val inputText: String
        get() = editText.text?.toString().orEmpty()

    fun setLeftTitle(title: String) {
        leftTitleView.text = title
        leftTitleView.visibility = View.VISIBLE
    }

    fun setInputEditHint(hint: String) {
        editText.hint = hint
    }

    fun setInputText(text: String) {
        editText.setText(text)
    }

    /**
     * Input, select and amount tips all write to the same tips view, so the last call wins, and an
     * empty string hides it.
     */
    fun setInputTips(tips: String) = showTips(tips)

    /** A disabled field keeps its text but cannot be edited or cleared. */
    fun setInputStatus(enabled: Boolean) {
        editText.isEnabled = enabled
        leftTitleView.isEnabled = enabled
        editText.setTextColor(if (enabled) Color.BLACK else Color.GRAY)
        // Re-checked here because the clear button depends on the enabled state, which neither the
        // text watcher nor the focus listener observes.
        updateClearView()
    }

    fun setSelectHintText(hint: String) {
        // Select mode hides the edit field and clear button, and nothing in this class shows them
        // again.
        showSelect()
        selectView.hint = hint
    }

    fun setSelectText(text: String) {
        showSelect()
        selectView.text = text
    }

    fun setSelectTips(tips: String) = showTips(tips)

    fun setSelectStatus(enabled: Boolean) {
        selectView.isEnabled = enabled
        // Unlike setInputStatus, this leaves the left title and the clear button as they are.
        selectView.setTextColor(if (enabled) Color.BLACK else Color.GRAY)
    }

    /** The left title becomes a list: it shows the first item, and a tap opens all items to pick one. */
    fun setItems(context: Context, items: List<CJInputListItem>) {
        // An empty list leaves the title, its click handler and selectedItem unchanged.
        if (items.isEmpty()) return
        selectItem(items[0])
        // Labels are built once, e.g. title "Card" with subtitle "Debit" lists as "Card Debit",
        // and an empty subtitle lists only the title.
        val labels = items.map { if (it.subTitle.isEmpty()) it.title else "${it.title} ${it.subTitle}" }
        leftTitleView.setOnClickListener { anchor ->
            if (!editText.isEnabled) return@setOnClickListener
            // Each tap builds a new popup anchored to the tapped title view.
            ListPopupWindow(context).apply {
                anchorView = anchor
                setAdapter(ArrayAdapter(context, android.R.layout.simple_list_item_1, labels))
                setOnItemClickListener { _, _, position, _ ->
                    selectItem(items[position])
                    dismiss()
                }
                show()
            }
        }
    }

    private fun selectItem(item: CJInputListItem) {
        selectedItem = item
        // The title shows the item's title with a down-arrow marker; the subtitle appears only in
        // the popup list.
        setLeftTitle(item.title + " ▾")
    }

    /** Makes the row an amount field: larger digits, aligned by type, with the currency flag before them. */
    fun setAmountType(type: AmountType) {
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28f)
        // LEFT maps to START and RIGHT to END, both vertically centred.
        editText.gravity = Gravity.CENTER_VERTICAL or if (type == AmountType.LEFT) Gravity.START else Gravity.END
        amountFlagView.visibility = View.VISIBLE
    }

    fun setAmountEditHint(hint: String) {
        editText.hint = hint
    }

    fun setAmountEditText(text: String) {
        editText.setText(text)
    }

    fun setAmountTips(tips: String) = showTips(tips)

    fun setAmountFlag(flag: String) {
        amountFlagView.text = flag
        amountFlagView.visibility = View.VISIBLE
    }

    private fun showSelect() {
        editText.visibility = View.GONE
        clearView.visibility = View.GONE
        selectView.visibility = View.VISIBLE
    }

    private fun showTips(tips: String) {
        tipsView.text = tips
        // An empty string hides the tip line instead of leaving a blank row.
        tipsView.visibility = if (tips.isEmpty()) View.GONE else View.VISIBLE
    }
}
