/*
 * Shows a full-screen pattern lock for the package named in the launching intent and closes itself
 * once the user proves who they are. onCreate reads the "package" extra and inflates the layout,
 * then runs initUI, declareUI and initAction in that order, because each later step uses views
 * bound by initUI. declareUI decides which fallback options are visible and loads the background,
 * app icon and app label on the thread-pool executor. The user can unlock by drawing the stored
 * pattern, through the fingerprint dialog or through the backup-password dialog, and each of these
 * ends with finish and a fade. Cancel and back go to the home screen instead.
 */
package com.app.protector.pincode.pattern.protectapp.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.BackupPasswordDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.FingerprintAuthenticateDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.ColorFilteredImageView
import com.app.protector.pincode.pattern.protectapp.widget.ConnectPatternView
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

/**
 * Lint warning is suppressed because the anonymous AsyncTasks below keep implicit references to
 * this activity.
 */
@SuppressLint("StaticFieldLeak")
class PatternActivity : AppCompatActivity() {

    /**
     * These views are bound only in initUI, so any access before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutBackground: FrameLayout
    private lateinit var im_using_fingerprint: ColorFilteredImageView
    private lateinit var tv_using_backup: TVCustom
    private lateinit var tv_cancel: TVCustom
    private lateinit var patternView: ConnectPatternView
    private lateinit var imApp: ImageView
    private lateinit var tvAppName: TVCustom

    lateinit var tv_state: TVCustom
    lateinit var mVibrator: Vibrator
    lateinit var mContext: Context
    /**
     * An empty value means there is no target app, and declareUI then closes the screen at once.
     */
    private var pkg: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The window type and fullscreen flag are set before setContentView, so they apply when
        // the content first attaches.
        window.setType(WindowManager.LayoutParams.TYPE_INPUT_METHOD)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        mContext = this
        mVibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        pkg = intent.getStringExtra("package")
        setContentView(R.layout.activity_pattern)
        initUI()
        declareUI()
        initAction()
    }

    private fun initUI() {
        layoutBackground = findViewById(R.id.layout_background)
        patternView = findViewById(R.id.pattern_view)
        imApp = findViewById(R.id.im_app)
        tvAppName = findViewById(R.id.tv_app_name)
        im_using_fingerprint = findViewById(R.id.im_using_fingerprint)
        tv_using_backup = findViewById(R.id.tv_using_backup)
        tv_cancel = findViewById(R.id.tv_cancel)
        tv_state = findViewById(R.id.tv_state)
    }

    private fun declareUI() {
        // The fingerprint icon shows only on API 23 or later and only when the preference is
        // enabled; its click handler checks the API level again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && AppPreferences.isUsingFingerprint) {
            im_using_fingerprint.visibility = View.VISIBLE
        } else
            im_using_fingerprint.visibility = View.GONE

        // The backup-password link appears only when a non-empty backup password is stored.
        if (AppPreferences.backupPassword != "") {
            tv_using_backup.visibility = View.VISIBLE
        } else
            tv_using_backup.visibility = View.GONE

        @SuppressLint("StaticFieldLeak")
        (object : AsyncTask<Int, Void, Drawable?>() {
            override fun doInBackground(vararg params: Int?): Drawable? {
                // The single parameter is a drawable resource id, and `!!` throws if it is null.
                return ContextCompat.getDrawable(mContext, params[0]!!)
            }

            override fun onPostExecute(result: Drawable?) {
                super.onPostExecute(result)
                if (result != null) {
                    // A null drawable leaves the layout's own background in place.
                    layoutBackground.background = result
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppPreferences.screenBackground)

        // With no package name there is nothing to show, so the activity finishes right away with
        // the same fade used by every exit.
        if (pkg != "") {
            @SuppressLint("StaticFieldLeak")
            (object : AsyncTask<String, Void, ApplicationInfo?>() {
                override fun doInBackground(vararg strings: String?): ApplicationInfo? {
                    var applicationInfo: ApplicationInfo?
                    try {
                        // A NameNotFoundException, such as for an uninstalled package, becomes
                        // null, so the icon and label stay as the layout defines them.
                        applicationInfo = packageManager.getApplicationInfo(strings[0], 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        applicationInfo = null
                    }

                    return applicationInfo
                }

                override fun onPostExecute(result: ApplicationInfo?) {
                    super.onPostExecute(result)

                    if (result != null) {
                        // The icon and label are loaded in onPostExecute, which runs on the main
                        // thread.
                        imApp.setImageDrawable(result.loadIcon(mContext.packageManager))
                        tvAppName.text = result.loadLabel(mContext.packageManager).toString()
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkg)
        } else {
            finish()
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
        }
    }

    private fun initAction() {
        patternView.setOnConnectPatternListener(object : ConnectPatternView.OnConnectPatternListener {
            override fun onPatternEntered(patternDrawn: String) {
                // This is an exact string comparison, so the drawn pattern must match the stored
                // code character for character.
                if (patternDrawn == AppPreferences.patternCode) {

                    // A short 50 ms pulse marks success or an abandoned pattern, while errors use
                    // 150 ms.
                    Utils.vibrate(mVibrator, 50)

                    finish()
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
                } else {

                    tv_state.text = getString(R.string.pattern_confirm_is_incorrect)
                    Utils.vibrate(mVibrator, 150)

                    // The prompt is restored after 700 ms, and every failure posts its own reset,
                    // so quick repeated failures queue several resets to the same text.
                    Handler().postDelayed({ tv_state.text = getString(R.string.draw_protect_pattern) }, 700)
                }
            }

            override fun onPatternTooShort() {

                Utils.vibrate(mVibrator, 150)

                tv_state.text = getString(R.string.pattern_is_too_short)
                Handler().postDelayed({ tv_state.text = getString(R.string.draw_protect_pattern) }, 700)
            }

            // An abandoned pattern only vibrates and leaves the status text unchanged.
            override fun onPatternAbandoned() {
                Utils.vibrate(mVibrator, 50)
            }
        })

        im_using_fingerprint.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val dialog = FingerprintAuthenticateDialog(mContext, object : FingerprintAuthenticateDialog.Callback {
                    override fun onAuthenticated() {
                        finish()
                        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
                    }
                })

                // Back and outside touches cannot dismiss the dialog, so only its own controls or
                // the onAuthenticated callback close it.
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
            }
        }

        tv_using_backup.setOnClickListener {
            val dialog = BackupPasswordDialog(mContext, object : BackupPasswordDialog.Callback {
                override fun onBackupPasswordConfirmed() {
                    finish()
                    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
                }
            })
            dialog.show()
            // The dialog window's background is made transparent after show, and `!!` throws if
            // the window is null.
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        tv_cancel.setOnClickListener {
            // A launcher intent with FLAG_ACTIVITY_NEW_TASK takes the user home instead of
            // returning to the app that triggered the lock.
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(startMain)
            finish()
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
        }
    }

    /**
     * Back repeats the cancel behaviour and does not call super, so the default back handling
     * never runs here.
     */
    override fun onBackPressed() {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
        finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
    }

    /**
     * This override only delegates to the superclass.
     */
    override fun onPause() {
        super.onPause()
    }
}
