/*
 * Hands React Native the app's native code: three modules (Play services availability, the device
 * print and the SIM country) and one view manager for the payment web view. Each list is built
 * fresh with the given context on every call.
 */
package com.welvazo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.welvazo.availabilityManager.RNAvailabilityManagerModule
import com.welvazo.paymentwebview.PaymentWebViewManager
import com.welvazo.rniovation.RNIovationModule
import com.welvazo.simcountry.RNSimCountryModule

class WelvazoPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
            listOf(RNAvailabilityManagerModule(reactContext), RNIovationModule(reactContext), RNSimCountryModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> =
            listOf(PaymentWebViewManager())
}
