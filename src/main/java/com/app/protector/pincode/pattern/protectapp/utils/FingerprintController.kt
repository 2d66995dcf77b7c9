/*
 * Wraps FingerprintManagerCompat authentication and passes the outcome to a Callback.
 * startListening begins a scan only when hardware is present and at least one fingerprint is
 * enrolled, and stopListening cancels that scan. The selfCancelled flag keeps the error that
 * follows this class's own cancellation from reaching the callback.
 */
package com.app.protector.pincode.pattern.protectapp.utils

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.support.v4.os.CancellationSignal

class FingerprintController(private val fingerprintManager: FingerprintManagerCompat, private val callback: Callback) : FingerprintManagerCompat.AuthenticationCallback(){

    private var cancellationSignal: CancellationSignal? = null
    private var selfCancelled: Boolean = false

    interface Callback{
        fun onAuthenticationError(errMsgId: Int, errString: CharSequence?)
        fun onAuthenticated()
        fun onError()
    }

    private fun isFingerprintAuthAvailable(): Boolean {
        return fingerprintManager.isHardwareDetected && fingerprintManager.hasEnrolledFingerprints()
    }

    fun startListening(cryptoObject: FingerprintManagerCompat.CryptoObject) {

        // Returns without any callback when fingerprint auth is unavailable, so the caller gets no
        // signal that nothing is listening.
        if (!isFingerprintAuthAvailable())
            return
        cancellationSignal = CancellationSignal()
        // A new signal and a reset flag on each start mean an earlier stopListening does not
        // suppress errors from this scan.
        selfCancelled = false
        fingerprintManager.authenticate(cryptoObject, 0 /* flags */, cancellationSignal, this, null)
    }

    fun stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true
            cancellationSignal?.cancel()
            cancellationSignal = null
        }
    }

    //Authentication Errors
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        if (!selfCancelled)
            callback.onAuthenticationError(errMsgId,errString)
    }

    //On Authentication Success
    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
        callback.onAuthenticated()
    }

    //On Authentication Help
    override fun onAuthenticationHelp(helpMsgId: Int, helpString: CharSequence?) {

    }

    //On Authentication Failed
    override fun onAuthenticationFailed() {
        // Runs when a finger is read but not recognised, and the callback receives it as onError.
        callback.onError()
    }
}
