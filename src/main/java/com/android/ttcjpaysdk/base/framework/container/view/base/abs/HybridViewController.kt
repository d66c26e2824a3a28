/*
 * Adds nothing to StdViewController except the visibility interface that both hybrid card slots
 * implement.
 */
package com.android.ttcjpaysdk.base.framework.container.view.base.abs

/** Controller of a std page's hybrid (Lynx or web) card. */
abstract class HybridViewController<U : IViewUiInfo, A : IApiView<U>>(uiInfo: U?) : StdViewController<U, A>(uiInfo) {

    /** Visibility events that a hybrid card forwards to its content. */
    interface IHybridApiView {
        /**
         * The web slot forwards this to its card.
         */
        fun onViewShow()
        fun onViewHide()
    }
}
