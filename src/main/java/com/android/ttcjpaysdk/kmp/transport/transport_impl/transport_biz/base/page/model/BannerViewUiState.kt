/*
 * Banner states for a business page's header: nothing, a loading skeleton, or loaded banner data.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.transport_biz.base.page.model

/** One banner entry: its image and the schema a tap opens. */
data class BannerInfo(val imageUrl: String, val schema: String)

data class BannerViewData(val bannerInfos: List<BannerInfo>, val backgroundColor: Int)

/** The top banner of a business page. */
sealed class BannerViewUiState {
    object None : BannerViewUiState()
    object Skeleton : BannerViewUiState()
    data class Banner(val bannerViewData: BannerViewData) : BannerViewUiState()

    /** The page background under the banner (ARGB): the banner's own, else light grey. */
    fun backgroundColor(): Int = (this as? Banner)?.bannerViewData?.backgroundColor ?: DEFAULT_BACKGROUND

    companion object {
        /**
         * The ARGB literal does not fit in Int, so it is a Long converted with toInt, giving the
         * same 32-bit colour as a negative Int.
         */
        const val DEFAULT_BACKGROUND = 0xFFF5F5F5.toInt()
    }
}
