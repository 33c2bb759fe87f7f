/*
 * Walks through every job once as JavaScript would meet it, printing results instead of asserting
 * them. It covers the header the network client adds, both Play services dialogs, the awaited
 * device print, the SIM country with and without a SIM around a reset, and two links through the
 * payment web view's client, then replays the events JavaScript would receive.
 */
package com.welvazo

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.telephony.TelephonyManager
import com.facebook.react.modules.network.OkHttpClientProvider
import com.welvazo.availabilityManager.RNAvailabilityManagerModule
import com.welvazo.rniovation.RNIovationModule
import com.welvazo.simcountry.RNSimCountryModule
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.net.InetAddress
import java.util.TimeZone

/**
 * The start (README): boots MainApplication under Robolectric, takes the app's modules and view
 * manager from its package and calls each job as JavaScript would, printing what JavaScript receives.
 */
@RunWith(RobolectricTestRunner::class)
class AppExample {
    private val host = ReactHost()

    /**
     * Prints the quoted title and message, then the labels of whichever positive and negative
     * buttons exist with text, as a list such as [Close].
     */
    private fun describe(dialog: AlertDialog) = "\"${shadowOf(dialog).title}\": \"${shadowOf(dialog).message}\" " +
            listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)
                    .mapNotNull { dialog.getButton(it)?.text?.toString()?.takeIf(String::isNotEmpty) }

    @Test
    fun run() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("ok"))
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            // createClient goes through the factory MainApplication installed; closing the
            // response frees the connection.
            OkHttpClientProvider.createClient().newCall(Request.Builder().url(server.url("/products")).build()).execute().close()
            println("1. network: ${server.url("/products")} saw referer: ${server.takeRequest().getHeader("referer")}")
        }

        val availability = host.module<RNAvailabilityManagerModule>()
        println("2. verifyGooglePlayServicesAvailability -> ${host.resolve(availability::verifyGooglePlayServicesAvailability)}")
        // The dialog shows only after main-looper work runs, which eventually idles between tries.
        val libraryDialog = eventually { ShadowAlertDialog.getLatestAlertDialog()!! }
        println("   Play services missing, dialog: ${describe(libraryDialog)}")
        host.startPlayServicesUpdate()
        println("   verifyGooglePlayServicesAvailability -> ${host.resolve(availability::verifyGooglePlayServicesAvailability)}")
        // Waits for a dialog other than the first, since the latest dialog could otherwise still
        // be the library's.
        println("   Play services updating, dialog: ${describe(eventually { ShadowAlertDialog.getLatestAlertDialog().takeIf { it != libraryDialog }!! })}")

        // An immediate call can resolve null, so it is retried until non-null.
        println("3. getBlackBox -> ${eventually { host.resolve(host.module<RNIovationModule>()::getBlackBox)!! }}")

        val country = host.module<RNSimCountryModule>()
        val telephony = shadowOf(host.app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"))
        telephony.setSimCountryIso("it")
        // The SIM wins over the time zone, and the second read reports the cached code.
        println("4. SIM \"it\", time zone Europe/Berlin: constants ${country.constants}, again ${country.constants}")
        println("5. resetCachedCountryCode -> ${host.resolve(country::resetCachedCountryCode)}")
        telephony.setSimCountryIso("")
        // After the reset an empty SIM falls back to the time zone's country, again cached on the
        // second read.
        println("   no SIM (\"\"): constants ${country.constants}, again ${country.constants}")

        val view = host.createWebView(11)
        val client = shadowOf(view).webViewClient
        for (url in listOf("welvazo://payment/success?order=42", "https://shop.example/checkout")) {
            println("6. PaymentWebView link $url: not loaded here = ${client.shouldOverrideUrlLoading(view, url)}")
        }
        host.receivedEvents().forEach { (name, data) -> println("   event $name: url ${data.getString("url")}") }
    }
}
