/*
 * Renders a deposit payment confirmation screen in Compose from a DepositPaymentViewModel. It
 * reads the model's containerState as Compose state for the title, merchant rows, voucher and
 * button, and reads the amount from authSnapShot. The layout has two parts. The upper part holds
 * the title, amount, divider and merchant rows, and it scrolls. Below it, the voucher, the confirm
 * button and then either insurance tips or a spacer stay fixed.
 */
package com.android.ttcjpaysdk.kmp.sign.impl.page.deposit_pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.ttcjpaysdk.kmp.sign.impl.page.components.ConfirmButton
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.ConfirmButtonState
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.InsuranceTipsView
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.ServiceMerchantView
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.VoucherView
import com.android.ttcjpaysdk.kmp.sign.impl.viewmodel.deposit_pay.DepositPaymentViewModel

@Composable
fun DepositPaymentContent(
    model: DepositPaymentViewModel,
    fontSize: TextUnit = 18.sp,
    topPadding: Dp = 0.dp,
    horizontalPadding : Dp = 16.dp,
    showServiceMerchant: Boolean = false,
    showInsuranceTips: Boolean = false

) {
    // The model's containerState is collected as Compose state, so each new value recomposes this
    // content, and every state.value read below sees the latest value.
    val state = model.containerState.collectAsState()
    // The scroll position is remembered across recompositions, so a state update does not jump the
    // list back to the top.
    val scrollState = rememberScrollState()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // weight(1f) gives this column only the height left after the voucher, button and bottom
        // element are measured. Those stay pinned at the bottom while only this part scrolls.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = state.value.title,
                modifier = Modifier.padding(start = 32.dp, end = 32.dp, top = topPadding)
                    .wrapContentWidth()
                    .wrapContentHeight(),
                style = TextStyle(
                    color = Color(0xFF161823),
                    fontSize = fontSize,
                    textAlign = TextAlign.Center
                )
            )

            // The payment info is taken from the snapshot, not from the collected state, and may
            // be null.
            val payInfo = model.authSnapShot.queryInfo
            // Bottom alignment lines up the 38dp currency box with the 52dp amount box along their
            // bottom edges. This way the smaller symbol sits at the base of the larger amount.
            Row (
                modifier = Modifier
                    .wrapContentWidth()
                    .wrapContentHeight().padding(top = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Bottom
            ) {
                Box(
                    modifier = Modifier
                        .wrapContentWidth()
                        .height(height = 38.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "¥",
                        style = TextStyle(
                            color = Color(0xFF161823),
                            fontSize = 17.sp
                        )
                    )
                }

                Spacer(modifier = Modifier.width(4.dp))

                Box(
                    modifier = Modifier.wrapContentWidth().height(height = 52.dp).padding(top = 2.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // If either payInfo or riskFund is null, the elvis fallback leaves the amount
                    // text blank instead of failing.
                    Text(
                        text = payInfo?.riskFund?.amountText() ?: "",
                        style = TextStyle(
                            color = Color(0xFF161823),
                            fontSize = 40.sp
                        )
                    )
                }
            }


            Divider(
                modifier = Modifier.padding(top = 24.dp),
                color = Color(0x14161823),
                thickness = 0.5.dp
            )

            // The service merchant row appears only when the caller asks for it, with a fixed 24dp
            // top gap. The merchant rows below use horizontalPadding as their top gap instead.
            if (showServiceMerchant) {
                ServiceMerchantView(modifier = Modifier.padding(start = horizontalPadding, top = 24.dp, end = horizontalPadding),
                    state = state.value.serviceMerchantState
                )
            }
            //商户信息
            state.value.merchantStates.forEach {
                // One row is drawn for each entry in merchantStates, in list order. An empty list
                // adds no rows.
                ServiceMerchantView(modifier = Modifier.padding(start = horizontalPadding, top = horizontalPadding, end = horizontalPadding), state = it)
            }

        }
        // The voucher gets 8dp of bottom padding only when its state is not empty. For example,
        // when isEmpty is true the padding is 0dp, so no gap is left above the button.
        VoucherView(
            page = model.authSnapShot,
            modifier = Modifier.padding(start = horizontalPadding, top = 0.dp, end = horizontalPadding, bottom = if (state.value.voucherState.isEmpty) 0.dp else 8.dp),
            state = state.value.voucherState
        )
        // A new ConfirmButtonState is built on each recomposition from the text and enabled values
        // of the collected state. No click handler is passed here.
        ConfirmButton(
            modifier = Modifier.fillMaxWidth().padding(horizontal = horizontalPadding, vertical = 0.dp)
                .wrapContentHeight(),
            state = ConfirmButtonState(
                state.value.confirmButtonState.text,
                state.value.confirmButtonState.enabled
            )
        )
        // Exactly one of the two is drawn: the insurance tips, or a 20dp spacer that keeps a gap
        // under the button.
        if (showInsuranceTips) {
            InsuranceTipsView()
        } else {
            Spacer(modifier = Modifier.height(20.dp))
        }
    }
}
