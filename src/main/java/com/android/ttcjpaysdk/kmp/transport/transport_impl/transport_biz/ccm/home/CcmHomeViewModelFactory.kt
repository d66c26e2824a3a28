/*
 * Builds the home view model by calling the createViewModel lambda handed in by the caller,
 * returning whatever instance that lambda produces.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home

import com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.ccm.home.viewmodel.CcmHomeViewModel
import com.bytedance.kmp.klay.vm.KlayViewModel
import com.bytedance.kmp.klay.vm.KlayViewModelFactory

class CcmHomeViewModelFactory(
    private val createViewModel: () -> KlayViewModel
) : KlayViewModelFactory<CcmHomeViewModel>() {
    override fun createKlayVM(): KlayViewModel {
        return createViewModel()
    }
}
