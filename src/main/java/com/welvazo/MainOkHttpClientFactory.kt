/*
 * Builds the OkHttp client used by React Native networking. It attaches a React cookie jar and an
 * interceptor that adds a fixed referer header to each request before passing it on.
 */
package com.welvazo

import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.ReactCookieJarContainer
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class MainOkHttpClientFactory : OkHttpClientFactory {
    companion object {
        const val REFERER_NAME = "referer"
        const val REFERER_VALUE = "*.shop.example"
    }

    override fun createNewNetworkModuleClient(): OkHttpClient {
        return OkHttpClient()
                .newBuilder()
                .cookieJar(ReactCookieJarContainer())
                .addInterceptor(this::addReferer)
                .build()
    }

    /**
     * addHeader appends rather than replaces, so a request that already has a referer leaves with
     * two values.
     */
    private fun addReferer(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val refererRequest = request
                .newBuilder()
                .addHeader(REFERER_NAME, REFERER_VALUE)
                .build()
        return chain.proceed(refererRequest)
    }
}
