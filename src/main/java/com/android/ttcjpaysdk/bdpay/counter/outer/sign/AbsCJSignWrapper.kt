/*
 * Defines the shared base of the standard sign pages. Each page keeps its content in rootView, and
 * the sign manager drives it through open hooks (sign, back, query results, release, logger
 * binding) whose defaults do nothing or decline back. Pages report to the manager through
 * ISignAction. The nested enums name the query scenes, page states and agreement placement the
 * pages and manager share.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import android.content.Context
import android.view.ViewGroup
import com.android.ttcjpaysdk.bdpay.counter.outer.bean.CJPaySignInfoQueryResponse

/**
 * Base of the standard sign pages: the page's content view, and the types they share — why sign
 * info is queried, which page state is built, where the agreement line sits, and [ISignAction],
 * the sign manager's side of the flow.
 */
abstract class AbsCJSignWrapper(val rootView: ViewGroup) {

    /**
     * Derived from rootView, so the page has no context until a root view exists.
     */
    fun getContext(): Context = rootView.context

    /** The sign manager asks the page to sign. */
    open fun onSignAction() {}

    /** True when the page handled back itself (e.g. showed the retain). */
    open fun onBackPressed(): Boolean = false

    /** The first sign-info query answered [result]. */
    open fun onSignInfoResult(result: CJPaySignInfoQueryResponse) {}

    /** The first page-info query answered [result]. */
    open fun onInitResult(result: CJPaySignInfoQueryResponse) {}

    /**
     * Default does nothing; a subclass overrides it to free what it holds when the manager drops
     * the page.
     */
    open fun release() {}

    /** Binds the logger's page events to the shown page. */
    open fun bindLoggerView() {}

    /** What the sign manager hears from a sign page. */
    interface ISignAction {
        /** The first sign-info query ended; [mobileMask] is the account's masked phone. */
        fun onQueryFinish(mobileMask: String, success: Boolean)

        /** The sign flow ended with [resultCode] (0 success, 101 processing, 102 fail, 104 other). */
        fun onSignFinish(resultCode: Int)
    }

    /**
     * CJPaySignOnlyWrapper declares a separate enum with the same constant names; the two types
     * are distinct and can't be passed for each other.
     */
    enum class SignQueryScene {
        FIRST, BIND_CARD, CREDIT_SIGN_BIND_CARD, CREDIT_SIGN_SET_PWD, BUTTON_INFO_ACTION
    }

    enum class SignPageScene {
        SCENE_INIT, SCENE_UPDATE, SCENE_BIND_CARD, SCENE_CHANGE_METHOD
    }

    enum class AgreementViewPosition {
        ABOVE, BELOW
    }
}
