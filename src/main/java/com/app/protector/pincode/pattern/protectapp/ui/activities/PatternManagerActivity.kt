/*
 * Lets the user replace the stored pattern in three steps: prove the current pattern (or the
 * backup password through a dialog), draw a new pattern, then draw it again to confirm. Progress
 * is kept in two fields. confirmOld turns true once the old pattern or backup password is
 * accepted, and newPatternCode holds the first drawing of the new pattern until it is confirmed or
 * cleared. onCreate loads ads, then binds views, sets the backup link's visibility and attaches
 * listeners in that order, because the later calls use the views found by initUI. Each outcome
 * calls Utils.vibrate with 50 for accepted steps or 150 for rejected ones, and most outcomes post
 * a prompt update 700 ms later.
 */
package com.app.protector.pincode.pattern.protectapp.ui.activities

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.BackupPasswordDialog
import com.app.protector.pincode.pattern.protectapp.utils.Ads
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.ConnectPatternView
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class PatternManagerActivity : AppCompatActivity(), View.OnClickListener {
    private lateinit var mContext: Context
    private lateinit var imBack: ImageView
    internal lateinit var tvState: TVCustom
    internal lateinit var mVibrator: Vibrator
    private lateinit var mPatternView: ConnectPatternView
    /**
     * Empty means the user is still on the first drawing of the new pattern; any other value means
     * the next drawing is checked as the confirmation.
     */
    internal var newPatternCode = ""
    /**
     * False while the current pattern is still unproven; set by a correct old pattern or by the
     * backup password dialog, and never reset.
     */
    internal var confirmOld = false
    internal lateinit var tvUsingBackup: TVCustom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        mVibrator = mContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        setContentView(R.layout.activity_manager_pattern)
        MobileAds.initialize(mContext, getString(R.string.app_admob_id))
        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        Ads.loadFullScreenAds(this)
        initUI()
        declareUI()
        initAction()
    }

    private fun initUI() {
        imBack = findViewById(R.id.im_back)
        tvState = findViewById(R.id.tv_state)
        mPatternView = findViewById(R.id.pattern_view)
        tvUsingBackup = findViewById(R.id.tv_using_backup)
    }

    private fun declareUI() {
        // The backup link is offered only when a non-empty backup password has been saved.
        tvUsingBackup.visibility = if (AppPreferences.backupPassword == "") View.GONE else View.VISIBLE


    }

    private fun initAction() {
        imBack.setOnClickListener(this)
        tvUsingBackup.setOnClickListener(this)
        mPatternView.setOnConnectPatternListener(object : ConnectPatternView.OnConnectPatternListener {
            override fun onPatternEntered(patternDrawn: String) {
                // Step one: the drawing is compared with the saved pattern; a wrong one leaves
                // confirmOld false so the user can try again.
                if (!confirmOld) {
                    if (patternDrawn == AppPreferences.patternCode) {
                        tvState.text = getString(R.string.old_pattern_correct)
                        Utils.vibrate(mVibrator, 50)
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                tvState.text = getString(R.string.draw_new_pattern)
                            }
                        }, 700)
                        // The flag is set at once, while the new prompt appears only after 700 ms,
                        // so a drawing made during that delay already counts as the new pattern.
                        confirmOld = true
                        // Once the old pattern is proven, the backup route is no longer needed.
                        tvUsingBackup.visibility = View.GONE
                    } else {
                        Utils.vibrate(mVibrator, 150)
                        tvState.text = getString(R.string.old_pattern_is_incorrect)
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                tvState.text = getString(R.string.draw_old_pattern)
                            }
                        }, 700)
                    }
                } else {
                    // Step two: a new pattern equal to the saved one is rejected and
                    // newPatternCode stays empty, so the user remains on this step.
                    if (newPatternCode == "") {
                        if (AppPreferences.patternCode == patternDrawn) {
                            Utils.vibrate(mVibrator, 150)
                            tvState.text = getString(R.string.new_pattern_must_be_different_for_old)
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    tvState.text = getString(R.string.draw_new_pattern)
                                }
                            }, 700)
                        } else {
                            Utils.vibrate(mVibrator, 50)
                            // The first drawing is kept only in memory; nothing is saved until the
                            // confirmation matches.
                            newPatternCode = patternDrawn
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    tvState.text = getString(R.string.confirm_new_pattern)
                                }
                            }, 700)
                        }
                    } else {
                        // Step three: only an exact repeat saves the pattern, the backup link is
                        // disabled, and the screen closes 700 ms later.
                        if (newPatternCode == patternDrawn) {
                            AppPreferences.patternCode = newPatternCode
                            tvState.text = getString(R.string.change_pattern_success)
                            Utils.vibrate(mVibrator, 50)
                            tvUsingBackup.isEnabled = false
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    finish()
                                    overridePendingTransition(R.anim.enter_left_to_right, R.anim.exit_left_to_right)
                                }
                            }, 700)
                        } else {
                            tvState.text = getString(R.string.pattern_confirm_is_incorrect)
                            Utils.vibrate(mVibrator, 150)
                            // A mismatch discards the first drawing too. For example, drawing A
                            // and then B clears A, so the next drawing is taken as a fresh first
                            // drawing, not as another try at confirming A.
                            newPatternCode = ""
                            Handler().postDelayed(object : Runnable {
                                override fun run() {
                                    tvState.text = getString(R.string.draw_new_pattern)
                                }
                            }, 700)
                        }
                    }
                }
            }

            // A too-short drawing always vibrates. Before the old pattern is proven it shows no
            // message. Afterwards it shows a message, and during confirmation it also drops the
            // first drawing, sending the user back to step two.
            override fun onPatternTooShort() {
                Utils.vibrate(mVibrator, 150)
                if (confirmOld) {
                    tvState.text = getString(R.string.pattern_is_too_short)
                    if (newPatternCode != "") {
                        newPatternCode = ""
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                tvState.text = getString(R.string.draw_new_pattern)
                            }
                        }, 700)
                    }
                }
            }

            // An abandoned drawing changes no state and only vibrates.
            override fun onPatternAbandoned() {
                Utils.vibrate(mVibrator, 50)
            }
        })


    }

    override fun onClick(v: View?) {

        // The non-null assertion throws if a click ever arrives with a null view.
        when (v!!.id) {
            R.id.im_back -> {
                onBackPressed()
            }

            R.id.tv_using_backup -> {
                val callback = object : BackupPasswordDialog.Callback {
                    // Passing the backup password has the same effect as drawing the correct old
                    // pattern: step one is skipped and the backup link is hidden.
                    override fun onBackupPasswordConfirmed() {
                        Handler().postDelayed(object : Runnable {
                            override fun run() {
                                tvState.text = getString(R.string.draw_new_pattern)
                            }
                        }, 700)
                        confirmOld = true
                        tvUsingBackup.visibility = View.GONE
                    }
                }
                val dialog = BackupPasswordDialog(mContext, callback)
                dialog.show()
                // The window is non-null-asserted after show(), and its transparent background
                // lets the dialog layout's own shape show through.
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

        }
    }

    /**
     * The same slide-out animation is used here as after a successful change.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_left_to_right, R.anim.exit_left_to_right)
    }


}
