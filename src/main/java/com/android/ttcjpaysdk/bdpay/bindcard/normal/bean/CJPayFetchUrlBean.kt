/*
 * Holds the fetch_url answer and turns it into the card-add bean that the later bind-card steps
 * read. Only the code decides success here, through isResponseOK.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.bean

import com.android.ttcjpaysdk.base.json.CJPayObject
import com.android.ttcjpaysdk.bindcard.base.bean.CJPayCardAddBean

/**
 * Answer of tp.customer.fetch_url, which starts the native bind-card flow: "MP000000" with the
 * member's state; a code whose digits 3-6 are "4009" means the account is limited.
 */
class CJPayFetchUrlBean : CJPayObject {
    class SignCardMap : CJPayObject {
        var merchant_id: String = ""
        var app_id: String = ""
    }

    var code: String = ""
    var msg: String = ""
    var sign_card_map: SignCardMap = SignCardMap()
    var url_params: CJPayCardAddBean.UrlParams = CJPayCardAddBean.UrlParams()
    var busi_authorize_info: CJPayCardAddBean.BusiAuthorizeInfo = CJPayCardAddBean.BusiAuthorizeInfo()
    var verify_pwd_copywriting_info: CJPayCardAddBean.VerifyPwdCopywritingInfo = CJPayCardAddBean.VerifyPwdCopywritingInfo()

    /**
     * True only for the exact code "MP000000"; an empty code, as before parsing, gives false.
     */
    val isResponseOK: Boolean get() = code == "MP000000"

    /**
     * Shares the three sub-objects rather than copying them, so a change made through the returned
     * bean also shows in this one.
     */
    fun toCardAddBean(): CJPayCardAddBean = CJPayCardAddBean().also {
        it.url_params = url_params
        it.busi_authorize_info = busi_authorize_info
        it.verify_pwd_copywriting_info = verify_pwd_copywriting_info
    }
}
