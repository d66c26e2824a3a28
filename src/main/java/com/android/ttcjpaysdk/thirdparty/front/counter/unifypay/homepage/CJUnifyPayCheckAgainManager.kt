/*
 * Gates a payment behind the home page's confirmation steps. checkAgain either continues at once
 * or hands the sign double check to CJUnifyPayCheckAgainDialogManager. showCheckAgainIfNeeded adds
 * a CJUnifyPayDoubleVerifyFragment into the content container and remembers it, so
 * interceptBackPress can cancel it. The remembered sheet is forgotten as soon as it confirms or
 * cancels.
 */
package com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.homepage

import androidx.fragment.app.FragmentActivity
import com.android.ttcjpaysdk.base.framework.manager.CJPayFragmentManager
import com.android.ttcjpaysdk.thirdparty.front.counter.unifypay.method.data.CJUnifyPayMethodTuple

/**
 * The "check again" steps of the home page before a payment goes on: the withhold-sign double check
 * dialog when the pay-and-X sign option is chosen, and, after a server check, the double-verify
 * sheet for the method's commonly used account.
 */
class CJUnifyPayCheckAgainManager(private val activity: FragmentActivity) {
    private val dialogManager = CJUnifyPayCheckAgainDialogManager()
    private var doubleVerifyFragment: CJUnifyPayDoubleVerifyFragment? = null

    /**
     * Runs [onContinue] at once when no pay-and-X option is chosen; else after the sign double
     * check dialog (when its merchant asks for one). With [blockSecondaryContinue] the dialog's
     * secondary button does not continue.
     */
    fun checkAgain(
        activity: FragmentActivity,
        globalDataKey: Long,
        hasOperation: Boolean,
        blockSecondaryContinue: Boolean,
        onContinue: () -> Unit
    ) {
        if (!hasOperation) {
            onContinue.invoke()
            return
        }
        dialogManager.showCheckAgainDialog(activity, globalDataKey, blockSecondaryContinue, onContinue)
    }

    /**
     * Shows the double-verify sheet of [accountInfo] for [tuple]. Confirming it runs [onRefresh]
     * and then [onContinue]; cancelling it runs [onReset].
     */
    fun showCheckAgainIfNeeded(
        fragmentManager: CJPayFragmentManager,
        globalDataKey: Long,
        tuple: CJUnifyPayMethodTuple,
        optionShowInfoStorage: OptionShowInfoStorage,
        onRefresh: () -> Unit,
        accountInfo: CJUnifyPayDoubleVerifyFragment.CommonlyUsedAccountInfo,
        onReset: () -> Unit,
        onContinue: () -> Unit
    ) {
        // The sheet's description is the desc of the option the storage picks from the method's
        // options, or null when there is none.
        val fragment = CJUnifyPayDoubleVerifyFragment.newInstance(accountInfo, optionShowInfoStorage.getDescText(tuple.optionShowInfoList))
        // Refresh runs before continue, so the payment goes on with the refreshed state.
        fragment.onConfirm = {
            doubleVerifyFragment = null
            onRefresh.invoke()
            onContinue.invoke()
        }
        fragment.onCancel = {
            doubleVerifyFragment = null
            onReset.invoke()
        }
        doubleVerifyFragment = fragment
        // The sheet is added over the page, not in place of it, into the CJPayFragmentManager's
        // content container. commitAllowingStateLoss lets it show even after state was saved.
        activity.supportFragmentManager.beginTransaction()
            .add(fragmentManager.getContentResId(), fragment)
            .commitAllowingStateLoss()
    }

    /** A back press while the double-verify sheet shows cancels the sheet. */
    fun interceptBackPress(fragmentManager: CJPayFragmentManager?): Boolean {
        val fragment = doubleVerifyFragment ?: return false
        // A sheet already removed some other way is forgotten, and the back press passes on to the
        // next handler.
        if (!fragment.isAdded) {
            doubleVerifyFragment = null
            return false
        }
        // cancel removes the sheet and runs onCancel, which clears the remembered sheet and resets
        // the page.
        fragment.cancel()
        return true
    }
}
