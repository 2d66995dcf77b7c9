/*
 * Settings screen for an app lock: it reads the stored choices from AppPreferences to show the
 * current state, then writes back whatever option the user changes. onCreate runs initUI, then
 * declareUI, then initAction. That order matters because the last two use the lateinit view fields
 * that initUI assigns. Every tap goes through the single onClick, which either writes a preference
 * directly and repaints the matching views, or opens a dialog whose callback or dismiss listener
 * does the write. The background preview is decoded on a worker thread and handed back to
 * imBackground on the main thread.
 */
package com.app.protector.pincode.pattern.protectapp.ui.activities

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ToggleButton

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.BackgroundPickerDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.BackupPasswordCreatorDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.FingerprintAuthenticateDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.LineColorDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.PasswordTypeDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.PatternCircleColorDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.PinCodeCreatorDialog
import com.app.protector.pincode.pattern.protectapp.utils.Ads
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.ColorFilteredImageView
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

/**
 * Acts as its own View.OnClickListener, so every clickable view registered in initAction shares
 * one handler and onClick tells them apart by view id.
 */
class SettingsActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * These two labels are public, unlike most views here, but like every lateinit field they
     * throw UninitializedPropertyAccessException if read before initUI assigns them.
     */
    lateinit var tvChangePinCode: TVCustom
    lateinit var tvPasswordType: TVCustom

    private lateinit var layoutContain: FrameLayout
    private lateinit var layoutToolbar: LinearLayout

    private lateinit var imUsingFingerprint: ImageView
    private lateinit var imBackground: ImageView

    private lateinit var imBack: ImageView
    private lateinit var layoutPasswordType: RelativeLayout
    private lateinit var layoutUsingFingerprint: RelativeLayout
    private lateinit var layoutBackground: RelativeLayout
    private lateinit var layoutChangePinCode: RelativeLayout
    private lateinit var layoutCreateBackupPassword: RelativeLayout
    private lateinit var layoutChangePattern: RelativeLayout
    private lateinit var layoutCircleColor: RelativeLayout
    private lateinit var layoutPatternLineColor: RelativeLayout
    private lateinit var layoutShowPatternLine: RelativeLayout

    /**
     * The checked state of this toggle drives isShowPatternLine through the listener attached in
     * initAction.
     */
    private lateinit var toggleShowPatternLine: ToggleButton

    private lateinit var tvCreateBackupPassword: TVCustom

    /**
     * These six views form two groups of three choices, circle size and line width. In each group
     * exactly one view gets the colorPrimary tint from defineCircleSize or defineLineWidth.
     */
    private lateinit var imCircle14sdp: ColorFilteredImageView
    private lateinit var imCircle18sdp: ColorFilteredImageView
    private lateinit var imCircle22sdp: ColorFilteredImageView
    private lateinit var imLine4sdp: ColorFilteredImageView
    private lateinit var imLine6sdp: ColorFilteredImageView
    private lateinit var imLine8sdp: ColorFilteredImageView

    /**
     * Assigned to this at the start of onCreate, then used by the dialogs, the toasts, the color
     * lookups and the background decoding task.
     */
    lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before declareUI, because loadBackgroundToImageView,
        // Utils.isFingerprintAvailable and the color lookups all read mContext.
        mContext = this
        setContentView(R.layout.activity_settings)
        // Binds every view first, so the lateinit fields exist before declareUI and initAction
        // touch them.
        initUI()
        declareUI()
        // Listeners are attached after declareUI has restored the toggle state, so that restore is
        // not written back to preferences.
        initAction()

        // Initialises Mobile Ads with the app id from resources, then requests a banner for the
        // AdView in the layout.
        MobileAds.initialize(this, getString(R.string.app_admob_id))
        findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())

        // Full-screen ads are loaded through the Ads helper. The interstitial is not shown from
        // this screen.
        Ads.loadFullScreenAds(this)
    }

    private fun initUI() {
        imBack = findViewById(R.id.im_back)

        layoutContain = findViewById(R.id.layout_contain)

        layoutToolbar = findViewById(R.id.layout_toolbar)

        layoutPasswordType = findViewById(R.id.layout_password_type)
        layoutUsingFingerprint = findViewById(R.id.layout_using_fingerprint)
        layoutBackground = findViewById(R.id.layout_background)
        layoutChangePinCode = findViewById(R.id.layout_change_pin_code)
        layoutCreateBackupPassword = findViewById(R.id.layout_create_backup_password)
        layoutChangePattern = findViewById(R.id.layout_change_pattern)
        layoutCircleColor = findViewById(R.id.layout_circle_color)
        layoutPatternLineColor = findViewById(R.id.layout_pattern_line_color)
        layoutShowPatternLine = findViewById(R.id.layout_show_pattern_line)
        toggleShowPatternLine = findViewById(R.id.toggle_show_pattern_line)

        tvCreateBackupPassword = findViewById(R.id.tv_create_backup_password)
        tvChangePinCode = findViewById(R.id.tv_change_pin_code)
        tvPasswordType = findViewById(R.id.tv_password_type)

        imUsingFingerprint = findViewById(R.id.im_using_fingerprint)
        imBackground = findViewById(R.id.im_background)

        imCircle14sdp = findViewById(R.id.im_circle_14sdp)
        imCircle18sdp = findViewById(R.id.im_circle_18sdp)
        imCircle22sdp = findViewById(R.id.im_circle_22sdp)
        imLine4sdp = findViewById(R.id.im_line_4sdp)
        imLine6sdp = findViewById(R.id.im_line_6sdp)
        imLine8sdp = findViewById(R.id.im_line_8sdp)
    }

    private fun declareUI() {
        // Starts the background preview decoding asynchronously. The rest of declareUI runs
        // without waiting for it.
        loadBackgroundToImageView()

        // Any protectType other than TYPE_PATTERN is labelled as PIN code.
        tvPasswordType.text = if (AppPreferences.protectType == AppPreferences.TYPE_PATTERN) getString(R.string.pattern) else getString(R.string.pin_code)
        imUsingFingerprint.setImageResource(if (AppPreferences.isUsingFingerprint) R.drawable.ic_on else R.drawable.ic_off)
        // The fingerprint row is shown only on API 23 (M) or later, and only when
        // Utils.isFingerprintAvailable returns true. Otherwise it is GONE and cannot be tapped.
        layoutUsingFingerprint.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Utils.isFingerprintAvailable(mContext)) View.VISIBLE else View.GONE
        } else {
            View.GONE
        }
        // This runs before initAction attaches the change listener, so restoring the state here
        // does not fire a preference write.
        toggleShowPatternLine.isChecked = AppPreferences.isShowPatternLine
        // An empty string means no value is stored. In that case both labels offer to create
        // rather than change, for the backup password and for the PIN code alike.
        tvCreateBackupPassword.text = if (AppPreferences.backupPassword == "") getString(R.string.create_backup_password) else getString(R.string.change_backup_password)
        tvChangePinCode.text = if (AppPreferences.pinCode == "") getString(R.string.create_pin_code) else getString(R.string.change_pin_code)

        // Repaints both highlight groups from the stored size and width. onClick calls the same
        // methods again after each change.
        defineCircleSize()
        defineLineWidth()
    }

    private fun defineCircleSize() {
        // CIRCLE_SIZE_18 highlights the middle circle, CIRCLE_SIZE_22 the largest. Any other value,
        // including CIRCLE_SIZE_14 or an unexpected one, highlights the smallest. The highlighted
        // view gets colorPrimary and the rest colorTextLight2.
        when (AppPreferences.patternCircleSize) {
            AppPreferences.CIRCLE_SIZE_18 -> {
                imCircle14sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imCircle18sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
                imCircle22sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
            }

            AppPreferences.CIRCLE_SIZE_22 -> {
                imCircle14sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imCircle18sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imCircle22sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
            }

            else -> {
                imCircle14sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
                imCircle18sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imCircle22sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
            }
        }
    }

    private fun defineLineWidth() {
        // This uses the same mapping as the circles: LINE_WIDTH_6 is the middle line, LINE_WIDTH_8
        // the widest, anything else the thinnest.
        when (AppPreferences.patternLineWidth) {
            AppPreferences.LINE_WIDTH_6 -> {
                imLine4sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imLine6sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
                imLine8sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
            }

            AppPreferences.LINE_WIDTH_8 -> {
                imLine4sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imLine6sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imLine8sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
            }

            else -> {
                imLine4sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorPrimary))
                imLine6sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
                imLine8sdp.setColorFilter(ContextCompat.getColor(mContext, R.color.colorTextLight2))
            }
        }
    }

    /**
     * Registers this activity for all clickable rows and choice views. The toggle gets its own
     * listener below.
     */
    private fun initAction() {
        imBack.setOnClickListener(this)
        layoutPasswordType.setOnClickListener(this)
        layoutCreateBackupPassword.setOnClickListener(this)
        layoutUsingFingerprint.setOnClickListener(this)
        layoutBackground.setOnClickListener(this)
        layoutChangePinCode.setOnClickListener(this)
        layoutChangePattern.setOnClickListener(this)
        layoutCircleColor.setOnClickListener(this)
        layoutPatternLineColor.setOnClickListener(this)
        // A tap on the whole row also flips the toggle (see onClick), and the toggle's listener
        // then persists the new state.
        layoutShowPatternLine.setOnClickListener(this)

        imCircle14sdp.setOnClickListener(this)
        imCircle18sdp.setOnClickListener(this)
        imCircle22sdp.setOnClickListener(this)
        imLine4sdp.setOnClickListener(this)
        imLine6sdp.setOnClickListener(this)
        imLine8sdp.setOnClickListener(this)

        // Fires for direct taps on the toggle and for the programmatic flip in onClick, so both
        // paths save isShowPatternLine the same way.
        toggleShowPatternLine.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            AppPreferences.isShowPatternLine = isChecked
        }
    }

    override fun onClick(v: View?) {
        // v is forced non-null. Only views registered in initAction reach this handler, and an
        // unmatched id does nothing.
        when (v!!.id) {

            R.id.im_back -> {
                // Goes through the overridden onBackPressed below, so the back arrow and the
                // system back key both play the same slide-out animation.
                onBackPressed()
            }

            R.id.layout_password_type -> {
                // The dialog reports the chosen type through onOKClicked. Nothing is saved if the
                // user leaves it any other way.
                val passwordTypeDialog = PasswordTypeDialog(mContext, object : PasswordTypeDialog.Callback {

                    override fun onOKClicked(passType: Int) {
                        // Choosing PIN with no stored PIN opens the creator instead of switching
                        // at once, so this path never leaves the PIN type active without a PIN.
                        if (passType == AppPreferences.TYPE_PIN_CODE && AppPreferences.pinCode == "") {
                            // Example: the user picks PIN while pinCode is "". The creator opens.
                            // If they close it without finishing, pinCode is still "", so the
                            // dismiss listener reverts to pattern. If they finish, the callback
                            // stores the PIN and the dismiss listener then shows the PIN code
                            // label.
                            val pinCodeCreatorDialog = PinCodeCreatorDialog(mContext, object : PinCodeCreatorDialog.Callback {
                                override fun onCreateNewPinCodeSuccess(newPinCode: String) {
                                    AppPreferences.pinCode = newPinCode

                                    // The dismiss listener sets the PIN type again after this, because
                                    // it finds the new PIN.
                                    AppPreferences.protectType = AppPreferences.TYPE_PIN_CODE
                                    Utils.shortToast(mContext, getString(R.string.create_new_pin_code_success))
                                    // tvPasswordType is not updated here. The dismiss listener
                                    // sets that label once the creator closes.
                                    tvChangePinCode.text = getString(R.string.change_pin_code)
                                }
                            })
                            // Falls back to pattern when the dialog closes without a PIN being set
                            pinCodeCreatorDialog.setOnDismissListener {
                                if (AppPreferences.pinCode == "") {
                                    AppPreferences.protectType = AppPreferences.TYPE_PATTERN
                                    tvPasswordType.text = getString(R.string.pattern)
                                } else {
                                    AppPreferences.protectType = AppPreferences.TYPE_PIN_CODE
                                    tvPasswordType.text = getString(R.string.pin_code)
                                }
                            }
                            pinCodeCreatorDialog.show()
                        } else {
                            // Stores passType as chosen. This happens when the user picks pattern,
                            // or picks PIN while a PIN already exists.
                            AppPreferences.protectType = passType
                            // The label is read back from preferences, so any type other than
                            // TYPE_PATTERN shows as PIN code.
                            tvPasswordType.text = if (AppPreferences.protectType == AppPreferences.TYPE_PATTERN) getString(R.string.pattern) else getString(R.string.pin_code)
                        }
                    }
                })
                passwordTypeDialog.show()
            }

            R.id.layout_create_backup_password -> {
                val backupPasswordCreatorDialog = BackupPasswordCreatorDialog(mContext, object : BackupPasswordCreatorDialog.Callback {
                    override fun onNewPasswordCreated(newPassword: String) {
                        // Both branches store newPassword. The earlier empty check only picks
                        // which success toast to show.
                        if (AppPreferences.backupPassword == "") {
                            AppPreferences.backupPassword = newPassword
                            Utils.shortToast(mContext, getString(R.string.create_new_backup_password_success))
                        } else {
                            AppPreferences.backupPassword = newPassword
                            Utils.shortToast(mContext, getString(R.string.change_backup_password_success))
                        }
                        // After a successful save the stored password is non-empty, so the label
                        // always offers change from now on.
                        tvCreateBackupPassword.text = getString(R.string.change_backup_password)
                    }
                })
                // Recomputes the label from preferences however the dialog closed, so it matches
                // the stored state even when no password was created.
                backupPasswordCreatorDialog.setOnDismissListener {
                    tvCreateBackupPassword.text = if (AppPreferences.backupPassword == "") getString(R.string.create_backup_password) else getString(R.string.change_backup_password)
                }
                backupPasswordCreatorDialog.show()
                // The window is given full width and content height after show(). The later
                // dialogs do the same and also pin the window to the bottom.
                backupPasswordCreatorDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            }

            R.id.layout_using_fingerprint -> {
                // Below API 23 a tap does nothing, although declareUI already hides the row on
                // those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val callback = object : FingerprintAuthenticateDialog.Callback {
                        // The setting flips only after successful authentication. Each success
                        // inverts the stored flag and swaps the icon to match.
                        override fun onAuthenticated() {
                            if (AppPreferences.isUsingFingerprint) {
                                AppPreferences.isUsingFingerprint = false
                                imUsingFingerprint.setImageResource(R.drawable.ic_off)
                                Utils.shortToast(mContext, getString(R.string.fingerprint_recognize_was_disabled))
                            } else {
                                AppPreferences.isUsingFingerprint = true
                                imUsingFingerprint.setImageResource(R.drawable.ic_on)
                                Utils.shortToast(mContext, getString(R.string.fingerprint_recognize_was_enabled))
                            }
                        }
                    }
                    val fingerprintAuthenticateDialog = FingerprintAuthenticateDialog(mContext, callback)
                    // With both flags off, neither back nor an outside tap closes the dialog, so
                    // only the dialog's own code can close it.
                    fingerprintAuthenticateDialog.setCancelable(false)
                    fingerprintAuthenticateDialog.setCanceledOnTouchOutside(false)
                    fingerprintAuthenticateDialog.show()
                }
            }

            R.id.layout_change_pin_code -> {
                val callback = object : PinCodeCreatorDialog.Callback {
                    // Either branch stores newPinCode and only the toast differs. Unlike the
                    // password-type path, this branch never changes protectType.
                    override fun onCreateNewPinCodeSuccess(newPinCode: String) {

                        if (AppPreferences.pinCode == "") {
                            AppPreferences.pinCode = newPinCode
                            Utils.shortToast(mContext, getString(R.string.create_new_pin_code_success))

                        } else {
                            AppPreferences.pinCode = newPinCode
                            Utils.shortToast(mContext, getString(R.string.change_pin_code_success))
                        }

                        tvChangePinCode.text = getString(R.string.change_pin_code)
                    }
                }
                val pinCodeCreatorDialog = PinCodeCreatorDialog(mContext, callback)
                pinCodeCreatorDialog.show()
            }

            R.id.layout_background -> {
                val callback = object : BackgroundPickerDialog.Callback {
                    // res is stored as screenBackground and later passed to
                    // BitmapFactory.decodeResource as a resource id. The preview is then reloaded
                    // from the stored value.
                    override fun onSaveClicked(res: Int) {
                        Utils.shortToast(mContext, getString(R.string.change_background_success))
                        AppPreferences.screenBackground = res
                        loadBackgroundToImageView()
                    }
                }
                val backgroundPickerDialog = BackgroundPickerDialog(mContext, callback)
                backgroundPickerDialog.show()
                backgroundPickerDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                backgroundPickerDialog.window!!.setGravity(Gravity.BOTTOM)
            }

            R.id.layout_change_pattern -> {
                // The slide-in animation here pairs with the left-to-right slide in onBackPressed.
                val options = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_right_to_left, R.anim.exit_right_to_left).toBundle()
                val changePatternIntent = Intent(mContext, PatternManagerActivity::class.java)
                startActivity(changePatternIntent, options)
            }

            R.id.layout_circle_color -> {
                // No callback is passed to either color dialog, so nothing on this screen is
                // refreshed after they close.
                val circleColorPicker = PatternCircleColorDialog(mContext)
                circleColorPicker.show()
                circleColorPicker.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                circleColorPicker.window!!.setGravity(Gravity.BOTTOM)
            }

            R.id.layout_pattern_line_color -> {
                val lineColorDialog = LineColorDialog(mContext)
                lineColorDialog.show()
                lineColorDialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                lineColorDialog.window!!.setGravity(Gravity.BOTTOM)
            }

            R.id.layout_show_pattern_line -> {
                // Only flips the toggle. Its change listener does the actual save.
                toggleShowPatternLine.isChecked = !toggleShowPatternLine.isChecked
            }

            R.id.im_circle_14sdp -> {
                // Each size tap saves first, then defineCircleSize repaints all three views. That
                // clears the old highlight, and the new one follows the stored value.
                AppPreferences.patternCircleSize = AppPreferences.CIRCLE_SIZE_14
                defineCircleSize()
            }

            R.id.im_circle_18sdp -> {
                AppPreferences.patternCircleSize = AppPreferences.CIRCLE_SIZE_18
                defineCircleSize()
            }

            R.id.im_circle_22sdp -> {
                AppPreferences.patternCircleSize = AppPreferences.CIRCLE_SIZE_22
                defineCircleSize()
            }

            R.id.im_line_4sdp -> {
                // Same save-then-repaint order as the circle sizes, handled through
                // defineLineWidth.
                AppPreferences.patternLineWidth = AppPreferences.LINE_WIDTH_4
                defineLineWidth()
            }

            R.id.im_line_6sdp -> {
                AppPreferences.patternLineWidth = AppPreferences.LINE_WIDTH_6
                defineLineWidth()
            }

            R.id.im_line_8sdp -> {
                AppPreferences.patternLineWidth = AppPreferences.LINE_WIDTH_8
                defineLineWidth()
            }
        }
    }

    // Decodes the chosen background off the main thread into a small preview
    @SuppressLint("StaticFieldLeak")
    private fun loadBackgroundToImageView() {
        // Fixed preview size in pixels, a 9:16 portrait ratio. Any background is stretched to
        // exactly 90 by 160.
        val bgWidth = 90
        val bgHeight = 160
        // The resource id travels as the task's single parameter. THREAD_POOL_EXECUTOR lets this
        // task run alongside other AsyncTasks instead of waiting in the default serial queue.
        object : AsyncTask<Int, Void, Bitmap?>() {
            override fun doInBackground(vararg params: Int?): Bitmap? {

                var bitmap: Bitmap? = null
                // decodeResource returns null when the resource cannot be decoded. The task then
                // yields null and the preview is left unchanged.
                val bitmapBg: Bitmap? = BitmapFactory.decodeResource(mContext.resources, params[0]!!)

                if (bitmapBg != null) {
                    // Passing false for filter scales without bilinear filtering. Only the small
                    // scaled copy is returned to the UI.
                    bitmap = Bitmap.createScaledBitmap(bitmapBg, bgWidth, bgHeight, false)
                }
                return bitmap

            }

            /**
             * Runs on the main thread. A null result leaves whatever image imBackground already
             * had.
             */
            override fun onPostExecute(result: Bitmap?) {
                super.onPostExecute(result)
                if (result != null) {
                    imBackground.setImageBitmap(result)
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AppPreferences.screenBackground)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Called right after super.onBackPressed finishes the activity, so this slide replaces the
        // default exit animation.
        overridePendingTransition(R.anim.enter_left_to_right, R.anim.exit_left_to_right)
    }
}
