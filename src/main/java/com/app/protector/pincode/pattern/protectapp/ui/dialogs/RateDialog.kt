/*
 * Shows a rating prompt whose two buttons each dismiss the dialog and tell the Callback whether
 * the prompt should be shown again. The text beside the checkbox toggles it, so tapping either the
 * box or its label flips the same state. That state is read only when a button is pressed.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.CheckBox
import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class RateDialog(context: Context, private val mCallback: Callback) : Dialog(context) {
    private lateinit var cbNotShow: CheckBox
    private lateinit var tvNotShow: TVCustom
    private lateinit var tvLater: TVCustom
    private lateinit var tvRate: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)
        setContentView(R.layout.dialog_rate)

        cbNotShow = findViewById(R.id.cb_not_show)
        tvNotShow = findViewById(R.id.tv_not_show)
        tvLater = findViewById(R.id.tv_later)
        tvRate = findViewById(R.id.tv_rate)

        tvNotShow.setOnClickListener {
            cbNotShow.isChecked = !cbNotShow.isChecked
        }
        tvLater.setOnClickListener {
            dismiss()
            // showAgain is the negation of the checkbox: a checked box means do not show again, so
            // false is passed.
            mCallback.onLaterClicked(!cbNotShow.isChecked)
        }
        tvRate.setOnClickListener {
            dismiss()
            mCallback.onRateClicked(!cbNotShow.isChecked)
        }

    }

    /**
     * The caller owns any storing of the showAgain choice. Each button calls exactly one of these
     * methods, once per press.
     */
    interface Callback {
        fun onRateClicked(showAgain: Boolean)
        fun onLaterClicked(showAgain: Boolean)
    }
}
