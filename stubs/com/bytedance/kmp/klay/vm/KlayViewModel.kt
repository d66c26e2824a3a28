/*
 * Stands in for the maker's KMP view-model library (klay): a KlayViewModel is a plain AndroidX
 * ViewModel, and a KlayViewModelFactory is a ViewModelProvider.Factory answering createKlayVM().
 */
package com.bytedance.kmp.klay.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

open class KlayViewModel : ViewModel()

abstract class KlayViewModelFactory<T : KlayViewModel> : ViewModelProvider.Factory {
    abstract fun createKlayVM(): KlayViewModel

    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = createKlayVM() as VM
}
