/*
 * Wraps a render-finished function so it can be passed on as a no-argument action, and invoking it
 * calls that function.
 */
package com.bytedance.caijing.sdk.biz.ccm.home.card.view

/**
 * 二维码刷新成功后通知渲染完成
 */
class RefreshQrCodeSuccessAction(private val qrCodeRenderFinish: () -> Unit) : () -> Unit {

    override fun invoke() {
        this.qrCodeRenderFinish.invoke()
    }

}
