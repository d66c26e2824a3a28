package com.android.ttcjpaysdk.bindcard.base.ui

import androidx.fragment.app.Fragment

/** The list of banks the user may bind a card of quickly. */
class BankCardListFragment : Fragment() {
    /** The page that acts on a quick-bind choice of the list. */
    interface QuickBindActionListener
}
