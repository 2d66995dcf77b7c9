/*
 * Checks the backup password in a dialog when confirm is tapped, comparing the typed text with
 * AppPreferences.backupPassword. onCreate sets up a borderless, transparent, animated window and
 * fetches the vibrator. It then inflates the layout, binds the views and attaches the click
 * handlers, in that order, because initAction uses the views that initUI binds. A match gives a
 * short buzz, notifies the callback and closes the dialog. A mismatch gives a longer buzz and
 * shows an error, and the dialog stays open for another try.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Vibrator
import android.view.Window

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.EdtCustom
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

/**
 * Unlocks with the stored backup password instead of the pattern or PIN.
 */
class BackupPasswordDialog(context: Context, private val mListener: Callback) : Dialog(context) {

    /**
     * Like the view fields below, this is set in onCreate, so any access before the dialog is
     * created throws.
     */
    private lateinit var mVibrator: Vibrator

    private lateinit var edtBackupPassword: EdtCustom
    private lateinit var tvErrorBackupPassword: TVCustom
    private lateinit var tvCancel: TVCustom
    private lateinit var tvConfirm: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature has to be requested before setContentView, because the platform
        // refuses feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)

        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        setContentView(R.layout.dialog_backup_password)
        initUI()
        initAction()
    }

    private fun initUI() {
        edtBackupPassword = findViewById(R.id.edt_backup_password)
        tvErrorBackupPassword = findViewById(R.id.tv_error_backup_password)
        tvCancel = findViewById(R.id.tv_cancel)
        tvConfirm = findViewById(R.id.tv_confirm)
    }

    private fun initAction() {
        tvCancel.setOnClickListener {
            dismiss()
        }

        tvConfirm.setOnClickListener {
            // The comparison is exact, with no trimming or case folding.
            if (edtBackupPassword.text.toString() == AppPreferences.backupPassword) {
                Utils.vibrate(mVibrator, 50)
                // The listener is called before dismiss, so it acts while the dialog is still
                // showing.
                mListener.onBackupPasswordConfirmed()
                dismiss()
            } else {
                Utils.vibrate(mVibrator, 150)
                // A later correct entry does not clear this message; the dialog simply closes.
                tvErrorBackupPassword.text = context.getString(R.string.backup_password_is_incorrect)
            }
        }
    }

    /**
     * Called only after a correct password, never on cancel.
     */
    interface Callback {
        fun onBackupPasswordConfirmed()
    }
}
