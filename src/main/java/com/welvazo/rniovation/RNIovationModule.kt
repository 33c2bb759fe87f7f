package com.welvazo.rniovation

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class RNIovationModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

  private val blackBoxManager: BlackBoxManager

  init {
    // Kept in the companion so emitDeviceEvent can reach the JS emitter; each new module replaces
    // the previous context.
    reactContext = context
    blackBoxManager = BlackBoxManager(context)
  }

  // Module Code
  @ReactMethod
  fun getBlackBox(promise: Promise) {
    // Resolves whatever value the background DevicePrint task has stored in blackBoxManager by the
    // time JavaScript calls this, or null while the task still runs.
    promise.resolve(blackBoxManager.blackBox)
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  companion object {
    const val REACT_CLASS = "RNIovation"
    private var reactContext: ReactApplicationContext? = null

    private fun emitDeviceEvent(eventName: String, eventData: WritableMap?) {
      if (reactContext != null) {
        reactContext?.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          ?.emit(eventName, eventData)
      }
    }
  }
}
