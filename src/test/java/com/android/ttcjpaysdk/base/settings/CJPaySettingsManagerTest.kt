/*
 * Checks CJPaySettingsManager's getters and the CJPayABExperimentKeys values against settings JSON
 * loaded with updateSettings. The manager is a process-wide singleton, so @After loads null to
 * stop settings leaking between tests. Absent keys give the defaults the caller passes or the
 * getter holds. Present keys are parsed, including numbers stored as strings.
 */
package com.android.ttcjpaysdk.base.settings

import com.android.ttcjpaysdk.base.settings.abtest.CJPayABExperimentKeys
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJPaySettingsManagerTest {
    private val settings = CJPaySettingsManager.getInstance()

    /**
     * The cast selects the String overload of updateSettings.
     */
    @After
    fun clear() = settings.updateSettings(null as String?)

    @Test
    fun absentKeysGiveTheCallersDefaults() {
        settings.updateSettings("{}")
        // A missing key gives "" rather than null.
        assertEquals("", settings.getSettingsInfo("trip_config"))
        assertEquals(0L, settings.getClientDecisionTimeout())
        assertEquals("", settings.getRetainExperimentVid())
        // A missing group returns the caller's default, true.
        assertTrue(settings.getBooleanSetting("cjpay_degrade_settings", "payagain_tip_text", true))
        // With no experiment keys set, the values are "0" and 0L.
        assertEquals("0", CJPayABExperimentKeys.sweepingLight.value(false))
        assertEquals(0L, CJPayABExperimentKeys.backToTopPreloadDelay.value(false))
    }

    @Test
    fun presentKeysAreParsed() {
        settings.updateSettings(
            """{"trip_config":{"prefetch":true},"cjpay_client_decision_timeout":500,
               "cjpay_degrade_settings":{"payagain_tip_text":"1"},
               "cjpay_trip_sweeping_light":"1","cjpay_ccm_back_to_top_preload_delay":"300"}"""
        )
        // An object-valued key comes back as its JSON text.
        assertTrue(JSONObject(settings.getSettingsInfo("trip_config")).getBoolean("prefetch"))
        assertEquals(500L, settings.getClientDecisionTimeout())
        // The string "1" inside a group reads as true.
        assertTrue(settings.getBooleanSetting("cjpay_degrade_settings", "payagain_tip_text", false))
        // A missing key inside a present group gives the default. The static getBoolean reads the
        // same settings.
        assertFalse(CJPaySettingsManager.getBoolean("cjpay_degrade_settings", "other", false))
        assertEquals("1", CJPayABExperimentKeys.sweepingLight.value(true))
        // The string "300" is parsed to 300L.
        assertEquals(300L, CJPayABExperimentKeys.backToTopPreloadDelay.value(false))
    }
}
