/*
 * Checks the CJServiceManager registry. An implementation registered for an interface class comes
 * back as the same instance from getService, getCJService and getOrNull. A class never registered
 * gives null from all three and makes getServiceNonNull throw IllegalStateException.
 */
package com.bytedance.caijing.sdk.infra.base.core.di

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CJServiceManagerTest {
    interface Greeter {
        fun greet(): String
    }

    /**
     * No test registers this interface, so every lookup of it misses.
     */
    interface NeverRegistered

    @Test
    fun registeredImplIsFoundByItsInterfaceAndUnregisteredGivesNull() {
        val impl = object : Greeter {
            override fun greet() = "hi"
        }
        // No unregister call follows, so this registration can outlive the test within the same
        // process.
        CJServiceManager.register(Greeter::class.java, impl)

        assertSame(impl, CJServiceManager.getService(Greeter::class.java))
        assertSame(impl, getCJService(Greeter::class.java))
        assertSame(impl, getOrNull(Greeter::class.java))
        assertEquals("hi", CJServiceManager.getServiceNonNull(Greeter::class.java).greet())

        assertNull(CJServiceManager.getService(NeverRegistered::class.java))
        assertNull(getCJService(NeverRegistered::class.java))
        assertNull(getOrNull(NeverRegistered::class.java))
    }

    @Test(expected = IllegalStateException::class)
    fun getServiceNonNullThrowsWhenNothingIsRegistered() {
        CJServiceManager.getServiceNonNull(NeverRegistered::class.java)
    }
}
