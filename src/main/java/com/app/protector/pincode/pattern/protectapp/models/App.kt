/*
 * Holds one app's display label, package name and icon.
 */
package com.app.protector.pincode.pattern.protectapp.models

import android.graphics.drawable.Drawable

data class App(
        var label: String,
        var pkgName: String,
        var icon: Drawable)
