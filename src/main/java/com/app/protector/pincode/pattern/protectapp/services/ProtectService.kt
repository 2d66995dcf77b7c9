/*
 * Runs as an accessibility service that watches window-state changes and, when the foreground
 * package changes to one that is protected (or to any app while the protect-all preference is on)
 * and that DBManager reports as installed, starts a pattern or PIN screen for it. prevPackage
 * holds the last package seen between events, so a prompt is raised only when the foreground
 * package changes. onServiceConnected must run first, since it seeds prevPackage and sets which
 * events arrive.
 */
package com.app.protector.pincode.pattern.protectapp.services

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import android.view.accessibility.AccessibilityEvent

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.PinCodeActivity
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils

class ProtectService: AccessibilityService() {
    /**
     * Last package seen. While it is the empty string, onAccessibilityEvent ignores every event,
     * so nothing is locked until onServiceConnected sets it.
     */
    private var prevPackage: String? = ""

    override fun onServiceConnected() {
        super.onServiceConnected()
        // notify that the service is enabled
        Utils.shortToast(this, getString(R.string.service_enabled))
        // Seeding with this app's own package makes the first other app that comes up count as a
        // change.
        prevPackage = packageName

        // set the detection event
        val info = AccessibilityServiceInfo()
        // Only window-state changes are delivered, which is the one type onAccessibilityEvent
        // checks for.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
        info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS
        serviceInfo = info
    }

    /**
     * Returns null when the reported class does not resolve to an activity of that package,
     * because getActivityInfo throws NameNotFoundException for such names.
     */
    private fun tryGetActivity(componentName: ComponentName): ActivityInfo? {
        return try {
            packageManager.getActivityInfo(componentName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) return

        if (event.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            if (event.packageName == null || event.className == null) return
            val componentName = ComponentName(event.packageName.toString(), event.className.toString())

            Log.e("ahihi", "pkgName ${event.packageName}")
            // only react to real activities
            tryGetActivity(componentName) ?: return

            Log.e("ahihi", "prev $prevPackage")
            val pkgTracking = event.packageName.toString()
            // Moving between two screens of the same app keeps the same package, so a protected
            // app is not locked again on each of its own screens.
            if (pkgTracking == prevPackage || prevPackage == "") return

            // This app's own screens return before prevPackage is updated, so it keeps the locked
            // package and returning to it after unlocking does not prompt again.
            if (pkgTracking.startsWith(packageName)) return
            if (AppPreferences.isProtectAllApp || DBManager.INSTANCE.checkAppProtected(pkgTracking)) {
                if (DBManager.INSTANCE.checkInstalledApp(pkgTracking)) {
                    startProtectActivity(pkgTracking)

                }
            }

            // Also updated for unprotected apps. For example, going from protected A to
            // unprotected B and back to A prompts again, because prevPackage is then B.
            prevPackage = pkgTracking

        }
    }

    @SuppressLint("PrivateResource")
    private fun startProtectActivity(mTopPackage: String) {
        Log.e("ahihi", "top $mTopPackage")
        val animEnter = ActivityOptions.makeCustomAnimation(this, R.anim.abc_fade_in, R.anim.abc_fade_out).toBundle()
        // TYPE_PATTERN selects the pattern screen; any other value selects the PIN screen.
        val intent = Intent(this, if (AppPreferences.protectType == AppPreferences.TYPE_PATTERN) PatternActivity::class.java else PinCodeActivity::class.java)
        // The lock screen receives the guarded package name under the key "package".
        intent.putExtra("package", mTopPackage)
        // NEW_TASK is needed because a service has no task of its own to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent, animEnter)
    }

    override fun onInterrupt() {

    }

}
