/*
 * Shows a permission request prompt with a single accept button; tapping it closes the dialog and
 * then calls the caller's onAcceptClicked, so the caller handles whatever follows acceptance.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class PermissionRequestDialog(context: Context, private val mListener: Callback) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationScale)
        setContentView(R.layout.dialog_request_permission)

        findViewById<TVCustom>(R.id.tv_accept).setOnClickListener {
            dismiss()
            mListener.onAcceptClicked()
        }
    }

    /**
     * Only acceptance is reported; closing the dialog any other way calls nothing on this
     * interface.
     */
    interface Callback {
        fun onAcceptClicked()
    }
}
