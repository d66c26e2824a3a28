/*
 * Turns the authorization snapshot into one immutable DepositPaymentContainerState, exposed as a
 * StateFlow. The state is built once, in the property initializer, from the snapshot passed to the
 * constructor. Nothing in the class writes a new value afterwards.
 */
package com.android.ttcjpaysdk.kmp.sign.impl.viewmodel.deposit_pay

import com.android.ttcjpaysdk.kmp.sign.impl.model.AuthSnapShot
import com.android.ttcjpaysdk.kmp.sign.impl.model.MerchantInfo
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.ConfirmButtonState
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.ServiceMerchantState
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.VoucherState
import com.bytedance.kmp.klay.vm.KlayViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Everything the deposit-payment page shows. */
data class DepositPaymentContainerState(
    val title: String = "",
    val serviceMerchantState: ServiceMerchantState = ServiceMerchantState(),
    val merchantStates: List<ServiceMerchantState> = emptyList(),
    val voucherState: VoucherState = VoucherState(),
    val confirmButtonState: ConfirmButtonState = ConfirmButtonState("", false),
)

/** The deposit-payment page's state, built from the authorization query it was opened with. */
class DepositPaymentViewModel(val authSnapShot: AuthSnapShot) : KlayViewModel() {

    private val mutableContainerState = MutableStateFlow(buildState(authSnapShot))
    /**
     * Read-only view of the same flow, so only this class can replace the state.
     */
    val containerState: StateFlow<DepositPaymentContainerState> = mutableContainerState.asStateFlow()

    private fun buildState(snapShot: AuthSnapShot): DepositPaymentContainerState {
        // Without a query answer the page gets all defaults: empty texts, no merchants and a
        // disabled button with an empty label.
        val info = snapShot.queryInfo ?: return DepositPaymentContainerState()
        // Local helper that copies a merchant's title and name into the row state; both default to
        // empty strings.
        fun MerchantInfo.state() = ServiceMerchantState(title, name)
        return DepositPaymentContainerState(
            title = info.title,
            serviceMerchantState = info.serviceMerchant?.state() ?: ServiceMerchantState(),
            merchantStates = info.merchants.map { it.state() },
            voucherState = VoucherState(info.voucherText),
            // The deposit can be paid only when the query named one.
            confirmButtonState = ConfirmButtonState(info.buttonText, info.riskFund != null),
        )
    }
}
