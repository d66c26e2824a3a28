/*
 * Names the spot on the pay-type view that a selection request came from.
 */
package com.android.ttcjpaysdk.integrated.counter.component.view

/** Where on the pay-type view the user asked to select something. */
enum class SelectFrom {
    MORE_PROMOTION
}
