/*
 * Shows a fixed-height half-page dialog that lists the deduction assets of uiBean.asset_infos and
 * lets the user pick one. bindViews finds the title bar, subtitle, list container and root, and
 * initViews fills them and builds one row per asset. onCreate then reports a show event. Picking
 * an enabled existing asset checks only its box, passes the asset to listener and dismisses the
 * panel, while a new-card row only passes its asset to listener. Every analytics event goes
 * through uploadEvent, which receives the event name and a block that adds its parameters to a
 * JSONObject.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign.signstd

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.ttcjpaysdk.base.json.CJPayJsonParser
import com.android.ttcjpaysdk.base.ktextension.dismissSafely
import com.android.ttcjpaysdk.base.ktextension.dp
import com.android.ttcjpaysdk.base.ktextension.safePut
import com.android.ttcjpaysdk.base.ktextension.setDebouncingOnClickListener
import com.android.ttcjpaysdk.base.ktextension.setTextAndVisible
import com.android.ttcjpaysdk.base.ui.widget.LabelTextLayout
import com.android.ttcjpaysdk.base.utils.CJPayBasicUtils
import com.android.ttcjpaysdk.base.utils.CJPayFakeBoldUtils
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.AssetInfo
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJSignDeductUIBean
import com.android.ttcjpaysdk.thirdparty.base.CJPayHalfPageBaseDialog
import com.android.ttcjpaysdk.thirdparty.utils.CJPayImageLoadUtils
import com.ss.android.ugc.aweme.cjplugin.R
import org.json.JSONArray
import org.json.JSONObject

class CJSignStdDeductOrderPanel(activity: Activity, var uiBean: CJSignDeductUIBean,
                                var listener: (AssetInfo) -> Unit, var uploadEvent: (String, (JSONObject) -> Unit) -> Unit): CJPayHalfPageBaseDialog(activity, R.style.kq) {

    /**
     * Holds the check boxes of enabled existing-asset rows, with null where a row layout has none.
     * Each row click walks this list so that only one box stays checked.
     */
    private val checkViewList: ArrayList<CheckBox?> = ArrayList()
    var llContainer: LinearLayout? = null

    override fun bindViews() {
        this.rlTitleBar = this.findViewById(R.id.awu)
        this.tvOrderSettings = this.findViewById(R.id.arx)
        this.llContainer = this.findViewById(R.id.ajm)
        this.dialogRootView = this.findViewById(R.id.akt)
    }

    override fun initActions() {
        rlTitleBar?.addViewClickListener(object: LabelTextLayout.OnCustomClickListener {
            override fun onClickListener(view: View?) {
                // Only the close view reacts. Closing reports "close" with no item, so uploadClick
                // falls back to the pre-chosen asset.
                if(view?.id == R.id.avn) {
                    dismissSafely(this@CJSignStdDeductOrderPanel)
                    uploadClick("关闭", "close", null)
                }
            }
        })
    }

    private fun uploadPageImp() {
        // Every asset goes into the show event as JSON. chooseItem ends as the last asset flagged
        // chosen, and when none is flagged, choose_method is sent as an empty string.
        var array = JSONArray()
        var chooseItem: AssetInfo? = null
        for(item in uiBean.asset_infos) {
            array.put(CJPayJsonParser.toJsonObject(item))
            if(item.asset_show_info.chosen) {
                chooseItem = item
            }
        }

        uploadEvent.invoke("wallet_orderqueue_setup_method_show"){
            it.safePut("byte_sub_pay_list", array)
            val targetItem: AssetInfo? = chooseItem
            it.safePut("choose_method", targetItem?.asset_meta_info?.asset_type ?: "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.a9h
    }

    override fun initViews() {
        var viewToSet = rlTitleBar
        if(viewToSet != null) {
            viewToSet.setLayoutBackground(R.drawable.bx)
            viewToSet.setRightImageVisible(false)
            viewToSet.setLeftImageView(R.drawable.bdz)
            viewToSet.settitleText(uiBean.deduct_method_title)
            // Resets the font to the plain typeface so that the bold look comes only from
            // fakeBold.
            viewToSet.gettitleText().typeface = Typeface.DEFAULT
            CJPayFakeBoldUtils.fakeBold(viewToSet.gettitleText())
        }

        val orderSetViewToSet = tvOrderSettings
        if(orderSetViewToSet != null) {
            orderSetViewToSet.setTextAndVisible(uiBean.deduct_method_sub_desc)
        }

        setListView()
    }

    override fun getHeight(): Int {
        // Fixed panel height of 470 dp, converted to pixels by dp().
        return dp(470f)
    }

    private fun setListView() {
        var inflater = LayoutInflater.from(context)
        var uiBean: CJSignDeductUIBean = uiBean

        // Clears the old rows so that rebuilding the list does not duplicate them.
        llContainer?.removeAllViews()

        for(item in uiBean.asset_infos) {
            var itemView: View? = null

            // Enabled new-card rows only report a click. Enabled existing assets get a check box
            // tagged with the asset and preset from its chosen flag. Disabled rows use their own
            // layout, show not_support_msg and get no click listener.
            if(item.isEnable()) {
                if(item.isNewCard()) {
                    itemView = inflater.inflate(R.layout.a9i, llContainer, false)!!
                    setPayTypeItem(itemView, item)

                    setAddBankCardItemViewListener(itemView, item)
                } else {
                    itemView = inflater.inflate(R.layout.a9j, llContainer, false)!!
                    setPayTypeItem(itemView, item)

                    var checkView: CheckBox? = itemView.findViewById<View?>(R.id.b9) as? CheckBox
                    if(checkView != null) {
                        checkView.setChecked(item.asset_show_info.chosen)
                        // The tag lets the click handler match a box back to its asset.
                        checkView.setTag(item)
                    }
                    checkViewList.add(checkView)

                    setItemViewListener(itemView, item)
                }

                llContainer?.addView(itemView)
            } else {
                itemView = inflater.inflate(1174864258, llContainer, false)!!
                setPayTypeItem(itemView, item)

                var subtitle: TextView? = itemView.findViewById<View?>(R.id.are) as? TextView
                if(subtitle != null) {
                    subtitle.text = item.asset_show_info.not_support_msg
                }

                llContainer?.addView(itemView)
            }
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sends the show event once the dialog is created, after the base class setup.
        uploadPageImp()
    }

    private fun setAddBankCardItemViewListener(itemView: View, item: AssetInfo) {
        var viewToSet = itemView

        // Debounced click. The panel is not dismissed here; the asset goes to listener and the
        // addcard click is reported.
        viewToSet.setDebouncingOnClickListener {
            listener.invoke(item)
            uploadClick("绑卡", "addcard", item)
        }
    }

    private fun setItemViewListener(itemView: View, item: AssetInfo) {
        var viewToSet = itemView

        viewToSet.setDebouncingOnClickListener {
            // Only the box of the clicked asset stays checked.
            for(checkView in checkViewList) {
                if(checkView != null){
                    var asset = checkView.getTag()
                    var info: AssetInfo? = null
                    if(asset is AssetInfo) {
                        info = asset as? AssetInfo
                    }
                    // A box whose tag is not an AssetInfo ends up unchecked.
                    checkView.setChecked(info != null && info.isSameItem(item))
                }
            }

            // listener runs before dismissal and before the click event. The button name is the
            // row's title text, or the string "null" when the row has no title view.
            listener(item)
            dismissSafely(this)
            uploadClick((itemView.findViewById<View?>(R.id.arf) as? TextView)?.text.toString(), "choose_method", item)
        }
    }

    private fun foldBankInfoIfNeeded(textViewToSet: TextView?, string: String?) {
        // Example: at a screen width of 1080 px, where dp(88f) is 264 px, titles are capped at 816
        // px and cut in the middle on one line, so both ends of a card name stay visible.
        var containerWidth = CJPayBasicUtils.getAbsolutePhysicalWidthOfScreen(context) - dp(88f)
        // Empty text or a missing view leaves the view as setPayTypeItem set it.
        if(!TextUtils.isEmpty(string) && textViewToSet != null){
            textViewToSet.ellipsize = TextUtils.TruncateAt.MIDDLE
            textViewToSet.maxWidth = containerWidth
            textViewToSet.setSingleLine()
            textViewToSet.text = string
        }
    }

    private fun setPayTypeItem(itemView: View, item: AssetInfo) {
        var icon: ImageView? = itemView.findViewById<View?>(R.id.j5o) as? ImageView
        var title: TextView? = itemView.findViewById<View?>(R.id.arf) as? TextView
        CJPayFakeBoldUtils.fakeBold(title)
        CJPayImageLoadUtils.loadImage(icon, item.asset_show_info.icon_url)

        // The title text is set plainly first, then foldBankInfoIfNeeded sets it again with
        // single-line middle truncation.
        title?.text = item.asset_show_info.title
        foldBankInfoIfNeeded(title, item.asset_show_info.title)
    }

    private var rlTitleBar: LabelTextLayout? = null
    private var tvOrderSettings: TextView? = null

    var dialogRootView: LinearLayout? = null

    /**
     * Null until bindViews has found the root layout.
     */
    override fun getRootView(): View? {
        return dialogRootView
    }

    // Without a given item, the last pre-chosen asset is reported.
    fun uploadClick(buttonName: String?, clickMethod: String?, selectedItem: AssetInfo?) {
        var chooseItem = selectedItem
        if(chooseItem == null) {
            for(item in uiBean.asset_infos) {
                if(item.asset_show_info.chosen) {
                    chooseItem = item
                }
            }
        }
        // choose_method is the asset_type of the chosen item, or an empty string when no item or
        // type is found.
        uploadEvent.invoke("wallet_orderqueue_setup_method_click"){
            it.safePut("button_name", buttonName)
            it.safePut("click", clickMethod)
            val targetItem: AssetInfo? = chooseItem
            it.safePut("choose_method", targetItem?.asset_meta_info?.asset_type ?: "")
        }
    }
}
