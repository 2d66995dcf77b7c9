/*
 * Rounded-rectangle frame whose stroke width, color, corner radius and alpha each have a setter
 * that stores the value and then reapplies all four through setParams, so each setter call also
 * invalidates the drawable.
 */
package com.app.protector.pincode.pattern.protectapp.widget.fieldset

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

class FieldSetViewFrameDrawable : GradientDrawable() {
    var border_width = 1
        private set
    var border_color = Color.BLACK
        private set
    var border_radius = 10
        private set
    var border_alpha = 1f
        private set

    /**
     * Runs after the property initializers above, so setParams sees the defaults: a 1px black
     * stroke, radius 10 and full opacity.
     */
    init {
        this.shape = RECTANGLE
        setParams()
    }

    fun setBorder_width(border_width: Int) {
        this.border_width = border_width
        setParams()
    }

    fun setBorder_color(border_color: Int) {
        this.border_color = border_color
        setParams()
    }

    fun setBorder_radius(border_radius: Int) {
        this.border_radius = border_radius
        setParams()
    }

    fun setBorder_alpha(border_alpha: Float) {
        this.border_alpha = border_alpha
        setParams()
    }

    fun setParams() {
        // The eight entries are the x and y radii of the four corners, all set to the same value.
        this.cornerRadii = floatArrayOf(
            border_radius.toFloat(),
            border_radius.toFloat(),
            border_radius.toFloat(),
            border_radius.toFloat(),
            border_radius.toFloat(),
            border_radius.toFloat(),
            border_radius.toFloat(),
            border_radius.toFloat()
        )
        this.setStroke(border_width, border_color)
        // Out-of-range alpha is clamped and written back, so border_alpha stays between 0 and 1;
        // for example, 0.5 gives a drawable alpha of 127.
        if (this.border_alpha < 0) {
            this.border_alpha = 0f
        } else if (this.border_alpha > 1) {
            this.border_alpha = 1f
        }
        this.alpha = (this.border_alpha * 255).toInt()
        invalidateSelf()
    }
}
