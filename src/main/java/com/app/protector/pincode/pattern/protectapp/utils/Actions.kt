/*
 * Defines a broadcast action name and a permission name as compile-time constants.
 */
package com.app.protector.pincode.pattern.protectapp.utils

object Actions {

    const val ACTION_GO_TO_APP = "com.action.ACTION_GO_TO_APP"
    const val PERMISSION_GO_TO_APP = "com.app.protector.pincode.pattern.protectapp.permission.GO_TO_APP"

}
