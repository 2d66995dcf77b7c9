/*
 * Sets its typeface from FontCache with "NeoSansIntel.ttf" in every constructor, so fields
 * inflated from XML and fields made in code look the same.
 */
package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class EdtCustom : EditText {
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
        // This runs after the superclass constructor has applied the XML attributes, so it
        // replaces any typeface they set.
        typeface = FontCache.getTypeface("NeoSansIntel.ttf", context)
    }
}
