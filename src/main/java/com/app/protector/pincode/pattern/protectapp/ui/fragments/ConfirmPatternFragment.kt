/*
 * Records a first protection pattern, or checks a drawn pattern against the one stored in
 * AppPreferences. onCreateView binds the views before onViewCreated sets the prompt and attaches
 * the listener. A saved or matching pattern gets a short vibration, a success message and, 700 ms
 * later, an ACTION_GO_TO_APP broadcast. Every other outcome only vibrates and changes the prompt.
 */
package com.app.protector.pincode.pattern.protectapp.ui.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.Actions
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.ConnectPatternView
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class ConfirmPatternFragment : Fragment() {
    private lateinit var tvState: TVCustom
    private lateinit var patternView: ConnectPatternView
    private lateinit var mContext: Context
    private lateinit var mVibrator: Vibrator

    /**
     * The application context is kept so the delayed callbacks below can load strings and send the
     * broadcast without going through the fragment's activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity!!.applicationContext
        mVibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_confirm_pattern, container, false)
        initUI(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        declareUI()
        initAction()
    }

    private fun initUI(v: View) {
        tvState = v.findViewById(R.id.tv_state)
        patternView = v.findViewById(R.id.pattern_view)
    }

    private fun declareUI() {
        // An empty stored pattern selects the prompt to draw a new one; otherwise the prompt asks
        // to confirm the saved pattern.
        tvState.text = if (AppPreferences.patternCode == "") getString(R.string.draw_new_protect_pattern) else getString(R.string.confirm_protect_pattern)
    }

    private fun initAction() {
        patternView.setOnConnectPatternListener(object : ConnectPatternView.OnConnectPatternListener {
            override fun onPatternEntered(patternDrawn: String) {
                when {
                    // With no stored pattern, the first drawing is saved as it is, without a
                    // second drawing to confirm it.
                    AppPreferences.patternCode == "" -> {
                        Utils.vibrate(mVibrator,50)
                        AppPreferences.patternCode = patternDrawn
                        tvState.text = getString(R.string.create_protect_pattern_success)
                        // The 700 ms delay keeps the success message on screen before the
                        // broadcast is sent; Handler() binds to the looper of the calling thread.
                        Handler().postDelayed({
                            mContext.sendBroadcast(Intent(Actions.ACTION_GO_TO_APP))
                        }, 700)
                    }
                    AppPreferences.patternCode == patternDrawn -> {
                        Utils.vibrate(mVibrator,50)
                        tvState.text = getString(R.string.confirm_protect_pattern_success)
                        Handler().postDelayed({
                            mContext.sendBroadcast(Intent(Actions.ACTION_GO_TO_APP))
                        }, 700)
                    }
                    else -> {
                        // A mismatch vibrates for 150 ms instead of 50, so failure feels different
                        // from success, and the confirm prompt returns after 700 ms.
                        Utils.vibrate(mVibrator,150)
                        tvState.text = getString(R.string.confirm_protect_pattern_failed)
                        Handler().postDelayed({
                            tvState.text = mContext.getString(R.string.confirm_protect_pattern)
                        }, 700)
                    }
                }
            }

            override fun onPatternTooShort() {
                Utils.vibrate(mVibrator,150)
                tvState.text = getString(R.string.pattern_is_too_short)
                Handler().postDelayed({
                    // The stored pattern is read again when the delay runs, so the restored prompt
                    // reflects the state 500 ms later.
                    tvState.text = if (AppPreferences.patternCode == "") mContext.getString(R.string.draw_new_protect_pattern) else mContext.getString(R.string.confirm_protect_pattern)
                }, 500)
            }

            // Abandoning a drawing only gives a short vibration and leaves the prompt text
            // unchanged.
            override fun onPatternAbandoned() {
                Utils.vibrate(mVibrator,50)
            }
        })
    }
}
