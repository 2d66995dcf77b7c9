/*
 * Checks that on both lock screens the fingerprint icon shows only when
 * AppPreferences.isUsingFingerprint is set. A failed finger must update the dialog's status
 * without unlocking, cancel must close the dialog with the screen still open, and a recognised
 * finger must close the dialog and finish the screen.
 */
package com.app.protector.pincode.pattern.protectapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.app.protector.pincode.pattern.protectapp.R.id.*
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PinCodeActivity
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.FingerprintAuthenticateDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

/** The fingerprint on both lock screens. */
class FingerprintTest : AppTest() {
    private val screens = listOf(PatternActivity::class.java, PinCodeActivity::class.java)

    private fun start(c: Class<out android.app.Activity>) = Robolectric.buildActivity(c, Intent().putExtra("package", "com.other")).setup().get()

    @Test
    fun fingerprintUnlocksLockScreens() {
        // The sensor is faked once, before any screen starts, so the start-up checks see hardware
        // with one enrolled finger.
        val finger = fingerprintHardware()
        for (c in screens) {
            AppPreferences.isUsingFingerprint = false
            assertEquals(View.GONE, start(c).view<View>(im_using_fingerprint).visibility)
            AppPreferences.isUsingFingerprint = true
            val a = start(c)
            val icon = a.view<View>(im_using_fingerprint)
            assertEquals(View.VISIBLE, icon.visibility)
            icon.performClick()
            var d = latestDialog() as FingerprintAuthenticateDialog
            finger.authenticationFails()
            // Runs pending main-looper work, so the fake sensor's result reaches the dialog before
            // the checks.
            idle()
            assertEquals(a.getString(R.string.fingerprint_not_recognized), d.view<TextView>(tv_state).text.toString())
            d.view<View>(tv_cancel).performClick()
            assertFalse(d.isShowing)
            assertFalse(a.isFinishing)
            // A second tap opens a new dialog, so the latest dialog is fetched again.
            icon.performClick()
            d = latestDialog() as FingerprintAuthenticateDialog
            finger.authenticationSucceeds()
            idle()
            assertFalse(d.isShowing)
            assertTrue(a.isFinishing)
        }
    }
}
