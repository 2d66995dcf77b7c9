/*
 * Runs a first start end to end. It launches MainActivity with the launcher intent, checks the
 * database file, its location and an upgrade, and follows the hand-off to SplashActivity. There it
 * waits for ConfirmPatternFragment, draws one pattern, checks that it is stored and that the
 * splash screen finishes. The database state comes from AppTest's reset before the test.
 */
package com.app.protector.pincode.pattern.protectapp

import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.ui.activities.MainActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.SplashActivity
import com.app.protector.pincode.pattern.protectapp.ui.fragments.ConfirmPatternFragment
import com.app.protector.pincode.pattern.protectapp.ui.fragments.IntroFragment
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app starts as a user starts it and creates its own pattern. */
class AppStartTest : AppTest() {

    @Test
    fun launcherStartsSplashWhichStoresFirstPattern() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // The database file must exist once MainActivity has been set up.
        assertTrue(File(DBManager.DB_PATH + DBManager.DB_NAME).exists())
        // The host's data folder (a temporary one here), not a fixed path of the primary user.
        assertTrue(File(DBManager.DB_PATH).canonicalPath.startsWith(File(System.getProperty("java.io.tmpdir")).canonicalPath))
        val helper = DBManager.DatabaseHelper(app)
        // Upgrading from version 1 to 2 on the live database must leave it usable; the insert and
        // lookup that follow check this.
        helper.onUpgrade(helper.writableDatabase, 1, 2)
        helper.close()
        assertTrue(DBManager.INSTANCE.addNewAppProtect("com.notes"))
        assertTrue(DBManager.INSTANCE.checkAppProtected("com.notes"))
        assertEquals("", AppPreferences.patternCode)
        // With no pattern stored, MainActivity's next started activity must be SplashActivity.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, next).setup().get()
        val fragments = splash.supportFragmentManager.fragments
        // Only IntroFragment is present at first; after 1500 ms of looper time,
        // ConfirmPatternFragment is the last fragment.
        assertTrue(fragments.single() is IntroFragment)
        idle(1500)
        val confirm = splash.supportFragmentManager.fragments.last() as ConfirmPatternFragment
        assertEquals(app.getString(R.string.draw_new_protect_pattern), splash.text(R.id.tv_state))

        // On a first start, a single four-dot draw is enough to store the pattern.
        draw(splash.view(R.id.pattern_view), "0124")
        assertEquals("0124", AppPreferences.patternCode)
        assertEquals(app.getString(R.string.create_protect_pattern_success), confirm.view!!.findViewById<android.widget.TextView>(R.id.tv_state).text.toString())
        // The splash screen must be finishing within 700 ms of the success message.
        idle(700)
        assertTrue(splash.isFinishing)
    }
}
