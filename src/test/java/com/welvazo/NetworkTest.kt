/*
 * Checks that a client built through React Native's provider, and so by the app's factory, sends
 * exactly one Referer value and keeps React Native's cookie jar container.
 */
package com.welvazo

import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Test
    fun reactNativeClientSendsRefererAndUsesReactCookieJar() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse())
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            val client = OkHttpClientProvider.createClient()
            client.newCall(Request.Builder().url(server.url("/")).build()).execute().close()

            // values returns every Referer header, so a duplicated header would fail here, not
            // only a wrong value.
            assertEquals(listOf("*.shop.example"), server.takeRequest().headers.values("referer"))
            assertTrue(client.cookieJar is ReactCookieJarContainer)
        }
    }
}
