/*
 * Checks that getBlackBox resolves null on an immediate call, then, once retried, gives the same
 * string DevicePrint.getBlackbox returns for the app.
 */
package com.welvazo

import com.iovation.mobile.android.DevicePrint
import com.welvazo.rniovation.RNIovationModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BlackBoxTest {
    @Test
    fun getBlackBoxResolvesTheBackgroundDevicePrint() {
        val host = ReactHost()
        val module = host.module<RNIovationModule>()
        assertNull(host.resolve(module::getBlackBox))
        val blackBox = eventually { host.resolve(module::getBlackBox)!! }

        assertEquals(DevicePrint.getBlackbox(host.app), blackBox)
    }
}
