/*
 * Loads typefaces from the assets fonts folder once per file name and keeps them in a shared map,
 * so later lookups for that name reuse the same Typeface.
 */
package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.graphics.Typeface

object FontCache {
    private val fontCache = HashMap<String, Typeface>()

    fun getTypeface(mFontName: String, context: Context): Typeface? {
        var typeface: Typeface? = fontCache[mFontName]
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.assets, "fonts/$mFontName")
            } catch (e: Exception) {
                // Failed loads are not cached, so the next call for the same name tries the asset
                // again.
                return null
            }

            fontCache[mFontName] = typeface
        }
        return typeface
    }

}
