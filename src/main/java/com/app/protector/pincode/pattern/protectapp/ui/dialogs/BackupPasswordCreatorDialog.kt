/*
 * Collects a new backup password and hands it to the caller; when a password is already stored, it
 * also asks for the current one. onCreate sets up the window, sets the layout, binds the views,
 * sets the title, button text and old-password row for create or change mode, and wires the
 * buttons. These steps run in that order because each one reads fields set by the step before.
 * Checks run only on the create button and show errors inline with a long vibration; success gives
 * a short vibration, then the callback and dismiss. The dialog itself never writes the preference.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Vibrator
import android.view.View
import android.view.Window

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.EdtCustom
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom
import com.app.protector.pincode.pattern.protectapp.widget.fieldset.FieldSetView

class BackupPasswordCreatorDialog(context: Context, private val mListener: Callback) : Dialog(context) {

    private lateinit var mVibrator: Vibrator

    private lateinit var tvTitle: TVCustom
    private lateinit var tvCancel: TVCustom
    private lateinit var tvCreate: TVCustom

    private lateinit var fsvOldPassword: FieldSetView
    private lateinit var fsvNewPassword: FieldSetView
    private lateinit var fsvConfirmNewPassword: FieldSetView

    private lateinit var edtOldPassword: EdtCustom
    private lateinit var edtNewPassword: EdtCustom
    private lateinit var edtConfirmNewPassword: EdtCustom

    private lateinit var tvErrorOldPassword: TVCustom
    private lateinit var tvErrorNewPassword: TVCustom
    private lateinit var tvErrorConfirmNewPassword: TVCustom


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be called before setContentView, because Android throws if a window feature is
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)

        // Fetched once and reused for all success and error feedback in the click handler.
        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

        setContentView(R.layout.dialog_create_backup_password)
        initUI()
        declareUI()
        initAction()

    }

    /**
     * Needs the layout already set by setContentView, since each lookup searches the inflated view
     * tree.
     */
    private fun initUI() {
        tvTitle = findViewById(R.id.tv_title)
        tvCancel = findViewById(R.id.tv_cancel)
        tvCreate = findViewById(R.id.tv_create)

        fsvOldPassword = findViewById(R.id.fsv_old_password)
        fsvNewPassword = findViewById(R.id.fsv_new_password)
        fsvConfirmNewPassword = findViewById(R.id.fsv_confirm_new_password)

        edtOldPassword = findViewById(R.id.edt_old_password)
        edtNewPassword = findViewById(R.id.edt_new_password)
        edtConfirmNewPassword = findViewById(R.id.edt_confirm_new_password)

        tvErrorOldPassword = findViewById(R.id.tv_error_old_password)
        tvErrorNewPassword = findViewById(R.id.tv_error_new_password)
        tvErrorConfirmNewPassword = findViewById(R.id.tv_error_confirm_new_password)

    }

    /**
     * The mode depends on whether a backup password is stored. The old-password row and its error
     * text are hidden together with GONE so they take up no space.
     */
    private fun declareUI() {
        if (AppPreferences.backupPassword == "") {
            tvTitle.text = context.getString(R.string.create_backup_password)
            tvCreate.text = context.getString(R.string.create)

            tvErrorOldPassword.visibility = View.GONE
            fsvOldPassword.visibility = View.GONE
        } else {
            tvTitle.text = context.getString(R.string.change_backup_password)
            tvCreate.text = context.getString(R.string.change)

            tvErrorOldPassword.visibility = View.VISIBLE
            fsvOldPassword.visibility = View.VISIBLE
        }
    }

    private fun initAction() {
        tvCancel.setOnClickListener {
            dismiss()
        }

        tvCreate.setOnClickListener {
            // The typed old password must equal the stored one exactly. On a mismatch only the
            // old-password error is set, and any earlier new or confirm errors stay on screen.
            val oldPassword = edtOldPassword.text.toString()
            if (oldPassword == AppPreferences.backupPassword) {
                // Clearing these first means a later failure shows only its own message.
                tvErrorOldPassword.text = ""
                tvErrorConfirmNewPassword.text = ""

                val newPassword = edtNewPassword.text.toString()
                val confirmNewPassword = edtConfirmNewPassword.text.toString()

                // The rules run in order: length, then differs from the old password, then
                // confirmation. For example, "abc" fails on length even if the confirm field
                // matches, and "abcd" fails the second rule when the old password is also "abcd".
                if (newPassword.length < 4) {
                    Utils.vibrate(mVibrator, 150)
                    tvErrorNewPassword.text = context.getString(R.string.new_backup_must_be_from_4_characters)
                } else if (newPassword == oldPassword) {
                    Utils.vibrate(mVibrator, 150)
                    tvErrorNewPassword.text = context.getString(R.string.new_backup_pass_must_be_different_from_old)
                } else {
                    // Only reached when the new password passed both rules, so its earlier error
                    // is cleared before the confirmation is checked.
                    tvErrorNewPassword.text = ""

                    if (newPassword == confirmNewPassword) {
                        tvErrorConfirmNewPassword.text = ""
                        Utils.vibrate(mVibrator, 50)
                        // The callback runs before dismiss, and the caller is responsible for
                        // storing the new password.
                        mListener.onNewPasswordCreated(newPassword)
                        dismiss()
                    } else {
                        Utils.vibrate(mVibrator, 150)
                        tvErrorConfirmNewPassword.text = context.getString(R.string.confirm_new_password_is_incorrect)
                    }
                }
            } else {
                // Nothing else is checked until the old password matches.
                Utils.vibrate(mVibrator, 150)
                tvErrorOldPassword.text = context.getString(R.string.old_backup_password_incorrect)
            }
        }

    }

    /**
     * Receives the new password, which has passed the length, difference and confirmation checks.
     */
    interface Callback {
        fun onNewPasswordCreated(newPassword: String)
    }

}
