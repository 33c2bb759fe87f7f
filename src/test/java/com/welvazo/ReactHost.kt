/*
 * Builds just enough of React Native to run the app's package under Robolectric: mocked bridge
 * pieces capture dispatched events, and the context is attached to them and resumed with a real
 * activity before the package's modules and view manager are created from it. Helpers replay
 * captured events, read a promise's resolved value and put Play services into an updating state.
 */
package com.welvazo

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.os.Looper
import android.webkit.WebView
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptContextHolder
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerModule
import com.facebook.react.uimanager.events.Event
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.mockito.Mockito.RETURNS_MOCKS
import org.mockito.Mockito.any
import org.mockito.Mockito.doAnswer
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** React Native's native maps can't load on the JVM: its Java-only map stands in (robolectric.properties). */
@Implements(Arguments::class)
class ShadowArguments {
    companion object {
        /**
         * Every map created through Arguments in these tests is a JavaOnlyMap, which
         * receivedEvents reads back as a ReadableMap.
         */
        @JvmStatic
        @Implementation
        fun createMap(): WritableMap = JavaOnlyMap()
    }
}

/**
 * Does React Native's part for the tests and the example, and no more: takes the app's own package
 * from the running MainApplication's ReactNativeHost, creates its modules and view manager, records
 * what the views dispatch, and resumes an activity as the current one.
 */
class ReactHost {
    /**
     * The cast fails unless Robolectric built the manifest's MainApplication, whose onCreate has
     * then already installed the client factory.
     */
    val app = RuntimeEnvironment.getApplication() as MainApplication
    val context = ReactApplicationContext(app)
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<Event<*>>()
    // React Native's instance manager reads the host's (protected) package list from inside the host.
    private val appPackage = ReactNativeHost::class.java.getDeclaredMethod("getPackages")
            .apply { isAccessible = true }.invoke(app.reactNativeHost)
            .let { it as List<*> }.filterIsInstance<WelvazoPackage>().single()

    /**
     * Must stay above modules and viewManager: initializers run in order, so moving it down would
     * create modules on a context with no instance or current activity.
     */
    init {
        val dispatcher = mock(EventDispatcher::class.java)
        // Every dispatched event is kept in order, not sent anywhere.
        doAnswer { events.add(it.getArgument(0)) }.`when`(dispatcher).dispatchEvent(any())
        val uiManager = mock(UIManagerModule::class.java)
        `when`(uiManager.eventDispatcher).thenReturn(dispatcher)
        val catalyst = mock(CatalystInstance::class.java)
        // RETURNS_MOCKS answers queue lookups with mocks instead of null.
        `when`(catalyst.reactQueueConfiguration).thenReturn(mock(ReactQueueConfiguration::class.java, RETURNS_MOCKS))
        `when`(catalyst.getNativeModule(UIManagerModule::class.java)).thenReturn(uiManager)
        `when`(catalyst.javaScriptContextHolder).thenReturn(JavaScriptContextHolder(0))
        context.initializeWithInstance(catalyst)
        // Makes the activity, already taken through create, start and resume by setup, the
        // context's current activity.
        context.onHostResume(activity)
    }

    val modules = appPackage.createNativeModules(context)
    val viewManager = appPackage.createViewManagers(context).single()

    /**
     * single throws when the package has none or more than one module of type T.
     */
    inline fun <reified T> module(): T = modules.filterIsInstance<T>().single()

    fun createWebView(tag: Int): WebView =
            viewManager.createView(tag, ThemedReactContext(context, activity), null, null, null) as WebView

    /** A Play Store and an install session of Play services: the library then answers SERVICE_UPDATING, not user-resolvable. */
    fun startPlayServicesUpdate() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
        })
        // The session is only created in Robolectric's installer, never committed.
        app.packageManager.packageInstaller.createSession(
                PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
                        .apply { setAppPackageName("com.google.android.gms") })
    }

    /** What JavaScript receives from the dispatched events: name and data, in order. */
    fun receivedEvents(): List<Pair<String, ReadableMap>> {
        // Events are not cleared, so each call replays all of them from the start into a fresh
        // list; the target tag is ignored and an event without data fails on the !!.
        val received = mutableListOf<Pair<String, ReadableMap>>()
        val emitter = object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                received.add(eventName to event!!)
            }

            // Touch events are dropped.
            override fun receiveTouches(eventName: String, touches: WritableArray, changedIndices: WritableArray) {}
        }
        events.forEach { it.dispatch(emitter) }
        return received
    }

    /** The value a JavaScript caller gets from a promise-taking method. */
    fun resolve(call: (Promise) -> Unit): Any? {
        var result: Any? = null
        // Only a resolve made during call is seen; a later one leaves null. A rejection throws,
        // failing the test with the reject arguments.
        call(PromiseImpl({ result = it[0] }, { throw AssertionError("rejected: ${it.toList()}") }))
        return result
    }
}

/** Retries block, running the main looper between tries, until it stops throwing (5 s at most). */
fun <T> eventually(block: () -> T): T {
    // Example: a block failing on !! until a posted dialog appears succeeds on the first try after
    // idle runs the post; past 5000 ms the last failure is rethrown.
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        try {
            return block()
        } catch (e: Throwable) {
            if (System.currentTimeMillis() > end) throw e
            // The pause lets background threads, such as doAsync tasks, move on between tries.
            Thread.sleep(20)
        }
    }
}
