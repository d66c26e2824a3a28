/*
 * Looks up the Fresco GIF service from the service manager on each call, using the non-null lookup
 * instead of a nullable result.
 */
package com.android.ttcjpaysdk.bdpay.counter.outer.sign

import com.bytedance.caijing.sdk.infra.base.api.fresco.FrescoGifService
import com.bytedance.caijing.sdk.infra.base.core.di.CJServiceManager

internal class FrescoGifServiceProvider : () -> FrescoGifService {

    override fun invoke(): FrescoGifService =
        CJServiceManager.getServiceNonNull(FrescoGifService::class.java)
}
