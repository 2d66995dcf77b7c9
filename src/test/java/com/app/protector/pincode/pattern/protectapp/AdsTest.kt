/*
 * Checks that banner ads report loaded on MainActivity, PatternManagerActivity and
 * SettingsActivity, and that SettingsActivity shows LoadingFullAdsDialog for a bounded time before
 * it closes.
 */
package com.app.protector.pincode.pattern.protectapp

import android.app.Activity
import com.app.protector.pincode.pattern.protectapp.ui.activities.MainActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternManagerActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.SettingsActivity
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.LoadingFullAdsDialog
import com.google.android.gms.ads.AdView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric

/** Banners load, and the full-screen ad shows LoadingFullAdsDialog first. */
class AdsTest : AppTest() {

    @Test
    fun bannersLoadAndFullAdShowsLoadingDialogFirst() {
        for (cls in listOf(MainActivity::class.java, PatternManagerActivity::class.java)) {
            val a: Activity = Robolectric.buildActivity(cls).setup().get()
            // Runs the main-looper work already due, so load callbacks posted during setup have
            // run before the check.
            idle()
            assertTrue(cls.simpleName, a.view<AdView>(R.id.adView).isLoaded)
        }

        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        idle()
        assertTrue(settings.view<AdView>(R.id.adView).isLoaded)
        // The loading dialog must be the most recent dialog shown once Settings is set up.
        val loading = latestDialog()
        assertTrue(loading is LoadingFullAdsDialog && loading.isShowing)
        // Still showing after 1900 ms and gone after 100 ms more, which pins the dialog's lifetime
        // between 1900 and 2000 ms of looper time.
        idle(1900)
        assertTrue(loading.isShowing)
        idle(100)
        assertFalse(loading.isShowing)
    }
}
