// Stands in for bytex's DelegateAnimatorListener (wraps an AnimatorListener to carry its async call
// stack). Here every callback goes straight to the wrapped listener.
package com.ss.android.ugc.bytex.async.stack.broken_chain

import android.animation.Animator

class DelegateAnimatorListener(listener: Animator.AnimatorListener) : Animator.AnimatorListener by listener
