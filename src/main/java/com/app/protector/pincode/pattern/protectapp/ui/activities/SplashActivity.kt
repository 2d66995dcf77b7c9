/*
 * Shows an intro fragment, then after 1500 ms slides a pattern confirmation fragment in over it,
 * and closes when a broadcast with Actions.ACTION_GO_TO_APP arrives. The receiver is registered in
 * onCreate with Actions.PERMISSION_GO_TO_APP, so only senders holding that permission can reach
 * it, and it is unregistered in onDestroy. Back presses are ignored, so this broadcast is the only
 * way the screen closes itself.
 */
package com.app.protector.pincode.pattern.protectapp.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.ui.fragments.ConfirmPatternFragment
import com.app.protector.pincode.pattern.protectapp.ui.fragments.IntroFragment
import com.app.protector.pincode.pattern.protectapp.utils.Actions

class SplashActivity : AppCompatActivity() {
    private lateinit var mContext: Context
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var mIntroFragment: IntroFragment
    private lateinit var mConfirmPatternFragment: ConfirmPatternFragment
    private lateinit var mReceiver: BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mFragmentManager = supportFragmentManager
        setContentView(R.layout.activity_splash)
        mIntroFragment = IntroFragment()
        mConfirmPatternFragment = ConfirmPatternFragment()
        // commitAllowingStateLoss avoids the exception a plain commit throws once the activity
        // state has been saved.
        mFragmentManager.beginTransaction()
                .add(R.id.layout_root, mIntroFragment)
                .commitAllowingStateLoss()
        // The intro fragment is hidden rather than removed, so it stays in the fragment manager
        // under the confirmation fragment.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                mFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_right_to_left, R.anim.exit_right_to_left)
                        .hide(mIntroFragment)
                        .add(R.id.layout_root, mConfirmPatternFragment)
                        .commitAllowingStateLoss()
            }
        }, 1500)
        val intentFilter = IntentFilter(Actions.ACTION_GO_TO_APP)
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // The non-null assertion throws if onReceive is called with a null intent.
                when (intent!!.action) {
                    Actions.ACTION_GO_TO_APP -> {
                        finish()
                        overridePendingTransition(R.anim.enter_right_to_left, R.anim.exit_right_to_left)
                    }
                }
            }

        }
        registerReceiver(mReceiver, intentFilter, Actions.PERMISSION_GO_TO_APP, null)

    }

    /**
     * Left empty so the back key cannot skip the pattern check.
     */
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registerReceiver call in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mReceiver)
    }
}
