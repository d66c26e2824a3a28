/*
 * A plain holder: the config and its view both start null and are set by the host, and nothing
 * here checks them.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.dypay.bean

import android.view.ViewGroup

/** What a host that embeds the DyPay cashier gives for one session: where the cashier is shown. */
class DyPayData {
    var processConfig: ProcessConfig? = null

    class ProcessConfig {
        /** The host's view the cashier is embedded in; null when the cashier is a page of its own. */
        var dyPayParentView: ViewGroup? = null
    }
}
