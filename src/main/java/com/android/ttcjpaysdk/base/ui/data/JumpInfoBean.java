/*
 * Holds one jump step from the JSON: an action text, the page url and its type, and two parameter
 * groups. The Action enum lists the known action texts, and each constant's value is the form used
 * in JSON. Param and ExtMap keep their flags and JSON as text.
 */
package com.android.ttcjpaysdk.base.ui.data;

import com.android.ttcjpaysdk.base.json.CJPayObject;

import java.io.Serializable;

/**
 * What choosing an asset leads to before it can pay (bind a card, set a password, activate credit
 * pay...): the action, the page to open and its params.
 */
public class JumpInfoBean implements CJPayObject, Serializable {
    public String action = "";
    public String url = "";
    /** "lynx" when url is a Lynx page, else a web page. */
    public String page_type = "";
    public Param param = new Param();
    public ExtMap ext_map = new ExtMap();

    /**
     * Match the action field against each constant's value, e.g. "bind_card" is BindCard.
     */
    public enum Action {
        BindCard("bind_card"),
        AddPwd("add_pwd"),
        CreditPayActive("credit_pay_active"),
        CreditPayUnlock("credit_pay_unlock"),
        DirectBank("direct_bank"),
        IncomeActivate("income_activate"),
        BankResign("bank_resign"),
        ActiveAndPay("active_and_pay");

        public final String value;

        Action(String value) {
            this.value = value;
        }
    }

    public static class Param implements CJPayObject, Serializable {
        /** The bind-card page's params (JSON text), e.g. virtual_account. */
        public String bind_card_info = "";
        /**
         * An amount kept as text, not as a number.
         */
        public String real_trade_amount_raw = "";
    }

    public static class ExtMap implements CJPayObject, Serializable {
        /** "1" when the step's result pays at once. */
        public String need_pay = "";
        /**
         * A text flag, like need_pay.
         */
        public String active_then_pay = "";
    }
}
