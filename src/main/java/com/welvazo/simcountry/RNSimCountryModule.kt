/*
 * Exposes a country code and its source as React Native constants, trying a cached SIM code, a
 * cached timezone code, the live SIM ISO, the default timezone's country, then a fixed "FR". Live
 * SIM and timezone results are saved to private shared preferences for later calls, and
 * resetCachedCountryCode removes both saved keys so the next getConstants looks them up again.
 */
package com.welvazo.simcountry

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.telephony.TelephonyManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import java.util.Locale
import java.util.TimeZone

/**
 * Looks up the default timezone's ID, not the receiver's, in the map from
 * getCountryCodesByTimezone; an ID missing from that map gives null.
 */
val TimeZone.countryCode: String?
  get() = getCountryCodesByTimezone()[TimeZone.getDefault().id]

class RNSimCountryModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

  private var reactContext: ReactApplicationContext = context
  private var pref: SharedPreferences

  init {
    pref = reactContext.getSharedPreferences(PREFS_FILENAME, Activity.MODE_PRIVATE)
  }

  override fun getConstants(): MutableMap<String, Any> {
    val constants: MutableMap<String, Any> = HashMap()

    // The SIM cache is checked first, so a stored SIM code wins even when a timezone code is also
    // stored.
    pref.getString(countryCodeSimKey, null)?.let {
      constants.put(countryCodeKey, it)
      constants.put(countryProviderKey, "SIM_CACHED")
      return constants
    }

    pref.getString(countryCodeTimezoneKey, null)?.let {
      constants.put(countryCodeKey, it)
      constants.put(countryProviderKey, "TIMEZONE_CACHED")
      return constants
    }

    with (reactApplicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?) {
      // A missing TelephonyManager or a null or empty ISO (no SIM) falls through to the timezone
      // lookup. Codes are uppercased, so "fr" becomes "FR".
      this?.simCountryIso?.ifEmpty { null }?.uppercase(Locale.ROOT)?.let {
        constants.put(countryCodeKey, it)
        constants.put(countryProviderKey, "SIM")

        val editor = pref.edit()
        editor.putString(countryCodeSimKey, it)
        editor.apply()
        return constants
      }
    }

    // Reached only when neither cache nor the SIM yields a code; the result is uppercased and
    // cached under the timezone key.
    TimeZone.getDefault().countryCode?.uppercase(Locale.ROOT)?.let {
      constants.put(countryCodeKey, it)
      constants.put(countryProviderKey, "TIMEZONE")

      val editor = pref.edit()
      editor.putString(countryCodeTimezoneKey, it)
      editor.apply()
      return constants
    }

    // Used when every lookup fails; it is not cached, so later calls retry the lookups.
    val fallback = "FR"
    constants.put(countryCodeKey, fallback)
    constants.put(countryProviderKey, "FALLBACK")

    return constants
  }

  @ReactMethod
  fun resetCachedCountryCode(promise: Promise) {
    val editor = pref.edit()
    editor.remove(countryCodeSimKey)
    editor.remove(countryCodeTimezoneKey)
    editor.apply()
    promise.resolve(true)
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  companion object {
    private const val REACT_CLASS = "RNSimCountryCode"
    private const val PREFS_FILENAME = "com.meetic.welvazo.prefs"
    private const val countryCodeKey = "countryCode"
    private const val countryCodeSimKey = "welvazo/country/sim"
    private const val countryCodeTimezoneKey = "welvazo/timzone/sim"
    private const val countryProviderKey = "countryProvider"
  }
}
