/*
 * Sets up the database manager and the preference store once, when the process starts, before any
 * screen or adapter reads them.
 */
package com.app.protector.pincode.pattern.protectapp

import android.app.Application

import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        DBManager.init(this.applicationContext)
        AppPreferences.init(this.applicationContext)
    }
}
