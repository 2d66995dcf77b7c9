package com.app.protector.pincode.pattern.protectapp.ui.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.protector.pincode.pattern.protectapp.R

/**
 * The app's name and icon, shown while SplashActivity waits to show ConfirmPatternFragment.
 */
class IntroFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intro, container, false)
    }
}
