/*
 * Serializes a request through Gson into a JSONObject. When FKM encryption is on, each listed
 * field is then replaced by its encrypted form. Subclasses choose those fields by overriding
 * getEncryptedFieldNames.
 */
package com.bytedance.ttcjpaysdk.code.fkm.model.req

import com.android.ttcjpaysdk.base.encrypt.CJEncryptScene
import com.android.ttcjpaysdk.base.encrypt.CJPayEncryptHelper
import com.bytedance.ttcjpaysdk.code.common.util.GsonUtil
import org.json.JSONObject

/**
 * A pay-code request whose listed fields are sent encrypted (scene FKM) when the scene's
 * encryption is on; the others are sent as they are.
 */
open class FkmEncryptedBaseReqBean {
    open fun getEncryptedFieldNames(): List<String> = emptyList()

    fun toJson(): JSONObject {
        val json = JSONObject(GsonUtil.toJson(this))
        if (CJPayEncryptHelper.isEncryptEnabled(CJEncryptScene.FKM)) {
            getEncryptedFieldNames().forEach { name ->
                if (json.has(name)) {
                    // The value is read as a string first, so a number field is encrypted as its
                    // text.
                    json.put(name, CJPayEncryptHelper.encryptData(CJEncryptScene.FKM, json.optString(name), "fkm", name, name))
                }
            }
        }
        return json
    }
}
