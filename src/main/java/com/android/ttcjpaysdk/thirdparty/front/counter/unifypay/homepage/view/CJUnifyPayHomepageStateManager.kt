/*
 * Keeps the current state and a stack of the states left behind. updateState ignores a repeat of
 * the current state, pops the stack when the target is the state on top, and otherwise pushes the
 * state being left. For example, EXPAND then CONFIRM then VERIFY leaves [EXPAND, CONFIRM]; moving
 * back to CONFIRM pops the stack to [EXPAND].
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.view

import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage.UnifyPayHomepageState

/**
 * The states the home page went through, so that the back key leads to the previous one: moving
 * to a new state keeps the one left; moving to the state kept last goes back to it.
 */
class CJUnifyPayHomepageStateManager(initState: UnifyPayHomepageState) {
    private val history = ArrayList<UnifyPayHomepageState>()

    var currentState: UnifyPayHomepageState = initState
        private set

    fun updateState(state: UnifyPayHomepageState) {
        if (state == currentState) return
        if (history.lastOrNull() == state) {
            history.removeAt(history.size - 1)
        } else {
            history.add(currentState)
        }
        currentState = state
    }

    fun canGoBack(): Boolean = history.isNotEmpty()

    fun getPreviousState(): UnifyPayHomepageState? = history.lastOrNull()
}
