/*
 * Checks the stored pattern "0124" against patterns drawn on three screens: the splash, the lock
 * screen started for a package, and PatternManagerActivity, where the pattern is changed. drawn()
 * draws on the pad and returns the tv_state text, so each assert pairs an input with the message
 * it shows. A success finishes the splash and the manager only after a delay, which the tests step
 * through with idle. The lock screen finishes at once.
 */
package com.app.protector.pincode.pattern.protectapp

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternManagerActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.SplashActivity
import com.app.protector.pincode.pattern.protectapp.utils.Actions
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The stored pattern confirmed on the splash, on the lock screen and when changed. */
class PatternLockTest : AppTest() {

    /**
     * Draws the digits as dot indexes on pattern_view, then returns the state message shown after
     * that input.
     */
    private fun Activity.drawn(pattern: String): String {
        draw(view(R.id.pattern_view), pattern)
        return text(R.id.tv_state)
    }

    /**
     * Lock screen for "com.notes". The target package is passed in the "package" extra.
     */
    private fun lockScreen() = Robolectric.buildActivity(PatternActivity::class.java,
            Intent(app, PatternActivity::class.java).putExtra("package", "com.notes")).setup().get()

    @Test
    fun laterStartConfirmsStoredPattern() {
        AppPreferences.patternCode = "0124"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(1500)
        assertEquals(app.getString(R.string.confirm_protect_pattern_failed), splash.drawn("0125"))
        // Three dots give the too-short message, not the failure message. idle(700) waits out the
        // message, and the splash must still be open.
        assertEquals(app.getString(R.string.pattern_is_too_short), splash.drawn("012"))
        idle(700)
        assertFalse(splash.isFinishing)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.other" })
        // An ACTION_GO_TO_APP broadcast sent from another package's context must not finish the
        // splash.
        app.createPackageContext("com.other", 0).sendBroadcast(Intent(Actions.ACTION_GO_TO_APP))
        idle()
        assertFalse(splash.isFinishing)
        assertEquals(app.getString(R.string.confirm_protect_pattern_success), splash.drawn("0124"))
        // Success finishes the splash only after a delay. It is still open after 699 ms and
        // finishing after 1 ms more, so the delay is 700 ms.
        idle(699)
        assertFalse(splash.isFinishing)
        idle(1)
        assertTrue(splash.isFinishing)

        // A second splash is destroyed while its error messages are still pending. Idling
        // afterwards runs those queued callbacks after destroy, and they must not throw.
        val left = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(1500)
        left.get().drawn("0125")
        left.get().drawn("012")
        left.pause().stop().destroy()
        idle(700)
    }

    @Test
    fun lockScreenShowsAppAndOpensOnStoredPattern() {
        AppPreferences.patternCode = "0124"
        AppPreferences.screenBackground = R.drawable.bg_3
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.notes"
            applicationInfo = ApplicationInfo().apply { packageName = "com.notes"; nonLocalizedLabel = "Notes" }
        })
        // A distinct drawable instance, so assertSame shows the lock screen displays the icon the
        // package manager returns, unchanged.
        val icon = ColorDrawable(7)
        shadowOf(app.packageManager).setUnbadgedApplicationIcon("com.notes", icon)
        val lock = lockScreen()
        idle()
        assertSame(icon, lock.view<ImageView>(R.id.im_app).drawable)
        assertEquals("Notes", lock.text(R.id.tv_app_name))
        // The lock screen's background comes from AppPreferences.screenBackground.
        assertEquals(R.drawable.bg_3, shadowOf(lock.view<android.view.View>(R.id.layout_background).background).createdFromResId)
        assertEquals(app.getString(R.string.pattern_confirm_is_incorrect), lock.drawn("0125"))
        assertEquals(app.getString(R.string.pattern_is_too_short), lock.drawn("01"))
        assertFalse(lock.isFinishing)
        // The correct pattern finishes the lock screen at once, with no idle, unlike the splash.
        lock.drawn("0124")
        assertTrue(lock.isFinishing)
    }

    @Test
    fun cancelAndBackGoHome() {
        // Runs the same check twice, with the Cancel view and with the back key. Both must start
        // the home screen and finish.
        for (back in listOf(false, true)) {
            val lock = lockScreen()
            if (back) lock.onBackPressed() else lock.view<android.view.View>(R.id.tv_cancel).performClick()
            val home = shadowOf(lock).nextStartedActivity
            assertEquals(Intent.ACTION_MAIN, home.action)
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
            assertTrue(lock.isFinishing)
        }
    }

    @Test
    fun changePatternNeedsOldThenDifferentConfirmedNew() {
        AppPreferences.patternCode = "0124"
        val manager = Robolectric.buildActivity(PatternManagerActivity::class.java).setup().get()
        // The old pattern must match first. Then the new pattern must differ from the old one, so
        // redrawing 0124 is refused.
        assertEquals(app.getString(R.string.old_pattern_is_incorrect), manager.drawn("0125"))
        assertEquals(app.getString(R.string.old_pattern_correct), manager.drawn("0124"))
        assertEquals(app.getString(R.string.new_pattern_must_be_different_for_old), manager.drawn("0124"))
        manager.drawn("3456")
        // 3456 is taken as the new pattern. After 700 ms the prompt asks for confirmation.
        idle(700)
        assertEquals(app.getString(R.string.confirm_new_pattern), manager.text(R.id.tv_state))
        // A mismatched confirmation sends the flow back. The next 3458 is taken as the new pattern
        // and the one after it as its confirmation.
        assertEquals(app.getString(R.string.pattern_confirm_is_incorrect), manager.drawn("3457"))
        manager.drawn("3458")
        manager.drawn("3458")
        // The new pattern is saved at once, while the finish follows 700 ms later.
        assertEquals("3458", AppPreferences.patternCode)
        assertFalse(manager.isFinishing)
        idle(700)
        assertTrue(manager.isFinishing)
    }
}
