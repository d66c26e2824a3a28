package com.bytedance.ttcjpaysdk.code.skm.payer

import android.app.Activity
import android.view.ViewGroup
import com.android.ttcjpaysdk.base.mvp.mvp.MvpView
import com.bytedance.ttcjpaysdk.code.skm.base.ICJSkmPageContainer
import com.bytedance.ttcjpaysdk.code.skm.payee.CJSkmPayeeCodeContract
import com.bytedance.ttcjpaysdk.code.skm.payee.bean.CJSkmPayeeCodeInfo
import com.bytedance.ttcjpaysdk.code.skm.payer.bean.CJSkmPayerOrderCreateResult
import com.bytedance.ttcjpaysdk.code.skm.payer.bean.CJSkmPayerPromotionResult
import com.bytedance.ttcjpaysdk.code.skm.payer.bean.req.CJSkmPayerOrderCreateReqBean
import com.bytedance.ttcjpaysdk.code.skm.payer.logger.CJSkmPayerLogger

/**
 * Payer-side view contract.
 *
 * 付款侧视图契约
 */
interface CJSkmPayerContract {
    /**
     * Payer presenter contract.
     *
     * 付款页下单编排器
     */
    interface ICJSkmPayerPresenter {
        /**
         * Create an order with the given request.
         *
         * 按请求参数下单
         */
        fun createOrder(orderCreateReqBean: CJSkmPayerOrderCreateReqBean)
    }

    /**
     * Payer order-create view contract.
     *
     * 付款页下单展示视图
     */
    interface ICJSkmPayerOrderCreateView {
        /**
         * Show the loading state for order creation.
         *
         * 展示下单 loading
         */
        fun showLoading()

        /**
         * Show order creation result.
         *
         * 展示下单结果
         */
        fun showOrderCreateResult(orderCreateResult: CJSkmPayerOrderCreateResult)

        /**
         * Hide the loading state for order creation.
         *
         * 隐藏下单 loading
         */
        fun hideLoading()

        /**
         * Dynamic payer-code display view.
         *
         * 付款码视图
         */
        fun dynamicCodeView(): ICJSkmPayerDynamicCodeView

        /**
         * Whether the create-order loading state is currently visible.
         *
         * 当前下单 loading 是否正在展示
         */
        fun isShowingLoading(): Boolean

        /**
         * Whether an order create result has been rendered on the payer page.
         *
         * 当前收银台是否已经渲染下单结果
         */
        fun isResultShown(): Boolean
    }

    /**
     * Payer dynamic-code rendering contract.
     *
     * 付款码展示契约
     */
    interface ICJSkmPayerDynamicCodeView : MvpView {
        /**
         * Render the provided payer code.
         *
         * 渲染传入的付款码
         */
        fun showCode(code: String)

        /**
         * 是否已有码 / Whether a code is already rendered
         */
        fun hasCode(): Boolean

        /**
         * Stop rendering the current code on the UI.
         *
         * 隐藏当前码展示
         */
        fun hideCode()

        /**
         * Clear the code UI state.
         *
         * 清除码展示状态
         */
        fun clearCode()
    }

    /**
     * Payer code view state.
     */
    interface CJSkmPayerView : CJSkmPayeeCodeContract.CJSkmPayeeCodeView {
        /**
         * Order-create view delegate.
         *
         * 下单展示委托
         */
        val orderCreateView: ICJSkmPayerOrderCreateView
        /**
         * Render the given payee-code info.
         *
         * 渲染收款码信息
         */
        fun showPayeeCodeInfo(payeeCodeInfo: CJSkmPayeeCodeInfo)

        /**
         * Render the given promotion result.
         *
         * 渲染营销结果
         */
        fun showPromotionResult(promotionResult: CJSkmPayerPromotionResult)
    }

    /**
     * Payer page container contract.
     */
    interface ICJSkmPayerContainer : ICJSkmPageContainer {
        /**
         * Host activity for payer page interactions.
         *
         * 付款侧页面交互依赖的宿主 Activity
         */
        val activity: Activity

        /**
         * Container view.
         */
        val containerView: ViewGroup

        /**
         * Payer page state view.
         */
        val payerView: CJSkmPayerView

        /**
         * Payer page entry parameters.
         */
        val pageParams: CJSkmPayerPageParams

        /**
         * Payee-code presenter.
         *
         * 收款码编排器
         */
        val payeeCodePresenter: CJSkmPayeeCodeContract.ICJSkmPayeeCodePresenter

        /**
         * Payer presenter.
         */
        val payerPresenter: ICJSkmPayerPresenter

        /**
         * Logging facade for the payer container.
         */
        val logger: CJSkmPayerLogger
    }
    /**
     * Empty companion object, so extension members can be declared on it and called as
     * CJSkmPayerContract.name without an instance.
     */
    companion object
}
