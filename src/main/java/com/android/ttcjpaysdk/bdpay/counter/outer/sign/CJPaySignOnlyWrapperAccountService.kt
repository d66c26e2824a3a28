/*
 * Supplier that fetches the account service from the service manager on each call, through the
 * non-null lookup.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.bytedance.caijing.sdk.infra.base.api.account.CJAccountService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

class CJPaySignOnlyWrapperAccountService : Function0<CJAccountService> {
    override fun invoke(): CJAccountService {
        return CJServiceManager.getServiceNonNull(CJAccountService::class.java)
    }
}
