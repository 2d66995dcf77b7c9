/*
 * Runs a fingerprint scan for as long as this dialog is on screen and reports a recognised finger
 * to its caller. onCreate builds the window, wires cancel to dismiss and creates the
 * FingerprintController with this dialog as its callback. onStart builds a keystore-backed cipher
 * and starts listening with it, and onStop stops listening, so each showing opens one session. The
 * controller reports back through the three callback methods. Errors and unrecognised fingers only
 * change the status text, while success notifies the listener and closes the dialog. If the key or
 * cipher cannot be set up, the status reads unavailable and listening never starts.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.annotation.TargetApi
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat
import android.view.Window
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.FingerprintController
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

/**
 * Listens for a finger while shown. Callers make it non-cancelable, so its own cancel stops
 * listening.
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintAuthenticateDialog(context: Context, private val mListener: Callback) : Dialog(context), FingerprintController.Callback {

    private lateinit var tvState: TVCustom
    private lateinit var tvCancel: TVCustom
    /**
     * Created in onCreate, which runs before onStart and onStop use it.
     */
    private lateinit var mFingerprintController: FingerprintController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)
        setContentView(R.layout.dialog_fingerprint_authenticate)
        tvState = findViewById(R.id.tv_state)
        tvCancel = findViewById(R.id.tv_cancel)
        mFingerprintController = FingerprintController(FingerprintManagerCompat.from(context), this)

        tvCancel.setOnClickListener {
            dismiss()
        }
    }

    /**
     * Runs each time the dialog is shown, so every showing builds a new cipher over the same
     * stored key.
     */
    override fun onStart() {
        super.onStart()
        try {
            // Any GeneralSecurityException from the key setup lands in the catch before
            // startListening is reached; other exception types are not caught here.
            mFingerprintController.startListening(createCryptoObject())
        } catch (e: GeneralSecurityException) {
            tvState.text = context.getString(R.string.fingerprint_unavailable)
        }
    }

    override fun onStop() {
        super.onStop()
        // Stopping here ends the scan however the dialog leaves the screen, whether through
        // cancel, success or the activity stopping.
        mFingerprintController.stopListening()
    }

    // The cipher's key is kept in the device's keystore, where only a recognised finger unlocks it
    private fun createCryptoObject(): FingerprintManagerCompat.CryptoObject {
        val keyStore = KeyStore.getInstance(KEY_STORE)
        // The Android keystore is loaded with a null parameter before any alias is looked up.
        keyStore.load(null)
        // The key is generated only the first time; later showings and later runs reuse the alias.
        if (!keyStore.containsAlias(KEY_NAME)) {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE)
            // The block mode and padding given here must match the transformation string built
            // below, or cipher.init rejects the key.
            keyGenerator.init(KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build())
            keyGenerator.generateKey()
        }
        val cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7)
        // Keystore keys take no password, so null is passed.
        cipher.init(Cipher.ENCRYPT_MODE, keyStore.getKey(KEY_NAME, null) as SecretKey)
        return FingerprintManagerCompat.CryptoObject(cipher)
    }

    /**
     * errString may be null and is shown as it is; the dialog stays open.
     */
    override fun onAuthenticationError(errMsgId: Int, errString: CharSequence?) {
        tvState.text = errString
    }

    /**
     * The listener is called before dismiss, so it runs while the dialog is still showing.
     */
    override fun onAuthenticated() {
        mListener.onAuthenticated()
        dismiss()
    }

    /**
     * Only the status text changes; the dialog stays open.
     */
    override fun onError() {
        tvState.text = context.getString(R.string.fingerprint_not_recognized)
    }

    interface Callback {
        fun onAuthenticated()
    }

    companion object {
        private const val KEY_STORE = "AndroidKeyStore"
        /**
         * One fixed alias means every instance of this dialog shares a single key.
         */
        private const val KEY_NAME = "fingerprint_key"
    }
}
