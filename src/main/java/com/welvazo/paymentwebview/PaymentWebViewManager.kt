/*
 * Registers a PaymentWebView component that reuses the community WebView manager but installs its
 * own client. Navigations using the welvazo scheme are stopped and reported to JavaScript as
 * onInternalRedirect events. Other URLs go to the base client's handling.
 */
package com.welvazo.paymentwebview

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.reactnativecommunity.webview.RNCWebViewManager

class PaymentWebViewManager : RNCWebViewManager() {
    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Only assigns the custom client; the base method is not called.
     */
    override fun addEventEmitters(reactContext: ThemedReactContext, view: WebView) {
        view.webViewClient = PaymentWebViewClient()
    }

    /**
     * The event name doubles as its registrationName, so JavaScript receives it through an
     * onInternalRedirect prop.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        return MapBuilder.of(OnInternalRedirectingEvent.EVENT_NAME, MapBuilder.of("registrationName", OnInternalRedirectingEvent.EVENT_NAME))
    }

    private class PaymentWebViewClient : RNCWebViewManager.RNCWebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return handleUri(view, Uri.parse(url))
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            return handleUri(view, request.url)
        }

        private fun handleUri(view: WebView, uri: Uri): Boolean {
            if (uri.scheme == SCHEME) {
                val event = createWebViewEvent(view, uri.toString())
                dispatchEvent(view, OnInternalRedirectingEvent(view.id, event))
                return true
            }
            return super.shouldOverrideUrlLoading(view, uri.toString())
        }
    }

    companion object {
        private const val REACT_CLASS = "PaymentWebView"
        private const val SCHEME = "welvazo"
    }
}
