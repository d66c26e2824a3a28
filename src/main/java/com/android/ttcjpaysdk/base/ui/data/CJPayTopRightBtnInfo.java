/*
 * Holds the top-right button's text, action code and link. getActionType turns the action text
 * into an ActionType by comparing it with each constant's value.
 */
package com.android.ttcjpaysdk.base.ui.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;

import java.io.Serializable;

/** The button at the top right of a cashier page: its text and what tapping it does. */
public class CJPayTopRightBtnInfo implements CJPayObject, Serializable {
    public String desc = "";
    public String action = "";
    public String jump_url = "";

    public enum ActionType {
        SMS_VERIFY("on_sms_verify"),
        PASSWORD_VERIFY("on_pwd_verify"),
        ON_SET_PWD("on_set_pwd"),
        ON_MODIFY_PWD("on_modify_pwd"),
        ON_NORMAL_MODE("on_normal_mode");

        public final String value;

        ActionType(String value) {
            this.value = value;
        }
    }

    /** The action as its type, or null when the server sent none or an unknown one. */
    public ActionType getActionType() {
        for (ActionType type : ActionType.values()) {
            // Compares with value, not with the constant's name: "on_pwd_verify" gives
            // PASSWORD_VERIFY. A null action matches nothing, so the result is null.
            if (type.value.equals(action)) {
                return type;
            }
        }
        return null;
    }
}
