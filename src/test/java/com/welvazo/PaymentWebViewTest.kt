/*
 * Drives the payment web view's client directly: links with the app's own scheme are refused and
 * turned into onInternalRedirect events, other links go to the WebView library's client, and only
 * that one event name is exported.
 */
package com.welvazo

import android.net.Uri
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentWebViewTest {
    /**
     * JUnit makes a new instance per test, so each test starts with its own host and an empty
     * event record.
     */
    private val host = ReactHost()
    private val view = host.createWebView(7)
    private val client = shadowOf(view).webViewClient

    @Test
    fun welvazoLinksAreNotLoadedAndReachJavaScript() {
        val request = mock(WebResourceRequest::class.java)
        `when`(request.url).thenReturn(Uri.parse("welvazo://payment/done?id=2"))

        assertTrue(client.shouldOverrideUrlLoading(view, "welvazo://payment/done?id=1"))
        // The request overload reads the URL from the mocked request; events arrive in call order,
        // id=1 then id=2.
        assertTrue(client.shouldOverrideUrlLoading(view, request))
        assertEquals(listOf("onInternalRedirect" to "welvazo://payment/done?id=1", "onInternalRedirect" to "welvazo://payment/done?id=2"),
                host.receivedEvents().map { (name, data) -> name to data.getString("url") })
    }

    @Test
    fun otherLinksGoToTheBaseClient() {
        client.shouldOverrideUrlLoading(view, "https://shop.example/pay")

        assertEquals(listOf("topShouldStartLoadWithRequest" to "https://shop.example/pay"),
                host.receivedEvents().map { (name, data) -> name to data.getString("url") })
    }

    @Test
    fun exportedEventNamesOnInternalRedirect() {
        val constants = host.viewManager.exportedCustomDirectEventTypeConstants!!
        assertEquals(mapOf("onInternalRedirect" to mapOf("registrationName" to "onInternalRedirect")), constants)
    }
}
