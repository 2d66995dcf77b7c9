/*
 * Shows a full-screen numeric keypad for the app named by the "package" intent extra, and closes
 * itself once the user proves they know the code. onCreate binds the views, sets which unlock
 * options are visible and loads the background, then registers this activity as the one click
 * listener for every key. Digits build up in pinCodeEntered until they reach the stored code's
 * length, and Done compares them with the code read from AppPreferences. A match, a fingerprint
 * callback or a confirmed backup password each call finish() with a fade. Cancel and Back launch
 * the home screen instead, and onPause finishes the activity whenever it leaves the foreground.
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
import android.widget.ImageView
import android.widget.RelativeLayout

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.BackupPasswordDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.FingerprintAuthenticateDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.PinCodeIndicatorView
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

/**
 * Handles the clicks of all keypad keys and unlock options through its one onClick, which switches
 * on the view id.
 */
@SuppressLint("StaticFieldLeak")
class PinCodeActivity : AppCompatActivity(), View.OnClickListener {

  private lateinit var mContext: Context
  private lateinit var mVibrator: Vibrator
  private lateinit var layoutBackground: RelativeLayout
  private lateinit var layoutPinCode: PinCodeIndicatorView
  private lateinit var tv_state: TVCustom
  private lateinit var im_using_fingerprint: ImageView
  private lateinit var tv_using_backup: TVCustom
  private lateinit var tv_cancel: TVCustom
  private lateinit var tv_0: TVCustom
  private lateinit var tv_1: TVCustom
  private lateinit var tv_2: TVCustom
  private lateinit var tv_3: TVCustom
  private lateinit var tv_4: TVCustom
  private lateinit var tv_5: TVCustom
  private lateinit var tv_6: TVCustom
  private lateinit var tv_7: TVCustom
  private lateinit var tv_8: TVCustom
  private lateinit var tv_9: TVCustom
  private lateinit var tv_done: TVCustom
  private lateinit var im_delete: ImageView
  private lateinit var tv_app: TVCustom
  private lateinit var im_app: ImageView
  /**
   * Package name from the intent; when it is empty, declareUI finishes the activity before any
   * input is possible.
   */
  private var pkg: String = ""

  /**
   * Read once when the activity is constructed, so a code changed elsewhere afterwards is not seen
   * by this instance. Its length caps how many digits can be typed.
   */
  private var pinCode: String = AppPreferences.pinCode
  /**
   * Digits typed so far. Digit keys append, delete removes the last one, and Done clears it on
   * failure.
   */
  private var pinCodeEntered = ""

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Sets the window type and fullscreen flags before setContentView, so they are in place when
    // the layout is first attached.
    window.setType(WindowManager.LayoutParams.TYPE_INPUT_METHOD)
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN)

    mContext = this
    mVibrator = getSystemService( Context.VIBRATOR_SERVICE) as Vibrator

    // Must be read before declareUI, which checks it for emptiness.
    pkg = intent.getStringExtra("package")

    // The three helpers depend on this order: initUI needs the inflated layout, and declareUI and
    // initAction use the views it binds.
    setContentView(R.layout.activity_pin_code)
    initUI()
    declareUI()
    initAction()
  }

  private fun initUI() {
    layoutBackground = findViewById(R.id.layout_background)
    layoutPinCode = findViewById(R.id.layout_pin_code)
    tv_state = findViewById(R.id.tv_state)
    im_using_fingerprint = findViewById(R.id.im_using_fingerprint)
    tv_using_backup = findViewById(R.id.tv_using_backup)
    tv_cancel = findViewById(R.id.tv_cancel)
    tv_0 = findViewById(R.id.tv_0)
    tv_1 = findViewById(R.id.tv_1)
    tv_2 = findViewById(R.id.tv_2)
    tv_3 = findViewById(R.id.tv_3)
    tv_4 = findViewById(R.id.tv_4)
    tv_5 = findViewById(R.id.tv_5)
    tv_6 = findViewById(R.id.tv_6)
    tv_7 = findViewById(R.id.tv_7)
    tv_8 = findViewById(R.id.tv_8)
    tv_9 = findViewById(R.id.tv_9)
    tv_done = findViewById(R.id.tv_done)
    im_delete = findViewById(R.id.im_delete)
    tv_app = findViewById(R.id.tv_app)
    im_app = findViewById(R.id.im_app)
  }

  @SuppressLint("StaticFieldLeak")
  private fun declareUI(){

    // The fingerprint icon shows only on Android M or later, and only when the preference enables
    // it. On older versions it stays hidden whatever the preference says.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if(AppPreferences.isUsingFingerprint){
        im_using_fingerprint.visibility = View.VISIBLE
      }else{
        im_using_fingerprint.visibility = View.GONE
      }
    }else{
      im_using_fingerprint.visibility = View.GONE
    }

    // The backup-password link is hidden while no backup password is stored, which here means an
    // empty string.
    if(AppPreferences.backupPassword.equals("")){
      tv_using_backup.visibility = View.GONE
    }else{
      tv_using_backup.visibility = View.VISIBLE
    }

    // Loads the drawable whose resource id is AppPreferences.screenBackground off the main thread,
    // then applies it in onPostExecute on the UI thread. A null result leaves the layout's own
    // background in place. THREAD_POOL_EXECUTOR lets this task run alongside the app-info task
    // below rather than queued behind it.
    object : AsyncTask<Int, Void, Drawable>(){
      override fun doInBackground(vararg params: Int?): Drawable? {
        return ContextCompat.getDrawable(mContext, params[0]!!)
      }

      override fun onPostExecute(drawable: Drawable?) {
        super.onPostExecute(drawable)

        if(drawable != null){
          layoutBackground.background = drawable
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppPreferences.screenBackground)

    if(pkg != ""){
      // Looks up the locked app's icon and label in the background. An unknown package yields
      // null, and the layout's default icon and text are then left unchanged.
      object : AsyncTask<String, Void, ApplicationInfo>(){
        override fun doInBackground(vararg params: String?): ApplicationInfo? {
          var applicationInfo: ApplicationInfo? = null

          try {
            applicationInfo = packageManager.getApplicationInfo(params[0]!!, 0)
          }catch (e: PackageManager.NameNotFoundException){
            applicationInfo = null
          }

          return applicationInfo
        }

        override fun onPostExecute(applicationInfo: ApplicationInfo?) {
          super.onPostExecute(applicationInfo)

          if(applicationInfo != null){
            im_app.setImageDrawable(applicationInfo.loadIcon(mContext.packageManager))
            tv_app.text = applicationInfo.loadLabel(mContext.packageManager).toString()
          }
        }
      }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pkg)
    }else{
        // Without a package name there is nothing to show, so the screen closes at once with the
        // same fade used for a successful unlock.
        finish()
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
    }
  }

  /**
   * Delete, Cancel, backup and fingerprint share this listener with the digits; onClick tells them
   * apart by id.
   */
  private fun initAction() {
    tv_0.setOnClickListener(this)
    tv_1.setOnClickListener(this)
    tv_2.setOnClickListener(this)
    tv_3.setOnClickListener(this)
    tv_4.setOnClickListener(this)
    tv_5.setOnClickListener(this)
    tv_6.setOnClickListener(this)
    tv_7.setOnClickListener(this)
    tv_8.setOnClickListener(this)
    tv_9.setOnClickListener(this)
    tv_done.setOnClickListener(this)
    im_delete.setOnClickListener(this)
    tv_cancel.setOnClickListener(this)
    tv_using_backup.setOnClickListener(this)
    im_using_fingerprint.setOnClickListener(this)
  }

  override fun onClick(v: View?) {
    // A null view throws here. The branches are matched by layout id, so a new key needs both a
    // listener in initAction and a branch below.
    when (v!!.id) {
      // Sends the user to the home screen rather than finishing. The launch pauses this activity,
      // and onPause then finishes it.
      R.id.tv_cancel -> {
        val startMain = Intent(Intent.ACTION_MAIN)
        startMain.addCategory(Intent.CATEGORY_HOME)
        startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(startMain)
      }
      R.id.tv_0 -> {
        // Digits are accepted only while fewer than pinCode.length have been typed. With a stored
        // code of "1234", a fifth digit press does nothing and gives no vibration. The indicator
        // gets the new count after each change.
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "0"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.im_delete -> {
        // Does nothing on empty input. For example, "123" becomes "12" and the indicator is
        // updated to 2.
        if (pinCodeEntered.length > 0) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered = pinCodeEntered.substring(0, pinCodeEntered.length - 1)
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_1 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "1"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_2 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "2"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_3 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "3"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_4 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "4"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_5 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "5"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_6 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "6"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_7 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "7"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_8 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "8"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.tv_9 -> {
        if (pinCodeEntered.length < pinCode.length) {
          Utils.vibrate(mVibrator, 30)
          pinCodeEntered += "9"
          layoutPinCode.updatePos(pinCodeEntered.length)
        }
      }
      R.id.im_using_fingerprint -> {
        // The dialog is made non-cancelable, so it closes only through its own code. Only
        // onAuthenticated finishes this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          val callback = object : FingerprintAuthenticateDialog.Callback {
            override fun onAuthenticated() {
              finish()
              overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
            }
          }
          val fingerprintLockDialog = FingerprintAuthenticateDialog(mContext, callback)
          fingerprintLockDialog.setCancelable(false)
          fingerprintLockDialog.setCanceledOnTouchOutside(false)
          fingerprintLockDialog.show()
        }
      }
      R.id.tv_done -> {
        // Vibrates with 30 on every Done press before checking, then with 150 on either failure
        // path.
        Utils.vibrate(mVibrator, 30)
        // Only an input as long as the stored code is compared. With code "1234", the input "1234"
        // unlocks, while "1235" or "12" fails. If the stored code is empty, pressing Done with
        // nothing typed matches.
        if (pinCodeEntered.length == pinCode.length) {
          // Keys are disabled before the result is known, so no digits can be added while the
          // error message is showing.
          disableClick()

          if (pinCodeEntered == pinCode) {
            finish()
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
          } else {
            Utils.vibrate(mVibrator, 150)
            tv_state.text = getString(R.string.pin_code_is_incorrect)
            pinCodeEntered = ""

            // After 700 ms the prompt text is restored, the indicator is reset to 0 and the keys
            // are re-enabled. pinCodeEntered was already cleared, so input restarts from empty.
            Handler().postDelayed({
              tv_state.text = getString(R.string.enter_pin_code)
              layoutPinCode.updatePos(0)
              enableClick()
            }, 700)
          }
        } else {
          // A wrong-length input takes the same failure path as a wrong code: cleared input and a
          // 700 ms lockout.
          disableClick()

          Utils.vibrate(mVibrator, 150)
          tv_state.text = getString(R.string.pin_code_is_incorrect)
          pinCodeEntered = ""

          Handler().postDelayed({
            tv_state.text = getString(R.string.enter_pin_code)
            layoutPinCode.updatePos(0)
            enableClick()
          }, 700)
        }
      }
      R.id.tv_using_backup -> {
        val callback = object : BackupPasswordDialog.Callback {
          override fun onBackupPasswordConfirmed() {
            finish()
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
          }
        }
        val dialog = BackupPasswordDialog(mContext, callback)
        dialog.show()
        // The dialog window exists once show() has returned, which is what the non-null assertion
        // relies on. Its background is made transparent after showing.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
      }
    }
  }

  /**
   * Only the digit, Done and delete keys are disabled. Cancel, backup and fingerprint stay usable
   * during the 700 ms failure pause.
   */
  private fun disableClick() {
    tv_0.isEnabled = false
    tv_1.isEnabled = false
    tv_2.isEnabled = false
    tv_3.isEnabled = false
    tv_4.isEnabled = false
    tv_5.isEnabled = false
    tv_6.isEnabled = false
    tv_7.isEnabled = false
    tv_8.isEnabled = false
    tv_9.isEnabled = false
    tv_done.isEnabled = false
    im_delete.isEnabled = false
  }

  /**
   * Reverses disableClick exactly, and is called only from the delayed failure callbacks.
   */
  private fun enableClick() {
    tv_0.isEnabled = true
    tv_1.isEnabled = true
    tv_2.isEnabled = true
    tv_3.isEnabled = true
    tv_4.isEnabled = true
    tv_5.isEnabled = true
    tv_6.isEnabled = true
    tv_7.isEnabled = true
    tv_8.isEnabled = true
    tv_9.isEnabled = true
    tv_done.isEnabled = true
    im_delete.isEnabled = true
  }

  /**
   * Back does not call super, so it never simply pops this screen. Like Cancel, it goes to the
   * home screen and relies on onPause to finish.
   */
  public override fun onBackPressed() {
    val startMain = Intent(Intent.ACTION_MAIN)
    startMain.addCategory(Intent.CATEGORY_HOME)
    startMain.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(startMain)
  }

  /**
   * Every pause finishes the activity, including those caused by Cancel and Back, so typed digits
   * are never kept and a new lock screen needs a fresh launch.
   */
  public override fun onPause() {
    super.onPause()
    finish()
    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out)
  }
}
