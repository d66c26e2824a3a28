/*
 * Shows a set of CJPayStdUIDialog configurations inside a debug activity, one configuration per
 * button in the layout. onCreate first reads an optional "schema" string from the launch intent.
 * If it is present, onCreate tries to parse the "params" query parameter of that URI as JSON and
 * absorbs any parse failure. It then attaches a click listener to each button id. Every listener
 * reports the tap to ViewEventTracker, creates a fresh CJPayStdUIDialog.Builder, sets a title plus
 * one mix of subtitle, content, icon, link title, input, agreement, operations or pay buttons and
 * delay, then builds and shows the dialog. Every dialog callback only raises a short toast, so no
 * state flows back into the activity.
 */
package com.android.ttcjpaysdk.test

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.android.ttcjpaysdk.base.framework.BaseActivity
import com.android.ttcjpaysdk.base.ui.component.dialog.CJPayStdUIDialog
import com.ss.android.ugc.route_monitor.impl.ViewEventTracker
import org.json.JSONObject

/**
 * The activity extends BaseActivity and supplies its layout through getLayout. Inside the
 * anonymous listener objects a bare this names the listener, so the toasts pass the activity as
 * Context through the labelled this@CJDebugStdUIDialogActivity. The same label is used when
 * creating each Builder.
 */
class CJDebugStdUIDialogActivity : BaseActivity() {

    companion object

    /**
     * Holds the raw schema extra. It starts empty and stays empty when the intent has no extras or
     * no "schema" key, because of the elvis fallback in onCreate. It keeps its last value for the
     * life of the activity instance.
     */
    var schema = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // supportMultipleTheme is called before super.onCreate, so whatever it configures is
        // already in place when the base class's own onCreate runs. Keep this order when moving
        // the call.
        supportMultipleTheme()
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.cj_pay_test_tool_bar)

        // intent.extras is null when the activity was started without any extras. The safe call on
        // the next line turns that case into a null string, and so does a missing "schema" key;
        // the elvis operator then maps both to "".
        val bundle = intent.extras
        schema = bundle?.getString("schema") ?: ""

        // The empty check skips URI handling entirely, so a launch without a schema never reaches
        // Uri.parse or JSONObject.
        if (schema.isNotEmpty()) {
            // getQueryParameter returns the decoded value of the "params" key from the query part
            // of the schema URI. For example, a query of "?params=%7B%7D" yields "{}". A URI
            // without that key yields null, which the elvis operator turns into "".
            val params = Uri.parse(schema).getQueryParameter("params") ?: ""
            val paramsJson = JSONObject()
            // JSONObject(params) throws JSONException for text that is not a JSON object,
            // including the empty string produced when "params" is missing. The catch below
            // absorbs it, so onCreate always continues to the button wiring.
            try {
                JSONObject(params)
            } catch (e: Exception) {
                // Printing the stack trace is the only reaction to malformed params. The activity
                // still opens and every button below is still wired.
                e.printStackTrace()
            }
        }

        // Every listener below has the same shape: track the tap, make a new Builder, configure
        // it, build, show. Because each tap creates a new Builder, tapping again shows a new
        // dialog instead of reusing an earlier one. This first case sets only a title and a
        // primary operation label.
        findViewById<View>(R.id.btn_show_7).setOnClickListener {
            // onViewClick receives the tapped view before any dialog work starts, so the tracker
            // records the tap even if building or showing the dialog later throws.
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            // Every button uses this same title string, so the visual differences between the
            // dialogs come only from the other builder calls.
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            // The second argument is null, so no secondary label is supplied here. The listener
            // object still implements onSecondaryClick. btn_show_6 makes the same calls with a
            // secondary label, which makes the two buttons a direct comparison.
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    // Both callbacks toast a fixed English text that differs per action, so the
                    // screen shows which action the dialog reported.
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            // build runs only after every setter, so all options set above belong to the dialog
            // instance that show then displays.
            val dialog = builder.build()
            dialog.show()
        }

        // Matches btn_show_7 except that a secondary label is passed, giving the two-operation
        // layout with only a title above it.
        findViewById<View>(R.id.btn_show_6).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Adds setSubtitle to the single-operation title case. btn_show_B below repeats these
        // calls with a secondary label added.
        findViewById<View>(R.id.btn_show_A).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Title, subtitle and two operation labels. This is the two-label counterpart of
        // btn_show_A.
        findViewById<View>(R.id.btn_show_B).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Adds a link title between the subtitle and one operation. setLinkTitle takes its own
        // DialogLinkTitleListener, separate from the operation listener, so a tap on the link text
        // and a tap on an operation raise different toasts.
        findViewById<View>(R.id.btn_show_8).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            // The link title's listener has a single callback, onLinkTitleClick, whose toast text
            // "link title click" tells it apart from the operation toasts.
            builder.setLinkTitle(
                "功能入口样式",
                object : CJPayStdUIDialog.DialogLinkTitleListener {
                    override fun onLinkTitleClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "link title click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            )
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Matches btn_show_8 with a secondary label added, so link title, subtitle and both
        // operations appear together.
        findViewById<View>(R.id.btn_show_C).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setLinkTitle(
                "功能入口样式",
                object : CJPayStdUIDialog.DialogLinkTitleListener {
                    override fun onLinkTitleClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "link title click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            )
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Sets a long body through setContent instead of a subtitle and adds two operations.
        // btn_show_E is the short, single-operation counterpart.
        findViewById<View>(R.id.btn_show_D).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            // The body is 15 copies of one sample sentence joined by 14 "\n" separators, with the
            // last copy cut short. It therefore has at least 15 lines before any wrapping. The
            // sentence itself states a 14-line display limit with scrolling, and this sample goes
            // past that limit.
            builder.setContent("超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，")
            // Both operation labels are given here, so the long body is shown above a two-label
            // operation row.
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Short counterpart of btn_show_D: the same title, a two-segment body and a single
        // operation label.
        findViewById<View>(R.id.btn_show_E).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            // A single "\n" splits this body into 2 segments, so it has at least 2 lines before
            // wrapping.
            builder.setContent("超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，长文本内容可以上下滑动查看更多。\n" +
                    "超过 4 行的文本可以尝试左对齐，正文内容最高可显示 14 行文本，")
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Adds an icon above the title and subtitle with one operation label. btn_show_4 is the
        // same with a secondary label.
        findViewById<View>(R.id.btn_show_5).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            // The drawable is loaded from this module's resources on each tap and passed to the
            // builder as a Drawable object, not as a resource id.
            builder.setIcon(resources.getDrawable(R.drawable.cj_pay_img_no_network_without_loading))
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Icon, title, subtitle and both operation labels. This is the two-label counterpart of
        // btn_show_5.
        findViewById<View>(R.id.btn_show_4).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setIcon(resources.getDrawable(R.drawable.cj_pay_img_no_network_without_loading))
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Adds an input field between the subtitle and one operation label.
        findViewById<View>(R.id.btn_show_1).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            // setInput receives true, a preset text string, an empty third string and a listener.
            // btn_show_3 repeats the call with a non-empty third string, so the pair shows the
            // input with and without that extra text.
            builder.setInput(
                true,
                "Douyin Delight Design",
                "",
                object : CJPayStdUIDialog.DialogInputListener {
                    // onInputChanged toasts whatever CharSequence the dialog reports, so each
                    // reported change shows the current text on screen.
                    override fun onInputChanged(content: CharSequence?) {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            content,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            )

            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Input field with a non-empty third string and two operation labels.
        findViewById<View>(R.id.btn_show_3).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            // Only the third argument differs from btn_show_1's setInput call; the flag and the
            // preset text are the same.
            builder.setInput(
                true,
                "Douyin Delight Design",
                "输入框错误提示样式",
                object : CJPayStdUIDialog.DialogInputListener {
                    override fun onInputChanged(content: CharSequence?) {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            content,
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            )
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Adds an agreement row below the subtitle with one operation label. btn_show_0 is the
        // same with a secondary label.
        findViewById<View>(R.id.btn_show_2).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            // setAgreement takes a leading text, a link text and a DialogAgreementListener. That
            // listener has two callbacks: one for taps on the link text and one for checkbox
            // changes.
            builder.setAgreement(
                "已阅读并同意",
                "用户协议",
                object : CJPayStdUIDialog.DialogAgreementListener {
                    override fun onLinkTextClick() {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "link text click", Toast.LENGTH_SHORT).show()
                    }

                    // The toast embeds isSelect, so each checkbox change shows either "check box
                    // click: true" or "check box click: false".
                    override fun onCheckBoxChanged(isSelect: Boolean) {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "check box click: $isSelect", Toast.LENGTH_SHORT).show()
                    }

                }
            )
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Agreement row with both operation labels. It reuses the same agreement texts and
        // listener behaviour as btn_show_2.
        findViewById<View>(R.id.btn_show_0).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setAgreement(
                "已阅读并同意",
                "用户协议",
                object : CJPayStdUIDialog.DialogAgreementListener {
                    override fun onLinkTextClick() {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "link text click", Toast.LENGTH_SHORT).show()
                    }

                    override fun onCheckBoxChanged(isSelect: Boolean) {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "check box click: $isSelect", Toast.LENGTH_SHORT).show()
                    }

                }
            )
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Title, subtitle and one operation label, with an operation delay added.
        findViewById<View>(R.id.btn_show_10).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setOperations(
                "主操作",
                null,
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
            // setOpDelay is called after setOperations and before build, and the value 5 is passed
            // through unchanged. How that value is applied to the operations is decided inside
            // CJPayStdUIDialog.
            builder.setOpDelay(5)

            val dialog = builder.build()
            dialog.show()
        }

        // Same as btn_show_10 but with a secondary label, so both labels are combined with the
        // delay value 5.
        findViewById<View>(R.id.btn_show_11).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setOperations(
                "主操作",
                "辅助操作",
                object : CJPayStdUIDialog.DialogOpListener {
                    override fun onPrimaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "primary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }

                    override fun onSecondaryClick() {
                        Toast.makeText(
                            this@CJDebugStdUIDialogActivity,
                            "secondary op click",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            )
            // The same delay value of 5 is used as in btn_show_10, so the label count is the only
            // difference between the two cases.
            builder.setOpDelay(5)

            val dialog = builder.build()
            dialog.show()
        }

        // Uses setButtons with a DialogBtnListener instead of setOperations. Only the first label
        // is given and the second is null.
        findViewById<View>(R.id.btn_show_12).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setButtons(
                "继续支付",
                null,
                object : CJPayStdUIDialog.DialogBtnListener {
                    // onContinuePay and onGiveUp toast the same Chinese texts used as the
                    // setButtons labels, so each toast matches the label of the button the dialog
                    // reported.
                    override fun onContinuePay() {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "继续支付", Toast.LENGTH_SHORT).show()
                    }

                    override fun onGiveUp() {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "放弃", Toast.LENGTH_SHORT).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }

        // Same as btn_show_12 with both setButtons labels present.
        findViewById<View>(R.id.btn_show_97).setOnClickListener {
            ViewEventTracker.onViewClick(it)
            val builder =
                CJPayStdUIDialog.Builder(this@CJDebugStdUIDialogActivity)
            builder.setTitle("标题最多两行标题最多两行标题最多两行")
            builder.setSubtitle("说明当前状态、提示用户解决方案最好不要超过两行")
            builder.setButtons(
                "继续支付",
                "放弃",
                object : CJPayStdUIDialog.DialogBtnListener {
                    override fun onContinuePay() {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "继续支付", Toast.LENGTH_SHORT).show()
                    }

                    override fun onGiveUp() {
                        Toast.makeText(this@CJDebugStdUIDialogActivity, "放弃", Toast.LENGTH_SHORT).show()
                    }
                }
            )

            val dialog = builder.build()
            dialog.show()
        }
    }

    /**
     * onResume does nothing beyond calling the superclass.
     */
    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns the layout resource id to BaseActivity. This is the only place in this class where a
     * layout resource is named, and no setContentView call appears here.
     */
    override fun getLayout(): Int = R.layout.activity_cj_debug_stdui_dialog

}
