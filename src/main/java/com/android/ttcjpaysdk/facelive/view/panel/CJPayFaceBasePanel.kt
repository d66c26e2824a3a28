/*
 * The root of the face panels: each subclass names its layout kind through panelType.
 */
package com.android.ttcjpaysdk.facelive.view.panel

/** A panel of the face check pages, by its [PanelType]. */
abstract class CJPayFaceBasePanel {
    enum class PanelType { FACE_GUIDE_DIALOG, FACE_GUIDE_HALF }

    abstract val panelType: PanelType
}
