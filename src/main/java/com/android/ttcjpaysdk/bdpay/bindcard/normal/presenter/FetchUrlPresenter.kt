/*
 * Holds the model and response view for the bind-card fetch-url flow, plus the request parameters
 * that FetchUrlResponseCallback later hands to the view on success; params stays null under the
 * no-argument constructor.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.presenter

import com.android.ttcjpaysdk.base.mvp.mvp.BasePresenter
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean
import com.android.ttcjpaysdk.bdpay.bindcard.normal.model.NormalBindCardModel
import com.android.ttcjpaysdk.bdpay.bindcard.normal.view.NormalBindCardContract

class FetchUrlPresenter : BasePresenter<NormalBindCardModel, NormalBindCardContract.IResponseView> {

    var params: NormalBindCardBean? = null

    constructor() : super()

    constructor(model: NormalBindCardModel, view: NormalBindCardContract.IResponseView, params: NormalBindCardBean) : super(model, view) {
        this.params = params
    }

    companion object

}
