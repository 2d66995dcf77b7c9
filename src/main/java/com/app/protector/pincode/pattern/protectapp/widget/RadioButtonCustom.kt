/*
 * Radio button that applies the regular NeoSansIntel font from FontCache in every constructor, so
 * it gets the same font whether built from XML or from code.
 */
package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioButton

class RadioButtonCustom : RadioButton {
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
        typeface = FontCache.getTypeface("NeoSansIntel.ttf", context)
    }
}
