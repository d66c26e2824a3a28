/*
 * Lets the host describe its device form, pad or foldable and the fold type; a null helper means
 * none is given.
 */
package com.bytedance.caijing.sdk.infra.base.api.trip.host

/** What the host tells the trip feature about itself. */
interface ITripHostDepend {
    val deviceHelper: IDeviceHelper?

    interface IDeviceHelper {
        fun isPad(): Boolean
        fun isFold(): Boolean

        /** How a foldable folds, e.g. "vertical". */
        val foldType: String?
    }
}
