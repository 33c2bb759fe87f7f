/*
 * Checks both paths when Play services are not usable: the method resolves true each time, and
 * what changes is the dialog shown.
 */
package com.welvazo

import android.content.DialogInterface
import com.welvazo.availabilityManager.RNAvailabilityManagerModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AvailabilityManagerTest {
    private val host = ReactHost()
    private val module = host.module<RNAvailabilityManagerModule>()

    @Test
    fun missingPlayServicesShowLibraryErrorDialogOnCurrentActivity() {
        assertEquals(true, host.resolve(module::verifyGooglePlayServicesAvailability))

        // With nothing installed, the library's own error dialog fragment is added to the activity
        // ReactHost resumed, once the main looper has run.
        val fragment = eventually { host.activity.fragmentManager.findFragmentByTag("GooglePlayServicesErrorDialog")!! }
        assertNotNull((fragment as android.app.DialogFragment).dialog)
    }

    @Test
    fun unresolvableErrorShowsAlertWithCloseButton() {
        // A store plus a Play services install session makes the error unresolvable, so the module
        // builds its own alert with a Close button.
        host.startPlayServicesUpdate()

        assertEquals(true, host.resolve(module::verifyGooglePlayServicesAvailability))

        val dialog = eventually { ShadowAlertDialog.getLatestAlertDialog()!! }
        assertEquals("Error with GooglePlayService", shadowOf(dialog).title)
        assertEquals("It seems that googleService is not installed and we can't provide you an easy way to install/upgrade.",
                shadowOf(dialog).message)
        assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
    }
}
