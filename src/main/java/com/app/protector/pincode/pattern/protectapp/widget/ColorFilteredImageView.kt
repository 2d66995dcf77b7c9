/*
 * Adds no behaviour of its own to ImageView; it only supplies the three standard view
 * constructors, so it can be inflated from XML with or without a style.
 */
package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * An ImageView whose callers tint it with setColorFilter.
 */
class ColorFilteredImageView : ImageView {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}
