package com.app.protector.pincode.pattern.protectapp.utils

object Actions {

    const val ACTION_GO_TO_APP = "com.action.ACTION_GO_TO_APP"

}
