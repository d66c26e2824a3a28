/*
 * A bean of public fields that toJsonString serializes whole, the nested risk, secure, face,
 * one-time-pwd and double check objects included. Order fields start as "" or 0; the verify fields
 * start null and are set only for the way the user verified, together with req_type.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.data.req;

import com.android.ttcjpaysdk.base.encrypt.CJPaySecureRequestParams;
import com.android.ttcjpaysdk.base.json.CJPayJsonParser;
import com.android.ttcjpaysdk.base.json.CJPayObject;
import com.android.ttcjpaysdk.base.ui.data.AssetInfoBean;
import com.android.ttcjpaysdk.thirdparty.data.CJPayFaceVerifyParam;
import com.android.ttcjpaysdk.thirdparty.data.CJPayOneTimePwd;
import com.android.ttcjpaysdk.thirdparty.data.CJPayProcessInfo;
import com.android.ttcjpaysdk.thirdparty.data.CJPayRiskInfo;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The biz content of a unified trade confirm: the order, the chosen asset, and whatever the user
 * verified with (pwd, one_time_pwd, sms, face, double check...). req_type tells the server which.
 */
public class CJUnifyPayTradeConfirmBizContentParams implements CJPayObject {
    public String method = "";
    public String trade_no = "";
    /**
     * Both amounts are plain longs and stay 0 until set.
     */
    public long trade_amount;
    public long pay_amount;
    public String merchant_id = "";
    public String out_trade_no = "";
    public String extension = "";
    public String pay_type = "";
    public CJPayProcessInfo process_info;
    public String fund_bill_index = "";
    public ArrayList<AssetInfoBean.AssetMetaInfoBean> asset_meta_info_list;
    public CJPayRiskInfo risk_info;
    public CJPaySecureRequestParams secure_request_params;
    public String pwd;
    public String pwd_type;
    public DoubleCheckReq double_check_req;
    public String cert_code;
    public String cert_type;
    public String sms;
    public CJPayOneTimePwd one_time_pwd;
    public String req_type;
    /**
     * A primitive, so it is false until set and always has a value, unlike the nullable Boolean
     * below.
     */
    public boolean nonblock_anti_laundering_canceled;
    public CJPayFaceVerifyParam face_verify_params;
    public String token;
    public String face_pay_scene;
    /**
     * Boxed, so it has three states: null when unset, or true or false.
     */
    public Boolean selected_open_nopwd;
    public String no_pwd_confirm_hide_period;
    public String is_click_open_bio_guide;
    public String verify_id;
    /**
     * exts starts as an empty object, so callers can add keys without a null check; sign_no starts
     * null.
     */
    public JSONObject exts = new JSONObject();
    public String sign_no;

    public void setDouble_check_req(DoubleCheckReq req) {
        this.double_check_req = req;
    }

    public void setReq_type(String reqType) {
        this.req_type = reqType;
    }

    public void setNonblock_anti_laundering_canceled(boolean canceled) {
        this.nonblock_anti_laundering_canceled = canceled;
    }

    /**
     * Builds a new JSON object from the current field values on every call.
     */
    public String toJsonString() {
        return CJPayJsonParser.toJsonObject(this).toString();
    }

    /** The result of a risk double check, sent with req_type 16. */
    public static class DoubleCheckReq implements CJPayObject {
        /**
         * Both start as "" rather than null.
         */
        public String verifyId = "";
        public String verifyToken = "";

        public void setVerifyId(String verifyId) {
            this.verifyId = verifyId;
        }

        public void setVerifyToken(String verifyToken) {
            this.verifyToken = verifyToken;
        }
    }
}
