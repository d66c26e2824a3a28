/*
 * Starts the bind-card flow. A caller fills a NormalBindCardBean, picks a BindCardType and passes
 * an INormalBindCardCallback, which the service exposes as normalBindCardCallback while the flow
 * runs. The enums record how the flow was entered, where the user came from and which business
 * asked.
 */
package com.android.ttcjpaysdk.base.service

import android.app.Activity
import com.android.ttcjpaysdk.base.service.bean.NormalBindCardBean

/** The bind-card flow (native pages or the Lynx bind-card page). */
interface ICJPayNormalBindCardService {
    /** How the flow was entered; [string] is the "bind_type" sent with it. */
    enum class BindCardType(val string: String) {
        TYPE_INDEPENDENT("independent"),
        TYPE_SIGN("sign"),
    }

    /** Where the user came from; [mType] is the bind source number (10: sign-and-pay bind). */
    enum class SourceType(val mType: Int) {
        /**
         * The numbers jump from 3 to 10, so code that reads mType must not assume they are
         * consecutive.
         */
        Pay(0),
        Charge(1),
        WithDraw(2),
        MyBindCard(3),
        SignAndPayIndependentBindCard(10),
    }

    /** The business that asked for the card; [mType] goes to the pay-new-card page. */
    enum class BizType(val mType: Int) {
        /**
         * mType runs 0 to 10 with no gaps, and the number itself is what gets passed on, so
         * reordering entries must keep each number.
         */
        Balance(0),
        ECommerce(1),
        BDPayCounter(2),
        LocalLife(3),
        Integrated(4),
        Integrated_Outer(5),
        BDPay_Outer(6),
        SUPER_PAY_FAIL_PAY_AGAIN(7),
        TTPayBindCard(8),
        LARGE_AMOUNT_BIND_CARD_PAY(9),
        SUPER_PAY_AGAIN(10),
    }

    /** The callback of the flow that is running; null when none runs. */
    val normalBindCardCallback: INormalBindCardCallback?

    fun startBindCardProcess(
        activity: Activity?,
        bindType: BindCardType,
        bean: NormalBindCardBean,
        callback: INormalBindCardCallback?,
    )
}
