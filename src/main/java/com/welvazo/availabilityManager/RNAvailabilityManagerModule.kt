/*
 * Lets JavaScript check for Google Play services. The availability code is read on the calling
 * thread, and a UI-thread block then shows Google's resolution dialog or a plain alert if the code
 * is not SUCCESS. Both dialogs end in exitApplication. The promise resolves true at once, whatever
 * the check finds.
 */
package com.welvazo.availabilityManager

import android.app.AlertDialog
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RNAvailabilityManagerModule(private var reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    override fun getName(): String {
        return REACT_CLASS
    }

    @ReactMethod
    fun verifyGooglePlayServicesAvailability(promise: Promise) {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(reactContext)
        // The dialogs are built inside uiThread so they run on the main thread; resultCode was
        // captured before this hop.
        doAsync {
            uiThread {
                if (resultCode != ConnectionResult.SUCCESS) {
                    // Resolvable codes get Google's own dialog, and the trailing lambda is its
                    // cancel listener, so cancelling closes the app.
                    if (apiAvailability.isUserResolvableError(resultCode)) {
                        apiAvailability.showErrorDialogFragment(currentActivity, resultCode, REQUEST_CODE) {
                            exitApplication()
                        }
                    } else {
                        val builder = AlertDialog.Builder(currentActivity)
                        builder.setTitle("Error with GooglePlayService")
                        builder.setMessage("It seems that googleService is not installed and we can't provide you an easy way to install/upgrade.")
                        builder.setNegativeButton("Close") { _, _ ->
                            exitApplication()
                        }
                        builder.show()
                    }
                }
            }
        }
        promise.resolve(true)
    }

    /**
     * Finishes the current activity if there is one, then ends the whole process.
     */
    internal fun exitApplication() {
        currentActivity?.finish()
        System.exit(0)
    }

    companion object {
        private const val REACT_CLASS = "RNAvailabilityManager"
        private const val REQUEST_CODE = 1972
    }
}
