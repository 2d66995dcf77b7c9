/*
 * Shows a loading dialog on a transparent background that dismisses itself two seconds after
 * onCreate.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler

import com.app.protector.pincode.pattern.protectapp.R

class LoadingFullAdsDialog(context: Context?) : AlertDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_load_full_ads)

        // A Handler created without arguments uses the Looper of the calling thread, here the
        // thread running onCreate.
        Handler().postDelayed({
            dismiss()
        }, 2000)
    }
}
