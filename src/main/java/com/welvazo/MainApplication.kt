/*
 * Runs the app as a React Native application: the host, with developer support off, serves React's
 * main package, the community WebView package and the app's own package, and onCreate installs the
 * app's OkHttp client factory for the network module.
 */
package com.welvazo

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.shell.MainReactPackage
import com.reactnativecommunity.webview.RNCWebViewPackage

class MainApplication : Application(), ReactApplication {

    /**
     * Created once per application, and getReactNativeHost always returns this same instance; the
     * tests' ReactHost reads its package list by reflection.
     */
    private val reactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport(): Boolean = false

        override fun getPackages(): List<ReactPackage> =
                listOf(MainReactPackage(), RNCWebViewPackage(), WelvazoPackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

    override fun onCreate() {
        super.onCreate()
        // Every client that React Native's network module builds comes from this factory.
        OkHttpClientProvider.setOkHttpClientFactory(MainOkHttpClientFactory())
    }
}
