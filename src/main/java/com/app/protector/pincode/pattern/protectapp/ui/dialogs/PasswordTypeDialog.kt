/*
 * Asks the user to choose between pattern and pin code protection, starting from the saved
 * protectType. The radio listeners only update passType in memory and nothing is saved here; OK
 * dismisses the dialog and passes the chosen type to the caller's Callback.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.widget.RadioButtonCustom
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class PasswordTypeDialog(context: Context, private val mListener: Callback) : Dialog(context) {
    /**
     * Read once at construction, not in onCreate; TYPE_PATTERN means pattern and any other value
     * means pin code.
     */
    private var passType = AppPreferences.protectType
    private lateinit var rbPattern: RadioButtonCustom
    private lateinit var rbPinCode: RadioButtonCustom
    private lateinit var tvOK: TVCustom
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)
        setContentView(R.layout.dialog_password_type)
        rbPattern = findViewById(R.id.rb_pattern)
        rbPinCode = findViewById(R.id.rb_pin_code)
        tvOK = findViewById(R.id.tv_ok)

        // Checked states are set before the listeners are attached, so this initial selection does
        // not rewrite passType.
        if (passType == AppPreferences.TYPE_PATTERN) {
            rbPattern.isChecked = true
            rbPinCode.isChecked = false
        } else {
            rbPattern.isChecked = false
            rbPinCode.isChecked = true
        }

        // Only a button becoming checked updates passType; unchecked events are ignored, so
        // passType follows the last button turned on.
        rbPattern.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                passType = AppPreferences.TYPE_PATTERN
            }
        }

        rbPinCode.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                passType = AppPreferences.TYPE_PIN_CODE
            }
        }

        // The dialog is closed first, then the caller gets passType; closing by back or an outside
        // touch never reaches onOKClicked.
        tvOK.setOnClickListener {
            dismiss()
            mListener.onOKClicked(passType)
        }

    }

    /**
     * The caller receives TYPE_PATTERN or TYPE_PIN_CODE here and decides what to do with it.
     */
    interface Callback {
        fun onOKClicked(passType: Int)
    }
}
