/*
 * A plain mutable selection record with public JVM fields. The factory fills only index and
 * fromAsset, leaving source at 0 and the combine fields at their defaults.
 */
package com.android.ttcjpaysdk.integrated.counter.component.config.std

import com.android.ttcjpaysdk.integrated.counter.component.config.PayType
import com.android.ttcjpaysdk.integrated.counter.data.PayComponentBean

/**
 * Which byte-pay asset the standard cashier pays with: the sub asset's index, and in a combined
 * payment the index of the asset it is combined with. [source] says who chose it (0: the user on
 * the cashier), [fromAsset] whether it came from the asset list rather than a banner.
 */
class StdDyPayTypeConfig {
    @JvmField var source: Int = 0
    /**
     * -1 is the unset value for both index and combineIndex.
     */
    @JvmField var index: Int = -1
    @JvmField var fromAsset: Boolean = false
    @JvmField var isCombine: Boolean = false
    @JvmField var combineIndex: Int = -1

    companion object {
        /** The first enabled sub asset of byte pay; null when the bean has none. */
        @JvmStatic
        fun fromPayComponentBean(bean: PayComponentBean?): StdDyPayTypeConfig? {
            // Finds the pay type item whose ptcode is "bytepay"; a null bean, no such item or no
            // asset_info returns null. For example, items wx and bytepay whose sub assets are
            // [disabled, enabled with index 3] give index 3.
            val asset = bean?.pay_type_items?.find { it.ptcode == PayType.BYTEPAY.ptcode }?.paytype_item?.asset_info ?: return null
            val selected = asset.subPayTypeInfoList().firstOrNull { it.isEnable() } ?: return null
            return StdDyPayTypeConfig().apply {
                index = selected.asset_basic_show_info.index
                fromAsset = true
            }
        }

        /**
         * Gives the same result as fromPayComponentBean.
         */
        @JvmStatic
        fun create(bean: PayComponentBean?): StdDyPayTypeConfig? = fromPayComponentBean(bean)
    }
}
