/*
 * Sends TYPE_WINDOW_STATE_CHANGED events to ProtectService and checks which lock screen, if any,
 * it starts for the package now in front. Apps get a launcher activity in the shadow package
 * manager and are imported into DBManager, and only some are locked. protectType chooses between
 * the pattern and PIN screens, and isProtectAllApp extends locking to every imported app. No event
 * starts anything before the service is connected.
 */
package com.app.protector.pincode.pattern.protectapp

import android.accessibilityservice.AccessibilityService
import android.content.ComponentName
import android.graphics.drawable.ColorDrawable
import android.view.accessibility.AccessibilityEvent
import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.models.App
import com.app.protector.pincode.pattern.protectapp.services.ProtectService
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PinCodeActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.MainActivity
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The accessibility service locks protected apps when they come to the front. */
class ProtectServiceTest : AppTest() {

    /**
     * Built per test instance, and JUnit creates a new instance for each test.
     */
    private val service = Robolectric.setupService(ProtectService::class.java)

    /** Installs and imports [all], locks [locked]. */
    private fun apps(all: List<String>, vararg locked: String) {
        all.forEach { shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(it, "$it.Main")) }
        DBManager.INSTANCE.importAllApp(ArrayList(all.map { App(it, it, ColorDrawable()) }))
        locked.forEach { DBManager.INSTANCE.addNewAppProtect(it) }
    }

    /**
     * onServiceConnected is protected in AccessibilityService, so it is called by reflection.
     */
    private fun connect() = AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(service)

    /** Brings [pkg] to the front; returns the screen the service started, if any. */
    private fun open(pkg: String, cls: String = "$pkg.Main"): String? {
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
                .apply { packageName = pkg; className = cls })
        val next = shadowOf(service).nextStartedActivity ?: return null
        // Every lock screen the service starts must carry the front package in its "package"
        // extra.
        assertEquals(pkg, next.getStringExtra("package"))
        return next.component!!.className
    }

    @Test
    fun lockedAppStartsPatternOrPinScreen() {
        connect()
        apps(listOf("com.mail", "com.bank"), "com.mail", "com.bank")
        assertEquals(PatternActivity::class.java.name, open("com.mail"))
        // Setting 1 switches the service to PinCodeActivity. Before that, the pattern screen is
        // used.
        AppPreferences.protectType = 1
        assertEquals(PinCodeActivity::class.java.name, open("com.bank"))
    }

    @Test
    fun lockRules() {
        val own = app.packageName
        // com.gone is locked but never imported, and it gets its activity only after the import.
        apps(listOf("com.mail", "com.free", "com.bank", own), "com.mail", "com.gone", own)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("com.gone", "com.gone.Main"))
        // Nothing is started before connect().
        assertNull(open("com.mail"))
        connect()
        assertNull(open("com.free"))
        // The app's own package is locked, yet its MainActivity coming to the front starts
        // nothing.
        assertNull(open(own, MainActivity::class.java.name))
        assertNull(open("com.gone"))
        assertNotNull(open("com.mail"))
        // A repeated event for com.mail, with no other app in front in between, starts nothing.
        assertNull(open("com.mail"))
        // com.bank is imported but not locked.
        assertNull(open("com.bank"))
        AppPreferences.isProtectAllApp = true
        // With lock-all on, the unlocked com.free is locked. com.gone still is not, since it was
        // never imported.
        assertNotNull(open("com.free"))
        assertNull(open("com.gone"))
    }
}
