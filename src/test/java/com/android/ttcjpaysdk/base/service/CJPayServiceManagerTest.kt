package com.android.ttcjpaysdk.base.service

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class CJPayServiceManagerTest {
    @Test
    fun findsOnlyRegisteredServices() {
        val hostService = object : ICJPayHostService {
            override fun isLivePluginAvailable() = true
        }
        val manager = CJPayServiceManager.getInstance()
        manager.registerIService(ICJPayHostService::class.java, hostService)
        assertSame(hostService, manager.getIService(ICJPayHostService::class.java))
        assertNull(manager.getIService(ICJPayH5Service::class.java))
        manager.registerIService(ICJPayHostService::class.java, null)
        assertNull(manager.getIService(ICJPayHostService::class.java))
    }
}
