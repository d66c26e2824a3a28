/*
 * Keep-dialog config for sign-only. It passes the log info, listener and retain config to the base
 * class, with the second argument fixed to null and both flags fixed to false.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.CJPayKeepDialogConfig
import com.android.ttcjpaysdk.base.ui.Utils.keepdialog.RetainInfoV2Config

class CJPaySignOnlyKeepDialogConfig(
    logInfo: String,
    listener: CJPaySignOnlyKeepDialogActionListener,
    retainInfoV2ConfigModel: RetainInfoV2Config
) : CJPayKeepDialogConfig(
    logInfo,
    null,
    false,
    false,
    listener,
    retainInfoV2ConfigModel
)
