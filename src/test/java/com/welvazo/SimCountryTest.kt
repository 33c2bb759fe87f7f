/*
 * Pins down how the module picks the country code and its provider: the SIM first, upper-cased,
 * then the time zone's country, then a fixed fallback, with the first two cached until
 * resetCachedCountryCode.
 */
package com.welvazo

import android.content.Context
import android.telephony.TelephonyManager
import com.welvazo.simcountry.RNSimCountryModule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SimCountryTest {
    /**
     * Taken before any test changes it; the default time zone is JVM-wide, so restoreTimeZone puts
     * it back after each test.
     */
    private val defaultTimeZone = TimeZone.getDefault()
    private val host = ReactHost()
    private val module = host.module<RNSimCountryModule>()

    /**
     * Tests pass both null and an empty string as no SIM.
     */
    private fun setSim(iso: String?, timeZone: String) {
        shadowOf(host.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso(iso)
        TimeZone.setDefault(TimeZone.getTimeZone(timeZone))
    }

    private fun read() = module.constants.let { it["countryCode"] to it["countryProvider"] }

    @After
    fun restoreTimeZone() = TimeZone.setDefault(defaultTimeZone)

    @Test
    fun simCodeIsUpperCasedThenCached() {
        setSim("fr", "Europe/Berlin")
        assertEquals("FR" to "SIM", read())
        setSim("de", "Europe/Berlin")
        // The cache wins over a new SIM: still FR, now marked SIM_CACHED.
        assertEquals("FR" to "SIM_CACHED", read())
    }

    @Test
    fun withoutSimTheTimeZoneCountryIsTakenThenCached() {
        setSim("", "Europe/Berlin")
        assertEquals("DE" to "TIMEZONE", read())
        setSim(null, "Europe/Paris")
        assertEquals("DE" to "TIMEZONE_CACHED", read())
    }

    @Test
    fun withNeitherTheFallbackIsGivenAndNotCached() {
        setSim(null, "UTC")
        // UTC names no country, so FR is given; since it is not cached, the next read takes the
        // new SIM.
        assertEquals("FR" to "FALLBACK", read())
        setSim("de", "UTC")
        assertEquals("DE" to "SIM", read())
    }

    @Test
    fun resetDropsTheCachedCodes() {
        setSim("fr", "Europe/Berlin")
        read()
        assertEquals(true, host.resolve(module::resetCachedCountryCode))
        setSim(null, "Europe/Berlin")
        assertEquals("DE" to "TIMEZONE", read())
        // Reset also drops a time-zone code, letting the new SIM through.
        assertEquals(true, host.resolve(module::resetCachedCountryCode))
        setSim("it", "Europe/Berlin")
        assertEquals("IT" to "SIM", read())
    }
}
