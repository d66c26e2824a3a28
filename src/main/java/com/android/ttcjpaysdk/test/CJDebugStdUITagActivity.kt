/*
 * Debug screen that shows sample tag and voucher widgets from the payment UI kit, chosen by a
 * schema string in the launching intent's extras. onCreate reads the schema's query parameters.
 * With test=true it fills four tag views and two voucher views with fixed samples, some built as
 * typed objects and some as JSON text. Otherwise it parses the params parameter as JSON and hands
 * it to one of two views, chosen by the first entry's event_type. The two voucher-tag lists and
 * the useFirstTags flag are the only state kept after onCreate returns, and onCreate shares them
 * with the click listener it puts on the first voucher view.
 */
package com.android.ttcjpaysdk.test

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.ktextension.viewVisible
import com.android.ttcjpaysdk.base.theme.CJPayThemeUtils
import com.android.ttcjpaysdk.base.ui.component.tag.CJTagView
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherItemView
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherLabel
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherTagBean
import com.android.ttcjpaysdk.base.ui.component.tag.CJVoucherView
import com.android.ttcjpaysdk.base.ui.data.FrontPayTypeData
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONObject

/**
 * All the work happens once in onCreate, and afterwards only the voucher click listener changes
 * anything. Every run rebuilds the views from the intent, and savedInstanceState is only forwarded
 * to the base class.
 */
class CJDebugStdUITagActivity : BaseActivity() {
    /**
     * Nullable because findViewById returns null when the id is absent; it is read with ?. so a
     * layout without the root id skips the background step instead of throwing.
     */
    private var rootLayout: LinearLayout? = null
    /**
     * Left empty when the intent has no schema extra; onCreate then stops after setting the
     * background and fills no sample or params view.
     */
    private var schema: String = ""
    /**
     * Holds the single alternate tag that the click listener swaps onto voucher_view_1; only the
     * test branch fills it, so it stays empty on the params path.
     */
    private val altVoucherTags = mutableListOf<CJVoucherTagBean>()
    /**
     * Five sample tags, one per show type, shown first on voucher_view_1 and put back on every
     * second click.
     */
    private val voucherTags = mutableListOf<CJVoucherTagBean>()
    /**
     * True while voucherView1 displays voucherTags. The listener reads it to choose the next list
     * and then flips it, so flag and view stay in step only while nothing else calls
     * setVoucherTags on that view.
     */
    private var useFirstTags = true

    /**
     * Does the whole setup in one pass with nothing deferred, so whichever samples apply are in
     * place before the activity first draws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Kept ahead of super.onCreate because on Android a theme generally has to be set before
        // views are inflated, and the lookups just below show that the layout already exists once
        // super.onCreate returns.
        supportMultipleTheme()

        super.onCreate(savedInstanceState)
        // This class never calls setContentView, so this lookup and every later one rely on
        // super.onCreate having inflated the layout id returned by getLayout.
        rootLayout = findViewById(R.id.root)
        // The color is resolved through CJPayThemeUtils with this activity as context rather than
        // read from resources directly.
        rootLayout?.setBackgroundColor(CJPayThemeUtils.getColor(this, R.color.cj_pay_color_gray_2))
        // extras is null when the intent carries none, and getString returns null for a missing
        // key; both fall back to the empty string. Example: an intent with no extras leaves schema
        // empty and the screen shows only the colored root.
        schema = intent.extras?.getString("schema") ?: ""
        if (schema.isNotEmpty()) {
            // getQueryParameter on the parsed Uri returns the decoded value of a key, or null when
            // the key is absent, and the elvis operators below turn that null into an empty
            // string.
            val uri = Uri.parse(schema)
            val params = uri.getQueryParameter("params") ?: ""
            // Compared as an exact string, so test=TRUE or test=1 falls through to the params
            // branch. A schema carrying both test=true and params takes the sample branch and
            // ignores params.
            val test = uri.getQueryParameter("test") ?: ""

            // "test=true" shows the built-in samples instead of the passed params
            if (test == "true") {

                // Every sample section follows the same steps: find a container, pass it to
                // viewVisible, then find the tag or voucher view inside it and fill it. Containers
                // that are never passed to viewVisible keep the state the layout gives them.
                val tagContainer1 = findViewById<LinearLayout>(R.id.tag_container_1)
                viewVisible(tagContainer1)
                // Six tags that change the TagItem options one at a time: checked, canUseVoucher,
                // tagType 2 and tagType 1, then two long runs of one letter with tagType 1, far
                // wider than the short amount labels. Every addTag call in this file passes true
                // as its second argument.
                val tagview1 = findViewById<CJTagView>(R.id.tag_view_1)
                tagview1.addTag(CJTagView.TagItem(text = "可提额1000元", checked = true), true)

                tagview1.addTag(CJTagView.TagItem(text = "最高减18.8元", canUseVoucher = true), true)

                tagview1.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 2), true)

                tagview1.addTag(CJTagView.TagItem(text = "最高减19.9元", tagType = 1), true)

                tagview1.addTag(CJTagView.TagItem(text = "hhhhhhhhhhhhhhhhhhhhhhhhhhhh", tagType = 1), true)

                tagview1.addTag(CJTagView.TagItem(text = "DDDDDDDDDDDDDDDDDDDDDDD", tagType = 1), true)

                val tagContainer2 = findViewById<LinearLayout>(R.id.tag_container_2)
                viewVisible(tagContainer2)
                // Same short texts as the first view, but the first two tags carry a prefix
                // bitmap. One sets only prefixImageResource and the other sets only
                // prefixImageResourceNight, so each field is exercised on its own.
                val tagview2 = findViewById<CJTagView>(R.id.tag_view_2)
                // BitmapFactory.decodeResource decodes the drawable on the main thread while
                // onCreate runs. It returns null when the resource cannot be decoded as a bitmap,
                // and the TagItem then receives null.
                tagview2.addTag(CJTagView.TagItem(text = "可提额1000元",
                    prefixImageResource = BitmapFactory.decodeResource(resources, R.drawable.cj_pay_icon_cost_of_cart_btn)), true)

                tagview2.addTag(CJTagView.TagItem(text = "最高减18.8元",
                    prefixImageResourceNight = BitmapFactory.decodeResource(resources, R.drawable.cj_pay_self_choice_inactive)), true)

                tagview2.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 2), true)

                tagview2.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 1), true)

                val sizedTagContainer = findViewById<LinearLayout>(R.id.tag_container_size_19)
                viewVisible(sizedTagContainer)
                // Repeats the first four tags of tag_view_1 with innerWidth set to TagSize.SIZE_19
                // on each, so the two rows differ only in that size.
                val sizedTagView = findViewById<CJTagView>(R.id.tag_view_size_19)
                sizedTagView.addTag(CJTagView.TagItem(text = "可提额1000元",
                    innerWidth = CJTagView.TagSize.SIZE_19, checked = true), true)

                sizedTagView.addTag(CJTagView.TagItem(text = "最高减18.8元",
                    innerWidth = CJTagView.TagSize.SIZE_19), true)

                sizedTagView.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 2,
                    innerWidth = CJTagView.TagSize.SIZE_19), true)

                sizedTagView.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 1,
                    innerWidth = CJTagView.TagSize.SIZE_19), true)

                val tagContainer3 = findViewById<LinearLayout>(R.id.tag_container_3)
                viewVisible(tagContainer3)
                // Combines the two previous rows: the day and night prefix bitmaps of tag_view_2
                // together with SIZE_19, giving the sized form of each image case.
                val tagview3 = findViewById<CJTagView>(R.id.tag_view_3)
                tagview3.addTag(CJTagView.TagItem(text = "可提额1000元",
                    innerWidth = CJTagView.TagSize.SIZE_19,
                    prefixImageResource = BitmapFactory.decodeResource(resources, R.drawable.cj_pay_icon_cost_of_cart_btn)), true)

                tagview3.addTag(CJTagView.TagItem(text = "最高减18.8元",
                    innerWidth = CJTagView.TagSize.SIZE_19,
                    prefixImageResourceNight = BitmapFactory.decodeResource(resources, R.drawable.cj_pay_self_choice_inactive)), true)

                tagview3.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 2,
                    innerWidth = CJTagView.TagSize.SIZE_19), true)

                tagview3.addTag(CJTagView.TagItem(text = "最高减18.8元", tagType = 1,
                    innerWidth = CJTagView.TagSize.SIZE_19), true)

                val voucherContainer1 = findViewById<LinearLayout>(R.id.voucher_container_1)
                viewVisible(voucherContainer1)
                // Typed voucher samples. Each CJVoucherTagBean below is built the same way, with
                // style_type brand and two text labels. Only voucher_show_type changes, going
                // through PLATFORM, PLATFORM_ENHANCE, CHANNEL, PURE_MSG and
                // RETAIN_VOUCHER_PLATFORM in that order.
                val voucherView1 = findViewById<CJVoucherView>(R.id.voucher_view_1)
                val data = FrontPayTypeData.VoucherMsgInfo()
                data.left_msg = "平台补贴"
                data.right_msg = "最高减18.8元"
                data.tag_show_type = CJVoucherItemView.TagShowType.PLATFORM.getTypeStr()
                // also returns the bean it configured, so each add call appends a fully built tag.
                // Every bean gets its own new label objects rather than sharing one pair.
                voucherTags.add(CJVoucherTagBean().also { item ->
                    item.style_type = "brand"
                    val label1 = CJVoucherLabel().also { value ->
                        value.text = "招商银行"
                        value.type = "text"
                    }
                    val label2 = CJVoucherLabel().also { value ->
                        value.text = "0.5元话费券"
                        value.type = "text"
                    }
                    // arrayListOf keeps the written order, so the first label always comes before
                    // the second in the list the view receives.
                    item.label = arrayListOf(label1,label2)
                    item.voucher_show_type = CJVoucherItemView.TagShowType.PLATFORM.getTypeStr()
                })

                voucherTags.add(CJVoucherTagBean().also { item ->
                    item.style_type = "brand"
                    val label1 = CJVoucherLabel().also { value ->
                        value.text = "招商银行"
                        value.type = "text"
                    }
                    val label2 = CJVoucherLabel().also { value ->
                        value.text = "0.5元话费券"
                        value.type = "text"
                    }
                    item.label = arrayListOf(label1,label2)
                    item.voucher_show_type = CJVoucherItemView.TagShowType.PLATFORM_ENHANCE.getTypeStr()
                })

                voucherTags.add(CJVoucherTagBean().also { item ->
                    item.style_type = "brand"
                    val label1 = CJVoucherLabel().also { value ->
                        value.text = "招商银行"
                        value.type = "text"
                    }
                    val label2 = CJVoucherLabel().also { value ->
                        value.text = "0.5元话费券"
                        value.type = "text"
                    }
                    item.label = arrayListOf(label1,label2)
                    item.voucher_show_type = CJVoucherItemView.TagShowType.CHANNEL.getTypeStr()
                })

                voucherTags.add(CJVoucherTagBean().also { item ->
                    item.style_type = "brand"
                    val label1 = CJVoucherLabel().also { value ->
                        value.text = "招商银行"
                        value.type = "text"
                    }
                    val label2 = CJVoucherLabel().also { value ->
                        value.text = "0.5元话费券"
                        value.type = "text"
                    }
                    item.label = arrayListOf(label1,label2)
                    item.voucher_show_type = CJVoucherItemView.TagShowType.PURE_MSG.getTypeStr()
                })

                voucherTags.add(CJVoucherTagBean().also { item ->
                    item.style_type = "brand"
                    val label1 = CJVoucherLabel().also { value ->
                        value.text = "招商银行"
                        value.type = "text"
                    }
                    val label2 = CJVoucherLabel().also { value ->
                        value.text = "0.5元话费券"
                        value.type = "text"
                    }
                    item.label = arrayListOf(label1,label2)
                    item.voucher_show_type = CJVoucherItemView.TagShowType.RETAIN_VOUCHER_PLATFORM.getTypeStr()
                })

                // The alternate list holds one PLATFORM tag with the same content as the first
                // entry of voucherTags. A click therefore shrinks the view from five tags to one,
                // and the next click brings the five back.
                altVoucherTags.add(CJVoucherTagBean().also { item ->
                    item.style_type = "brand"
                    val label1 = CJVoucherLabel().also { value ->
                        value.text = "招商银行"
                        value.type = "text"
                    }
                    val label2 = CJVoucherLabel().also { value ->
                        value.text = "0.5元话费券"
                        value.type = "text"
                    }
                    item.label = arrayListOf(label1,label2)
                    item.voucher_show_type = CJVoucherItemView.TagShowType.PLATFORM.getTypeStr()
                })

                // Starts on voucherTags to match the initial true value of useFirstTags. If this
                // first list changed, the flag's starting value would have to change with it or
                // the first click would show the same list again.
                voucherView1.setVoucherTags(voucherTags)
                // Each click switches between the two tag lists
                voucherView1.setOnClickListener {
                    // Each click is reported to ViewEventTracker before the list swap.
                    ViewEventTracker.onViewClick(it)
                    // Trace: the first click sees true, shows altVoucherTags and stores false. The
                    // second click sees false, shows voucherTags and stores true. The cycle then
                    // repeats every two clicks.
                    if (useFirstTags) {
                        voucherView1.setVoucherTags(altVoucherTags)
                        useFirstTags = false
                    } else {
                        voucherView1.setVoucherTags(voucherTags)
                        useFirstTags = true
                    }
                }

                val voucherContainer2 = findViewById<LinearLayout>(R.id.voucher_container_2)
                viewVisible(voucherContainer2)
                // The same five show types as the typed list, now passed as JSON text under the
                // tag56 key. The first entry's first label carries an inline img_base64 image, the
                // second entry's first label an icon_url, and the other three entries are text
                // only. Each entry also gives border, fill and text colors with one RGB value and
                // different leading alpha bytes, 80, 14 and FF. trimIndent removes the common
                // leading whitespace before the string is passed on.
                val voucherView2 = findViewById<CJVoucherView>(R.id.voucher_view_2)
                voucherView2.setVoucherData("""
            {
                "tag56": [
                    {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "brand",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "招商银行",
                                "type": "text",
                                "img_base64": "iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAMAAAC5zwKfAAAAY1BMVEUAAAD/zgD/uwD/uwD/vQD/uwD/uwD/uwD/vgD/wwD/uwD/ugD/ugD/ugD/uwD/uwD/uwD/uwD/ugD/vAD/ugD//wD/ugD/vgD/ugD/////7b7/wRr/+/P/8Mj/1WX/67b/y0A+MFTLAAAAGHRSTlMAB9/TTu7kbx0TkvnxxbuxnY9oRT8BlCfzloWIAAABzUlEQVRYw6zV646DIBAF4AEEFq13bY+1tu//lqubdJNOrKDy/SYnc0sgD9fatFBSZ5mWqkht6+g4kdQK4FSdCDqg76oLvrhUXb+3uEZik2zEnjhr4GVscGQiEUQmFOKnRLDyJ6A8jR20r0iRYqdU0AaXY7fcbYxP4QD1dZA3g0PM7Ut9BgeZ1RqdwmHKrew3xwm5IC7FKSkxCU5K2EI0TtKfiylxWhmzYd60kIhACnqziML+F2gQhXmX2IB7To/B4zE9wTX0p+cTHO9DkPvIp9jTogPD8jYSwXS0qHi/QzDedUUzwf/zaX75GuExvuZnEz5dxNpRL/sY4TUum1k77hrMMMMq/7uaiFTMQEXkEDMQjtq4gS1ZcMMO4Cxd4wZeqYgbWJCKG6hIxg2UpOMGasrink32W5wdowAMwzAUNQkh0CFj5tz/lB09hWJ40AsIT5b05QWHFRzRrGCLbgV7LCu4YlvBJ6YVnNX3ddLuLu+r8GDTYs/9wVYsIA+8W0DJpPLAu0lxG+VGr6MID0s8zunAySOxDu28Vujio6sZL4+63uoCzhGBhhgas2gQpFGVhmka92EgqZEphroaO2MwjtH9/+NCzh8754/9PX+88ULWhNambKEAAAAASUVORK5CYII="
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#80FE2C55",
                        "tag_fill_color": "#14FE2C55",
                        "tag_text_color": "#FFFE2C55",
                        "voucher_show_type": "platform"
                    },
                     {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "brand",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "招商银行",
                                "type": "text",
                                "icon_url": "https://img.alicdn.com/imgextra/i4/O1CN01XZe8pH1USpiUNT1QN_!!6000000002517-2-tps-114-114.png"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#80FE2C55",
                        "tag_fill_color": "#14FE2C55",
                        "tag_text_color": "#FFFE2C55",
                        "voucher_show_type": "platform_enhance"
                    },
                     {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "brand",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "招商银行",
                                "type": "text"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#80FE2C55",
                        "tag_fill_color": "#14FE2C55",
                        "tag_text_color": "#FFFE2C55",
                        "voucher_show_type": "channel"
                    },
                     {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "brand",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "招商银行",
                                "type": "text"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#80FE2C55",
                        "tag_fill_color": "#14FE2C55",
                        "tag_text_color": "#FFFE2C55",
                        "voucher_show_type": "pure_msg"
                    },
                     {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "brand",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "招商银行",
                                "type": "text"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#80FE2C55",
                        "tag_fill_color": "#14FE2C55",
                        "tag_text_color": "#FFFE2C55",
                        "voucher_show_type": "retain_voucher_platform"
                    }
                ]
            }
        """.trimIndent())

                val tagContainer4 = findViewById<LinearLayout>(R.id.tag_container_4)
                viewVisible(tagContainer4)
                // Generic tags from JSON, all with event_type and style_type set to default. The
                // five entries vary what is supplied: six-digit colors with two text labels; a
                // picture label from icon_url with a fully transparent fill; a text label plus a
                // picture label with an empty icon_url, inline img_base64 and tag_type FILL_DARK;
                // FILL_DARK with no colors; FILL_LIGHT with no colors. Whatever happens when
                // colors are missing is decided inside setTagData.
                val tagview4 = findViewById<CJTagView>(R.id.tag_view_4)
                tagview4.setTagData("""
            {
                "tag56": [
                    {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "default",
                        "style_type": "default",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#E066FF",
                        "tag_fill_color": "#AFEEEE",
                        "tag_text_color": "#1C1C1C"            
                    },
                    {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "default",
                        "style_type": "default",
                        "label": [
                           {
                                "icon_url": "https://img.alicdn.com/imgextra/i4/O1CN01XZe8pH1USpiUNT1QN_!!6000000002517-2-tps-114-114.png",
                                "type": "picture"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#80FE2C55",
                        "tag_fill_color": "#00FFFFFF",
                        "tag_text_color": "#FFFE2C55"            
                    },
                    {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "default",
                        "style_type": "default",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            },
                            {
                                "icon_url": "",
                                "img_base64": "iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAMAAAC5zwKfAAAAY1BMVEUAAAD/zgD/uwD/uwD/vQD/uwD/uwD/uwD/vgD/wwD/uwD/ugD/ugD/ugD/uwD/uwD/uwD/uwD/ugD/vAD/ugD//wD/ugD/vgD/ugD/////7b7/wRr/+/P/8Mj/1WX/67b/y0A+MFTLAAAAGHRSTlMAB9/TTu7kbx0TkvnxxbuxnY9oRT8BlCfzloWIAAABzUlEQVRYw6zV646DIBAF4AEEFq13bY+1tu//lqubdJNOrKDy/SYnc0sgD9fatFBSZ5mWqkht6+g4kdQK4FSdCDqg76oLvrhUXb+3uEZik2zEnjhr4GVscGQiEUQmFOKnRLDyJ6A8jR20r0iRYqdU0AaXY7fcbYxP4QD1dZA3g0PM7Ut9BgeZ1RqdwmHKrew3xwm5IC7FKSkxCU5K2EI0TtKfiylxWhmzYd60kIhACnqziML+F2gQhXmX2IB7To/B4zE9wTX0p+cTHO9DkPvIp9jTogPD8jYSwXS0qHi/QzDedUUzwf/zaX75GuExvuZnEz5dxNpRL/sY4TUum1k77hrMMMMq/7uaiFTMQEXkEDMQjtq4gS1ZcMMO4Cxd4wZeqYgbWJCKG6hIxg2UpOMGasrink32W5wdowAMwzAUNQkh0CFj5tz/lB09hWJ40AsIT5b05QWHFRzRrGCLbgV7LCu4YlvBJ6YVnNX3ddLuLu+r8GDTYs/9wVYsIA+8W0DJpPLAu0lxG+VGr6MID0s8zunAySOxDu28Vujio6sZL4+63uoCzhGBhhgas2gQpFGVhmka92EgqZEphroaO2MwjtH9/+NCzh8754/9PX+88ULWhNambKEAAAAASUVORK5CYII=",
                                "type": "picture"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_border_color": "#E066FF",
                        "tag_fill_color": "#AFEEEE",
                        "tag_text_color": "#1C1C1C",
                        "tag_type": "FILL_DARK"
                    },
                     {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "default",
                        "style_type": "default",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_type": "FILL_DARK"
                    },
                     {
                        "actual_show_amount": "0.5",
                        "actual_show_amount_max": "0",
                        "event_type": "default",
                        "style_type": "default",
                        "label": [
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            },
                            {
                                "btn_jump_index": "0",
                                "text": "0.5元话费券",
                                "type": "text"
                            }
                        ],
                        "need_wrap": "",
                        "voucher_msg_sub_type": "cash_voucher",
                        "voucher_msg_type": "this_pay_can_use",
                        "tag_type": "FILL_LIGHT"
                    }
                ]
            }
        """.trimIndent())
            } else {
                // Starts as an empty object so that a parse failure still leaves a usable value.
                // optJSONArray on it then returns null, and the block below shows nothing.
                var json= JSONObject()
                try {
                    // JSONObject throws on empty or malformed text. Example: a schema without
                    // params gives the empty string, the constructor throws, the trace is printed
                    // and json stays empty.
                    json = JSONObject(params)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                // optJSONArray returns null when tag56 is missing or is not an array. Those cases
                // and an empty array all skip both views.
                val arr = json.optJSONArray("tag56")
                if (arr != null && arr.length() != 0) {
                    // Only the first entry's event_type picks the target view, and later entries
                    // are passed along unchecked. optString returns an empty string when the key
                    // is missing, which matches neither branch.
                    val type = arr.getJSONObject(0).optString("event_type")
                    // Example: params of {"tag56":[{"event_type":"default"}]} goes to tag_view_5,
                    // event_type brand goes to voucher_view_3, and any other value leaves both
                    // containers untouched.
                    if (type == "default") {
                        val tagContainer5 = findViewById<LinearLayout>(R.id.tag_container_5)
                        viewVisible(tagContainer5)
                        val tagview5 = findViewById<CJTagView>(R.id.tag_view_5)
                        // The whole object is serialized again, not just the array, so the view
                        // gets the same top-level shape with the tag56 key that the fixed samples
                        // use.
                        tagview5.setTagData(json.toString())
                    } else if (type == "brand") {
                        val voucherContainer3 = findViewById<LinearLayout>(R.id.voucher_container_3)
                        viewVisible(voucherContainer3)
                        val voucherView3 = findViewById<CJVoucherView>(R.id.voucher_view_3)
                        // Same hand-off as the default branch, but to the voucher view, the same
                        // method the voucher_view_2 sample feeds.
                        voucherView3.setVoucherData(json.toString())
                    }
                }
            }
        }
    }

    /**
     * Gives the layout resource that every findViewById call above depends on. If the layout lacks
     * an id that a non-null lookup then uses, the call on the missing view throws a
     * NullPointerException.
     */
    override fun getLayout(): Int {
        return R.layout.cj_pay_activity_tag
    }

    companion object
}
