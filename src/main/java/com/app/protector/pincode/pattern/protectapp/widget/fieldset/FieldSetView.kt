/*
 * Replaces its background with a new FieldSetViewFrameDrawable in each constructor, after the
 * superclass has applied the XML attributes, so any background set in XML is overwritten and each
 * instance gets its own drawable.
 */
package com.app.protector.pincode.pattern.protectapp.widget.fieldset

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The frame around one field of the creator dialogs.
 */
class FieldSetView : FrameLayout {
    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        background = FieldSetViewFrameDrawable()
    }
}
