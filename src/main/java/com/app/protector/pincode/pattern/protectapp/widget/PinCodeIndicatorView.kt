/*
 * Shows one placeholder cell per character of the stored PIN in a centered horizontal row, and
 * updatePos masks the leading cells as digits are typed. The cell count is read from
 * AppPreferences.pinCode once, when the view is built, so a PIN length that changes later is not
 * reflected until the view is recreated.
 */
package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TableRow

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences

class PinCodeIndicatorView : LinearLayout {
    private val totalCount = AppPreferences.pinCode.length

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init()
    }

    private fun init() {
        this.gravity = Gravity.CENTER
        this.orientation = HORIZONTAL
        setPadding(
            context.resources.getDimensionPixelSize(R.dimen._10sdp),
            0,
            context.resources.getDimensionPixelSize(R.dimen._10sdp),
            0
        )
        for (i in 0 until totalCount) {
            // The item_pin_code layout must have a TVCustom at its root, or this cast throws.
            val childView = LayoutInflater.from(context).inflate(R.layout.item_pin_code, null) as TVCustom
            childView.text = "_"
            val params = TableRow.LayoutParams(
                context.resources.getDimensionPixelSize(R.dimen._24sdp),
                context.resources.getDimensionPixelSize(R.dimen._32sdp)
            )
            params.setMargins(
                context.resources.getDimensionPixelSize(R.dimen._3sdp),
                0,
                context.resources.getDimensionPixelSize(R.dimen._3sdp),
                0
            )
            childView.layoutParams = params
            addView(childView)
        }
    }

    /**
     * A currentCount at or above the PIN length masks every cell, and zero or less resets all of
     * them to '_'.
     */
    fun updatePos(currentCount: Int) {
        for (i in 0 until totalCount) {
            val tvCustom = getChildAt(i) as TVCustom
            // For example, with a four-character PIN and currentCount 2, cells 0 and 1 show '*'
            // and cells 2 and 3 show '_'.
            if (i < currentCount) {
                tvCustom.text = "*"
            } else {
                tvCustom.text = "_"
            }
        }
    }
}
