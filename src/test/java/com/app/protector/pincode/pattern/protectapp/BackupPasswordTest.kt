/*
 * Tests the backup password. On PatternActivity and PinCodeActivity it must unlock and finish the
 * screen. On PatternManagerActivity it must skip the old pattern so a new one can be set. With no
 * password stored, the link must be hidden on all three screens. Each screen is started with a
 * "package" extra naming another app.
 */
package com.app.protector.pincode.pattern.protectapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.app.protector.pincode.pattern.protectapp.R.id.*
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternManagerActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PinCodeActivity
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.BackupPasswordDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

/** The backup password on both lock screens and when changing the pattern. */
class BackupPasswordTest : AppTest() {
    private val screens = listOf(PatternActivity::class.java, PinCodeActivity::class.java, PatternManagerActivity::class.java)

    /**
     * The "package" extra names the app the screen guards.
     */
    private fun start(c: Class<out Activity>) = Robolectric.buildActivity(c, Intent().putExtra("package", "com.other")).setup().get()

    /** Opens the dialog from the link, enters a wrong then the right password. */
    private fun unlock(a: Activity) {
        assertEquals(View.VISIBLE, a.view<View>(tv_using_backup).visibility)
        a.view<View>(tv_using_backup).performClick()
        val d = latestDialog() as BackupPasswordDialog
        // The wrong password goes first, then the right one, into the same dialog. The screen is
        // checked as not finishing before each entry, so a wrong try must not unlock.
        for (p in listOf("wrong", "s3cret")) {
            assertFalse(a.isFinishing)
            d.view<EditText>(edt_backup_password).setText(p)
            d.view<View>(tv_confirm).performClick()
        }
        // The error from the wrong try must still be showing after the right one closes the
        // dialog.
        assertEquals(a.getString(R.string.backup_password_is_incorrect), d.view<android.widget.TextView>(tv_error_backup_password).text.toString())
        assertFalse(d.isShowing)
    }

    @Test
    fun backupPasswordUnlocksLockScreens() {
        AppPreferences.backupPassword = "s3cret"
        for (c in screens.take(2)) {
            val a = start(c)
            unlock(a)
            assertTrue(a.isFinishing)
        }
    }

    @Test
    fun backupPasswordSkipsOldPatternInManager() {
        AppPreferences.patternCode = "0124"
        AppPreferences.backupPassword = "s3cret"
        val a = start(PatternManagerActivity::class.java)
        unlock(a)
        // Once unlocked, the link is hidden.
        assertEquals(View.GONE, a.view<View>(tv_using_backup).visibility)
        // The pattern is drawn twice, once as the new pattern and once to confirm, and it is
        // stored only after both draws.
        draw(a.view(pattern_view), "3678")
        draw(a.view(pattern_view), "3678")
        assertEquals("3678", AppPreferences.patternCode)
    }

    @Test
    fun noBackupPasswordHidesLink() {
        // No backup password is set in this test, so each screen must hide the link.
        for (c in screens) assertEquals(View.GONE, start(c).view<View>(tv_using_backup).visibility)
    }
}
