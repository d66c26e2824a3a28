/*
 * Routes a network result to the presenter's view: a success goes to onNormalBindCardSuccess with
 * the presenter's current params and a failure to showBindCardResult, while a null view drops
 * both.
 */
package com.android.ttcjpaysdk.bdpay.bindcard.normal.presenter

import androidx.appcompat.app.AppCompatActivity
import com.android.ttcjpaysdk.base.network.ICJPayCallback
import org.json.JSONObject

class FetchUrlResponseCallback(private val presenter: FetchUrlPresenter, private val activity: AppCompatActivity) : ICJPayCallback {
    override fun onResponse(json: JSONObject) {
        presenter.mView?.let {
            it.onNormalBindCardSuccess(activity, json, presenter.params)
        }
    }

    override fun onFailure(json: JSONObject) {
        presenter.mView?.let {
            it.showBindCardResult(activity, json)
        }
    }
}
