package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import com.app.protector.pincode.pattern.protectapp.R

class TVCustom : TextView {
    constructor(context: Context?) : super(context) {
        init(context!!, null)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context!!, attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context!!, attrs)
    }

    private fun init(mContext: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            // Unset, the font type defaults to 1, the regular font.
            // The array is recycled in finally even if reading fails.
            val array = mContext.theme.obtainStyledAttributes(attrs, R.styleable.TVCustom, 0, 0)
            try {
                // A font type of 2 selects the bold font, anything else the regular one
                val type = array.getInt(R.styleable.TVCustom_font_type, 1)
                if (type != 2) {
                    setCustomFont("NeoSansIntel.ttf")
                } else {
                    setCustomFont("NeoSansIntelBold.ttf")
                }
            } finally {
                array.recycle()
            }
        } else {
            // Views built in code without attributes always get the regular font.
            setCustomFont("NeoSansIntel.ttf")
        }
    }

    private fun setCustomFont(fontName: String) {
        this.typeface = FontCache.getTypeface(fontName, context)
    }
}
