/*
 * Drives MainActivity under Robolectric and checks its app list, lock toggles, lock-all switch,
 * accessibility prompt and rate dialog. Each test first calls start(), which installs three
 * launcher apps into the shadow package manager and builds the activity. It then clears queued
 * activity starts, so later asserts see only what the action under test launched. Lock state is
 * read in two ways: from DBManager, and from the drawable on each row's state icon. The rate test
 * passes AppPreferences from one MainActivity to the next.
 */
package com.app.protector.pincode.pattern.protectapp

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.Settings
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.models.App
import com.app.protector.pincode.pattern.protectapp.ui.activities.MainActivity
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.PermissionRequestDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.RateDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The main screen's app list, locks, lock-all, service prompt and rate dialog. */
class MainScreenTest : AppTest() {
    /**
     * Shared singleton database. Tests write to it before start() so the activity finds that state
     * when it builds its list.
     */
    private val db = DBManager.INSTANCE

    /**
     * Marks pkg as installed with a label and gives it an activity "$pkg.Main". The
     * ACTION_MAIN/CATEGORY_LAUNCHER filter is what makes that activity a launcher entry.
     */
    private fun install(pkg: String, label: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label } })
        val c = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(c)
        pm.addIntentFilterForActivity(c, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    }

    private fun start(): ActivityController<MainActivity> {
        // Packages are installed out of label order (Zulu, Alpha, Mike). The expected order Alpha,
        // Mike, Zulu therefore shows the list is sorted by label, not by package.
        install("a.zulu", "Zulu"); install("b.alpha", "Alpha"); install("c.mike", "Mike")
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        // Drops starts made during setup, so nextStartedActivity later returns only what a test
        // action launched.
        shadowOf(c.get()).clearNextStartedActivities()
        return c
    }

    /**
     * Takes the RecyclerView's attached child views in screen order, not adapter items. Row
     * indexes below are positions on screen.
     */
    private fun MainActivity.rows() = view<RecyclerView>(R.id.rv_app).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun MainActivity.labels() = rows().map { it.findViewById<TextView>(R.id.tv_app_name).text.toString() }
    /**
     * A row counts as locked only when its icon was created from ic_protect_on. Any other drawable
     * reads as false.
     */
    private fun MainActivity.locks() = rows().map { shadowOf(it.findViewById<ImageView>(R.id.im_protect_state).drawable).createdFromResId == R.drawable.ic_protect_on }

    @Test
    fun listsLauncherAppsSortedAndImportsThem() {
        // Seeds a stale entry that is not installed and locks c.mike in advance. The import on
        // start must drop old.pkg and keep Mike's lock, giving [false, true, false] for Alpha,
        // Mike, Zulu.
        db.importAllApp(arrayListOf(App("Old", "old.pkg", ColorDrawable())))
        db.addNewAppProtect("c.mike")
        val main = start().get()
        assertEquals(listOf("Alpha", "Mike", "Zulu"), main.labels())
        assertEquals(listOf(false, true, false), main.locks())
        assertNotNull(main.rows()[0].findViewById<ImageView>(R.id.im_icon_app).drawable)
        assertTrue(db.checkInstalledApp("a.zulu") && db.checkInstalledApp("b.alpha") && db.checkInstalledApp("c.mike"))
        assertFalse(db.checkInstalledApp("old.pkg"))
        // The app's own package is not among the imported apps.
        assertFalse(db.checkInstalledApp(app.packageName))
    }

    @Test
    fun tapLocksAndUnlocksAnApp() {
        val c = start()
        val main = c.get()
        // After sorting, row 2 is Zulu, so each tap toggles a.zulu. The second tap must undo the
        // first.
        main.rows()[2].performClick(); idle(500)
        assertTrue(db.checkAppProtected("a.zulu"))
        assertEquals(listOf(false, false, true), main.locks())
        main.rows()[2].performClick(); idle(500)
        assertFalse(db.checkAppProtected("a.zulu"))
        assertEquals(listOf(false, false, false), main.locks())

        // An app installed while away shifts the rows: a tap still refreshes the tapped row.
        install("d.echo", "Echo")
        // Pause and resume make the list reload with Echo. Zulu moves from row 2 to row 3, so the
        // tap must lock a.zulu and redraw row 3, not the old position.
        c.pause().resume(); idle(500)
        assertEquals(listOf("Alpha", "Echo", "Mike", "Zulu"), main.labels())
        main.rows()[3].performClick(); idle(500)
        assertTrue(db.checkAppProtected("a.zulu"))
        assertEquals(listOf(false, false, false, true), main.locks())
    }

    @Test
    fun protectAllLocksEveryRowAndBlocksTaps() {
        // Mike is locked first, so after lock-all is turned off the per-app result [false, true,
        // false] must come back unchanged.
        db.addNewAppProtect("c.mike")
        val main = start().get()
        main.view<TextView>(R.id.toggle_protect_all).performClick(); idle(500)
        assertTrue(AppPreferences.isProtectAllApp)
        assertEquals(listOf(true, true, true), main.locks())
        // While lock-all is on, tapping a row shows the all_app_has_protect toast and stores no
        // lock for b.alpha.
        main.rows()[0].performClick(); idle(500)
        assertEquals(app.getString(R.string.all_app_has_protect), ShadowToast.getTextOfLatestToast())
        assertFalse(db.checkAppProtected("b.alpha"))
        main.view<TextView>(R.id.toggle_protect_all).performClick(); idle(500)
        assertFalse(AppPreferences.isProtectAllApp)
        assertEquals(listOf(false, true, false), main.locks())
    }

    @Test
    fun accessibilityPromptOpensSystemSettings() {
        val main = start().get()
        // Tapping the prompt opens a PermissionRequestDialog. Accepting closes it and opens the
        // system accessibility settings.
        main.view<android.view.View>(R.id.layout_enable_accessibility).performClick()
        val dialog = latestDialog()
        assertTrue(dialog is PermissionRequestDialog && dialog.isShowing)
        dialog.view<TextView>(R.id.tv_accept).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun backOffersRateDialogUntilTicked() {
        // Three rounds share AppPreferences: Later keeps the offer, ticking plus Rate turns it
        // off, and a third back press finishes with no new dialog.
        var main = start().get()
        main.onBackPressed()
        var dialog = latestDialog() as RateDialog
        dialog.view<TextView>(R.id.tv_later).performClick()
        // Later opens no store page, but the activity still finishes and showRateDialog stays
        // true.
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(AppPreferences.showRateDialog && main.isFinishing && !dialog.isShowing)

        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(main).clearNextStartedActivities()
        main.onBackPressed()
        dialog = latestDialog() as RateDialog
        // Ticking cb_not_show before Rate is what clears showRateDialog. Rate opens the market:
        // URI for this package.
        dialog.view<TextView>(R.id.cb_not_show).performClick()
        dialog.view<TextView>(R.id.tv_rate).performClick()
        assertEquals("market://details?id=${app.packageName}", shadowOf(main).nextStartedActivity.dataString)
        assertFalse(AppPreferences.showRateDialog)
        assertTrue(main.isFinishing)

        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        // The same instance comes back, which shows the third back press created no new dialog.
        assertSame(dialog, latestDialog())
        assertTrue(main.isFinishing)

        // Without a store app, the web store page opens.
        val web = "https://play.google.com/store/apps/details?id=${app.packageName}"
        shadowOf(main).clearNextStartedActivities()
        // checkActivities(true) makes a start fail when no activity resolves the intent, so the
        // market: intent has nowhere to go. Only the https store URL gets a resolver, and rateApp
        // must fall back to it.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "w"; name = "W" } })
        Utils.rateApp(main)
        assertEquals(web, shadowOf(main).nextStartedActivity.dataString)
    }
}
