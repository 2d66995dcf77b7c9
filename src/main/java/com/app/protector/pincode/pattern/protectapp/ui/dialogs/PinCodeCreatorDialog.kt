/*
 * Shows a dialog that collects an old, a new and a confirming pin code, and hands the new one to a
 * caller only when every check passes. onCreate inflates the layout, binds the views in initUI,
 * picks create or change mode from the stored pin in declareUI, and then wires the two buttons.
 * Pressing the create button first refreshes the three error labels through checkError, then
 * repeats the same tests in onClick. Failure gives a long vibration; success gives a short
 * vibration, the callback and dismissal. The dialog only reads AppPreferences.pinCode, and storing
 * the new value is left to the Callback.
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

/**
 * mListener receives the accepted pin. The dialog is itself the click listener for both buttons
 * and tells them apart by view id.
 */
class PinCodeCreatorDialog(context: Context, private val mListener: Callback) : Dialog(context), View.OnClickListener {

    private lateinit var mVibrator: Vibrator
    private lateinit var tv_title: TVCustom
    private lateinit var tv_cancel: TVCustom
    private lateinit var tv_create: TVCustom
    private lateinit var fsv_old_pin_code: FieldSetView
    private lateinit var fsv_new_pin_code: FieldSetView
    private lateinit var fsv_confirm_new_pin_code: FieldSetView
    private lateinit var edt_old_pin_code: EdtCustom
    private lateinit var edt_new_pin_code: EdtCustom
    private lateinit var edt_confirm_new_pin_code: EdtCustom
    private lateinit var tv_error_old_pin_code: TVCustom
    private lateinit var tv_error_new_pin_code: TVCustom
    private lateinit var tv_error_confirm_new_pin_code: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, because Android throws if it is
        // called after the content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)
        mVibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        setContentView(R.layout.dialog_create_pin_code)
        // initUI must run first because declareUI and initAction read the lateinit views, and
        // reading them earlier throws UninitializedPropertyAccessException.
        initUI()
        declareUI()
        initAction()
    }

    private fun initUI() {
        tv_title = findViewById(R.id.tv_title)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_create = findViewById(R.id.tv_create)
        fsv_old_pin_code = findViewById(R.id.fsv_old_pin_code)
        fsv_new_pin_code = findViewById(R.id.fsv_new_pin_code)
        fsv_confirm_new_pin_code = findViewById(R.id.fsv_confirm_new_pin_code)
        edt_old_pin_code = findViewById(R.id.edt_old_pin_code)
        edt_new_pin_code = findViewById(R.id.edt_new_pin_code)
        edt_confirm_new_pin_code = findViewById(R.id.edt_confirm_new_pin_code)
        tv_error_old_pin_code = findViewById(R.id.tv_error_old_pin_code)
        tv_error_new_pin_code = findViewById(R.id.tv_error_new_pin_code)
        tv_error_confirm_new_pin_code = findViewById(R.id.tv_error_confirm_new_pin_code)
    }

    private fun declareUI() {
        // An empty stored pin selects create mode, which hides the old-pin row and its error
        // label. onClick still compares that hidden field's text with the stored value.
        if (AppPreferences.pinCode == "") {
            tv_title.text = context.getString(R.string.create_pin_code)
            tv_create.text = context.getString(R.string.create)
            tv_error_old_pin_code.visibility = View.GONE
            fsv_old_pin_code.visibility = View.GONE
        } else {
            tv_title.text = context.getString(R.string.change_pin_code)
            tv_create.text = context.getString(R.string.change)
            tv_error_old_pin_code.visibility = View.VISIBLE
            fsv_old_pin_code.visibility = View.VISIBLE
        }
    }

    private fun initAction() {
        tv_cancel.setOnClickListener(this)
        tv_create.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_cancel -> dismiss()
            R.id.tv_create -> {
                val oldPinCode = edt_old_pin_code.text.toString()
                val newPinCode = edt_new_pin_code.text.toString()
                val confirmNewPinCode = edt_confirm_new_pin_code.text.toString()
                // The labels are refreshed on every press, including a successful one, before the
                // outcome is decided below.
                checkError(oldPinCode, newPinCode, confirmNewPinCode)
                // Each failed test ends in the longer 150 vibration with the dialog left open, so
                // the user can correct the fields and press again.
                if (oldPinCode == AppPreferences.pinCode) {
                    // Accepts 4 to 8 characters inclusive. For example, "12" (length 2) or
                    // "123456789" (length 9) is rejected.
                    if (newPinCode.length in 4..8) {
                        if (newPinCode == confirmNewPinCode) {
                            // This test comes last here, while checkError runs it before the
                            // confirm match. Both paths reject the same inputs, so a change to one
                            // set of tests needs the same change in the other to keep the labels
                            // matching the outcome.
                            if (newPinCode != oldPinCode) {
                                Utils.vibrate(mVibrator, 50L)
                                mListener.onCreateNewPinCodeSuccess(newPinCode)
                                dismiss()
                            } else {
                                Utils.vibrate(mVibrator, 150L)
                            }
                        } else {
                            Utils.vibrate(mVibrator, 150L)
                        }
                    } else {
                        Utils.vibrate(mVibrator, 150L)
                    }
                } else {
                    Utils.vibrate(mVibrator, 150L)
                }
            }
        }
    }

    /**
     * Sets at most one message at a time. If the old pin is wrong, the other labels are cleared.
     * Otherwise the confirm label is compared only after the new pin passes the length and
     * differs-from-old tests. For example, with old "1234" and new "1234", only the must-differ
     * message shows, even when the confirm field does not match.
     */
    private fun checkError(oldPinCode: String, newPinCode: String, confirmNewPinCode: String) {
        if (oldPinCode != AppPreferences.pinCode) {
            tv_error_old_pin_code.text = context.getString(R.string.old_pin_code_is_incorrect)
            tv_error_new_pin_code.text = ""
            tv_error_confirm_new_pin_code.text = ""
        } else {
            tv_error_old_pin_code.text = ""
            tv_error_confirm_new_pin_code.text = ""
            if (newPinCode.length !in 4..8) {
                tv_error_new_pin_code.text = context.getString(R.string.length_of_new_pin_code_must_be_from_4_to_8_digits)
            } else if (oldPinCode == newPinCode) {
                tv_error_new_pin_code.text = context.getString(R.string.new_pin_code_must_be_different_from_old)
            } else {
                tv_error_new_pin_code.text = ""
                if (newPinCode != confirmNewPinCode) {
                    tv_error_confirm_new_pin_code.text = context.getString(R.string.confirm_new_pin_code_is_incorrect)
                } else {
                    tv_error_confirm_new_pin_code.text = ""
                }
            }
        }
    }

    interface Callback {
        fun onCreateNewPinCodeSuccess(newPinCode: String)
    }
}
