package com.android.ttcjpaysdk.kmp.common.view.insurance

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.android.ttcjpaysdk.kmp.sign.impl.page.components.InsuranceTipsView

/** The insurance tips line at the foot of a page (the same line as the sign pages'). */
@Composable
fun CJInsuranceTipsView(modifier: Modifier = Modifier) = InsuranceTipsView(modifier)
