/*
 * Checks that CJPayJsonParser maps between JSONObject and beans implementing CJPayObject by field
 * name. On reading, a numeric string becomes a Long and mixed array items become Ints. Absent,
 * null and @Transient keys leave the defaults in place, and text that is not JSON gives null. On
 * writing, toJson emits the non-null fields, nests beans and lists, and the result reads back to
 * the same values.
 */
package com.android.ttcjpaysdk.base.json

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJPayJsonParserTest {

    class Item : CJPayObject {
        var name: String = ""
        var count: Int = 0
    }

    class Bean : CJPayObject {
        var title: String = "default"
        var amount: Long = -1
        @JvmField var enable: Boolean = true
        var items: ArrayList<Item> = ArrayList()
        var ids: List<Int> = emptyList()
        var ext: JSONObject = JSONObject()
        var nested: Item? = null
        /**
         * The transient field is expected to be neither read from nor written to JSON.
         */
        @Transient var skipped: String = "kept"
    }

    @Test
    fun readsFieldsByNameAndKeepsDefaultsForMissingOrNullKeys() {
        val json = JSONObject(
            """{"amount":"1234","enable":false,"items":[{"name":"a","count":2}],"ids":[1,"2"],
               "ext":{"k":"v"},"nested":null,"skipped":"x","unknown":1,"title":null}"""
        )
        val bean = CJPayJsonParser.fromJson(json, Bean::class.java)!!
        assertEquals("default", bean.title)
        // The string "1234" is converted to 1234L.
        assertEquals(1234L, bean.amount)
        assertFalse(bean.enable)
        assertEquals("a", bean.items[0].name)
        assertEquals(2, bean.items[0].count)
        // The mixed array [1,"2"] becomes listOf(1, 2), with the string item converted.
        assertEquals(listOf(1, 2), bean.ids)
        assertEquals("v", bean.ext.optString("k"))
        // An explicit null leaves nested at its default, null. The same rule kept title at
        // "default" above.
        assertNull(bean.nested)
        assertEquals("kept", bean.skipped)
        // Text that is not JSON returns null instead of throwing.
        assertNull(CJPayJsonParser.fromJson("not json", Bean::class.java))
    }

    @Test
    fun writesNonNullFieldsAndNests() {
        // Only items is changed. Every other field keeps its default, so nested is null and should
        // be left out.
        val bean = Bean().apply {
            items = arrayListOf(Item().apply { name = "b" })
        }
        val json = bean.toJson()
        assertEquals("default", json.getString("title"))
        assertEquals("b", json.getJSONArray("items").getJSONObject(0).getString("name"))
        assertFalse(json.has("nested"))
        assertFalse(json.has("skipped"))
        // The default amount of -1 survives a write followed by a read.
        assertEquals(bean.amount, CJPayJsonParser.fromJson(json, Bean::class.java)!!.amount)
    }
}
