/*
 * Groups the face check's identifiers and data that a trade confirm carries; every field starts as
 * an empty string.
 */
package com.android.ttcjpaysdk.thirdparty.data

import com.android.ttcjpaysdk.base.json.CJPayObject

/** The face check's result as a trade confirm sends it. */
class CJPayFaceVerifyParam : CJPayObject {
    var face_app_id: String = ""
    var face_sdk_data: String = ""
    var face_veri_ticket: String = ""
    var face_scene: String = ""
    var scene: String = ""
    var face_order_no: String = ""
}
