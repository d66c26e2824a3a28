/*
 * Plain value types describing how the transport title bar is set up: back button, centre content,
 * optional right action, theme and title colour.
 */
package com.android.ttcjpaysdk.kmp.transport.transport_impl.components.titlebar

/** The back button of the title bar. */
data class LeftButton(val visible: Boolean = true)

/** The right-hand action (the city picker): its text, icon, click schema and whether it shows an arrow. */
data class RightAction(val text: String, val icon: String?, val schema: String?, val showArrow: Boolean)

enum class TitleBarTheme { Black, White }

sealed class TitleContent {
    data class ImageText(val text: String) : TitleContent()

    /** The scene tabs shown inside the title bar. */
    class TabBar : TitleContent()

    /**
     * Only ImageText has text; TabBar yields an empty string, so callers can read a title without
     * checking the case.
     */
    fun displayText(): String = (this as? ImageText)?.text.orEmpty()
}

data class TitleBarConfigs(
    val leftButton: LeftButton,
    val titleContent: TitleContent,
    val rightAction: RightAction?,
    val theme: TitleBarTheme,
    /** Colour of the title text ("#RRGGBB"); null keeps the theme's. */
    val titleColor: String? = null,
)
