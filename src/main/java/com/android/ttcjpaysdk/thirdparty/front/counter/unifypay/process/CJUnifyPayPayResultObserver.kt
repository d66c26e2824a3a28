/*
 * Forwards finish-pay-after-use events from the event bus to a CJUnifyPayPayResultProcess by
 * calling its onFinishPayAfterUse.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.process

import com.android.ttcjpaysdk.base.eventbus.BaseEvent
import com.android.ttcjpaysdk.base.eventbus.Observer
import com.android.ttcjpaysdk.base.framework.event.CJPayFinishPayAfterUseEvent
import com.bytedance.caijing.sdk.infra.base.logger.CJLogger

class CJUnifyPayPayResultObserver(val process: CJUnifyPayPayResultProcess): Observer {

    /**
     * Subscribes to CJPayFinishPayAfterUseEvent only. onEvent still checks the type and ignores
     * any other event.
     */
    override fun listEvents(): Array<Class<out BaseEvent>> {
        return arrayOf(CJPayFinishPayAfterUseEvent::class.java)
    }

    override fun onEvent(event: BaseEvent) {
        if (event is CJPayFinishPayAfterUseEvent) {
            CJLogger.i(process.tag, "onEvent: CJPayFinishPayAfterUseEvent")
            process.onFinishPayAfterUse()
        }
    }

}
