/*
 * Provides small stateless helpers for toasts, vibration, opening this app's store listing and
 * checking whether a fingerprint can be used. Each helper works only on the arguments passed to
 * it.
 */
package com.app.protector.pincode.pattern.protectapp.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Vibrator
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.widget.Toast

object Utils {

    fun shortToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun vibrate(vibrator: Vibrator, milliseconds: Long) {
        // The duration is in milliseconds; BackupPasswordDialog passes 50 for success and 150 for
        // failure.
        vibrator.vibrate(milliseconds)
    }

    // Opens this app's store page, or the web store page where no store app handles it
    fun rateApp(context: Context) {
        try {
            // The package name comes from the context, so the link always points at the running
            // build's own id.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")))
        }
    }

    fun isFingerprintAvailable(context: Context): Boolean {
        val fingerprintManager = FingerprintManagerCompat.from(context)
        // Both checks must hold: a sensor with no enrolled finger gives false.
        return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
    }
}
