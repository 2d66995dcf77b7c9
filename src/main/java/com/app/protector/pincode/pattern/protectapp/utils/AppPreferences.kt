/*
 * Keeps the app's settings in one private SharedPreferences file and exposes each one as a typed
 * Kotlin property. init must run once with a Context before any property is read or written,
 * because every accessor goes through the lateinit preferences handle. Each setting is a
 * key/default Pair. Getters fall back to the Pair's second value when the key was never written,
 * and setters write through a short-lived editor that is applied asynchronously. Lock type,
 * protection switches, the stored codes and the pattern drawing style (line, circle size and nine
 * circle colors) all share this one file.
 */
package com.app.protector.pincode.pattern.protectapp.utils

import android.content.Context
import android.content.SharedPreferences

import com.app.protector.pincode.pattern.protectapp.R

/**
 * A Kotlin object, so there is one instance per process, and the handle set by init is seen by
 * every caller.
 */
object AppPreferences {
    /**
     * Values stored under protect_type. TYPE_PATTERN is also the default, so a fresh install reads
     * 0 until something writes 1.
     */
    const val TYPE_PATTERN = 0
    const val TYPE_PIN_CODE = 1

    /**
     * Codes saved by patternLineWidth. The stored value is the index 0, 1 or 2, not the number in
     * the constant's name, so readers must map the code back themselves.
     */
    const val LINE_WIDTH_4 = 0
    const val LINE_WIDTH_6 = 1
    const val LINE_WIDTH_8 = 2

    /**
     * Same index scheme for patternCircleSize; an unwritten key reads CIRCLE_SIZE_14, that is 0.
     */
    const val CIRCLE_SIZE_14 = 0
    const val CIRCLE_SIZE_18 = 1
    const val CIRCLE_SIZE_22 = 2

    private const val NAME = "AppProtectionPref"
    private const val MODE = Context.MODE_PRIVATE
    /**
     * Set only by init. Touching it earlier throws UninitializedPropertyAccessException, so every
     * getter and setter below depends on init having run first.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Each setting is a Pair of key (first) and default (second). Getters pass second as the
     * fallback, while setters use only first, so changing a default never alters values already
     * saved.
     */
    private val IS_FIRST_RUN_PREF = Pair("is_first_run", true)
    private val SHOW_RATE_DIALOG_PREF = Pair("show_rate_dialog", true)

    private val PROTECT_TYPE_PREF = Pair("protect_type", TYPE_PATTERN)
    private val IS_PROTECT_ALL_APP_PREF = Pair("is_protect_all_app", false)
    private val USING_FINGERPRINT_PREF = Pair("using_fingerprint", false)

    /**
     * The default is a drawable resource ID kept as a plain Int, so screenBackground returns a
     * resource ID, not an image.
     */
    private val SCREEN_BACKGROUND_PREF = Pair("screen_background", R.drawable.bg_0)

    /**
     * The empty string is the default for all three text settings, so a caller cannot tell a
     * never-set value from one explicitly saved as "".
     */
    private val BACKUP_PASSWORD_PREF = Pair("backup_password", "")
    private val PATTERN_CODE_PREF = Pair("pattern_code", "")
    private val PIN_CODE_PREF = Pair("pin_code", "")

    private val PATTERN_LINE_WIDTH_PREF = Pair("pattern_line_width", LINE_WIDTH_4)
    private val IS_SHOW_PATTERN_LINE_PREF = Pair("is_show_pattern_line", true)
    private val PATTERN_LINE_GRADIENT_PREF = Pair("pattern_line_gradient", false)
    /**
     * Both line colors and all nine circle colors default to the same color resource ID, not to a
     * resolved ARGB value.
     */
    private val PATTERN_LINE_START_COLOR_PREF = Pair("pattern_line_start_color", R.color.colorPatternLine1)
    private val PATTERN_LINE_END_COLOR_PREF = Pair("pattern_line_end_color", R.color.colorPatternLine1)

    private val PATTERN_CIRCLE_SIZE_PREF = Pair("pattern_circle_size", CIRCLE_SIZE_14)
    private val PATTERN_CIRCLE_COLOR_0_PREF = Pair("pattern_circle_color_0", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_1_PREF = Pair("pattern_circle_color_1", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_2_PREF = Pair("pattern_circle_color_2", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_3_PREF = Pair("pattern_circle_color_3", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_4_PREF = Pair("pattern_circle_color_4", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_5_PREF = Pair("pattern_circle_color_5", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_6_PREF = Pair("pattern_circle_color_6", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_7_PREF = Pair("pattern_circle_color_7", R.color.colorPatternLine1)
    private val PATTERN_CIRCLE_COLOR_8_PREF = Pair("pattern_circle_color_8", R.color.colorPatternLine1)

    /**
     * Opens the named file in MODE_PRIVATE. Calling it again only reassigns the handle to the same
     * named file.
     */
    fun init(context: Context) {
        preferences = context.getSharedPreferences(NAME, MODE)
    }

    // Runs the given changes on a fresh editor and applies them asynchronously
    private inline fun SharedPreferences.edit(operation: SharedPreferences.Editor.() -> Unit) {
        // With no argument, edit() resolves to the SharedPreferences member method rather than
        // this extension. apply updates the in-memory values at once and writes to disk later, so
        // a getter called right after a setter already sees the new value.
        val editor = edit()
        editor.operation()
        editor.apply()
    }

    /**
     * Defaults to true and stays true until some caller sets it to false.
     */
    var firstRun: Boolean
        get() = preferences.run { getBoolean(IS_FIRST_RUN_PREF.first, IS_FIRST_RUN_PREF.second) }
        set(value) = preferences.edit { putBoolean(IS_FIRST_RUN_PREF.first, value) }

    var showRateDialog: Boolean
        get() = preferences.run { getBoolean(SHOW_RATE_DIALOG_PREF.first, SHOW_RATE_DIALOG_PREF.second) }
        set(value) = preferences.edit { putBoolean(SHOW_RATE_DIALOG_PREF.first, value) }

    /**
     * Meant to hold TYPE_PATTERN or TYPE_PIN_CODE, but the setter stores any Int without checking
     * it.
     */
    var protectType: Int
        get() = preferences.run { getInt(PROTECT_TYPE_PREF.first, PROTECT_TYPE_PREF.second) }
        set(value) = preferences.edit { putInt(PROTECT_TYPE_PREF.first, value) }

    var isProtectAllApp: Boolean
        get() = preferences.run { getBoolean(IS_PROTECT_ALL_APP_PREF.first, IS_PROTECT_ALL_APP_PREF.second) }
        set(value) = preferences.edit { putBoolean(IS_PROTECT_ALL_APP_PREF.first, value) }

    var isUsingFingerprint: Boolean
        get() = preferences.run { getBoolean(USING_FINGERPRINT_PREF.first, USING_FINGERPRINT_PREF.second) }
        set(value) = preferences.edit { putBoolean(USING_FINGERPRINT_PREF.first, value) }

    var screenBackground: Int
        get() = preferences.run { getInt(SCREEN_BACKGROUND_PREF.first, SCREEN_BACKGROUND_PREF.second) }
        set(value) = preferences.edit { putInt(SCREEN_BACKGROUND_PREF.first, value) }

    /**
     * Backup password, PIN and pattern each sit under their own key and are stored exactly as
     * passed in. An unset one comes back as "".
     */
    var backupPassword: String
        get() = preferences.run { getString(BACKUP_PASSWORD_PREF.first, BACKUP_PASSWORD_PREF.second) }
        set(value) = preferences.edit { putString(BACKUP_PASSWORD_PREF.first, value) }

    var pinCode: String
        get() = preferences.run { getString(PIN_CODE_PREF.first, PIN_CODE_PREF.second) }
        set(value) = preferences.edit { putString(PIN_CODE_PREF.first, value) }

    var patternCode: String
        get() = preferences.run { getString(PATTERN_CODE_PREF.first, PATTERN_CODE_PREF.second) }
        set(value) = preferences.edit { putString(PATTERN_CODE_PREF.first, value) }

    /**
     * Holds a CIRCLE_SIZE_* code. For example, setting CIRCLE_SIZE_22 saves 2, and reading it back
     * gives 2.
     */
    var patternCircleSize: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_SIZE_PREF.first, PATTERN_CIRCLE_SIZE_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_SIZE_PREF.first, value) }

    /**
     * Holds a LINE_WIDTH_* code and defaults to LINE_WIDTH_4, that is 0.
     */
    var patternLineWidth: Int
        get() = preferences.run { getInt(PATTERN_LINE_WIDTH_PREF.first, PATTERN_LINE_WIDTH_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_LINE_WIDTH_PREF.first, value) }

    var isShowPatternLine: Boolean
        get() = preferences.run { getBoolean(IS_SHOW_PATTERN_LINE_PREF.first, IS_SHOW_PATTERN_LINE_PREF.second) }
        set(value) = preferences.edit { putBoolean(IS_SHOW_PATTERN_LINE_PREF.first, value) }

    var patternLineGradient: Boolean
        get() = preferences.run { getBoolean(PATTERN_LINE_GRADIENT_PREF.first, PATTERN_LINE_GRADIENT_PREF.second) }
        set(value) = preferences.edit { putBoolean(PATTERN_LINE_GRADIENT_PREF.first, value) }

    /**
     * Start and end colors share the same default, so the two ends match until one of them is
     * changed.
     */
    var patternLineStartColor: Int
        get() = preferences.run { getInt(PATTERN_LINE_START_COLOR_PREF.first, PATTERN_LINE_START_COLOR_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_LINE_START_COLOR_PREF.first, value) }

    var patternLineEndColor: Int
        get() = preferences.run { getInt(PATTERN_LINE_END_COLOR_PREF.first, PATTERN_LINE_END_COLOR_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_LINE_END_COLOR_PREF.first, value) }

    /**
     * Nine separate keys, suffixed 0 to 8. Each one falls back to colorPatternLine1 on its own.
     */
    var patternCircleColor0: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_0_PREF.first, PATTERN_CIRCLE_COLOR_0_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_0_PREF.first, value) }

    var patternCircleColor1: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_1_PREF.first, PATTERN_CIRCLE_COLOR_1_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_1_PREF.first, value) }

    var patternCircleColor2: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_2_PREF.first, PATTERN_CIRCLE_COLOR_2_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_2_PREF.first, value) }

    var patternCircleColor3: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_3_PREF.first, PATTERN_CIRCLE_COLOR_3_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_3_PREF.first, value) }

    var patternCircleColor4: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_4_PREF.first, PATTERN_CIRCLE_COLOR_4_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_4_PREF.first, value) }

    var patternCircleColor5: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_5_PREF.first, PATTERN_CIRCLE_COLOR_5_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_5_PREF.first, value) }

    var patternCircleColor6: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_6_PREF.first, PATTERN_CIRCLE_COLOR_6_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_6_PREF.first, value) }

    var patternCircleColor7: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_7_PREF.first, PATTERN_CIRCLE_COLOR_7_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_7_PREF.first, value) }

    /**
     * Like the other circle colors, this setter writes only its own key, so colors 0 to 7 are left
     * unchanged.
     */
    var patternCircleColor8: Int
        get() = preferences.run { getInt(PATTERN_CIRCLE_COLOR_8_PREF.first, PATTERN_CIRCLE_COLOR_8_PREF.second) }
        set(value) = preferences.edit { putInt(PATTERN_CIRCLE_COLOR_8_PREF.first, value) }
}
