/*
 * Holds the server's dialog description as plain fields: texts, two buttons each with an int
 * action, a main action, and links. isShow decides from button_status whether the dialog appears,
 * and ButtonType maps the button_type text to the one-button layout.
 */
package com.android.ttcjpaysdk.base.ui.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;

import java.io.Serializable;

/**
 * The server's instruction for a dialog shown after a failed request: its texts, its buttons and
 * what each button does (action codes, e.g. 1 close, 6 forget password, 11 confirm again).
 */
public class CJPayButtonInfo implements CJPayObject, Serializable {
    public String page_desc = "";
    public String main_title = "";
    public String button_desc = "";
    public String button_type = "";
    public String left_button_desc = "";
    /**
     * The int action fields start at 0 until the answer sets them.
     */
    public int left_button_action;
    public String right_button_desc = "";
    public int right_button_action;
    public int action;
    public String desc = "";
    public String jump_url = "";
    public String find_pwd_url = "";
    public String track_exts = "";
    public String exts = "";
    /** "1" when the dialog is to be shown. */
    public String button_status = "";

    public boolean isShow() {
        // Only exactly "1" shows the dialog; null or "" hide it.
        return "1".equals(button_status);
    }

    /** The dialog's button_type: "2" has one button. */
    public enum ButtonType {
        SINGLE_BUTTON("2");

        public final String type;

        ButtonType(String type) {
            this.type = type;
        }
    }
}
