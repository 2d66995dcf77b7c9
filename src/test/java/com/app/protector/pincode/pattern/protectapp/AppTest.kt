/*
 * Serves as the base class for the Robolectric tests. Before each test it clears both database
 * tables and makes AsyncTask work run inline. It also offers helpers that advance the main looper,
 * find views, return the latest dialog, draw a pattern on a ConnectPatternView with real touch
 * events and fake a fingerprint sensor with its keystore provider. Subclasses call these helpers
 * from the test thread.
 */
package com.app.protector.pincode.pattern.protectapp

import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.widget.ConnectPatternView
import keystore.AndroidKeyStoreProvider
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.security.Security
import java.time.Duration

/** Shared set-up: each test starts from empty tables, and AsyncTasks run at once. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * This is a getter, so each access returns the current test's application.
     */
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun resetState() {
        // Each AsyncTask's work runs at once on the calling thread instead of a pool.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // OPEN_READWRITE does not create the file, so the database must already exist at
        // DBManager's path. Only rows are deleted; the schema and preferences are left as they
        // are.
        val db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + DBManager.DB_NAME, null, SQLiteDatabase.OPEN_READWRITE)
        db.execSQL("DELETE FROM TABLE_ALL_APP")
        db.execSQL("DELETE FROM TABLE_APP_PROTECTED")
        db.close()
    }

    /**
     * Advances the paused main looper's clock by millis and runs everything that falls due; 0 runs
     * only what is due now.
     */
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * T is inferred from the call site, so asking for the wrong view type fails with a
     * ClassCastException where the result is used.
     */
    fun <T : View> Activity.view(id: Int): T = findViewById(id)

    fun <T : View> Dialog.view(id: Int): T = findViewById(id)

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Draws the dots of pattern ("0124") as a finger would: down, moves, up. */
    fun draw(pad: ConnectPatternView, pattern: String, lift: Boolean = true) {
        val time = SystemClock.uptimeMillis()
        // Uses the same formula as ConnectPatternView's centres, so each digit lands on its dot;
        // on a 300x300 pad, "4" goes to (150, 150). The pad must already be laid out, and any
        // non-digit character throws.
        val points = pattern.map { floatArrayOf(pad.width * (it.digitToInt() % 3 * 2 + 1) / 6f, pad.height * (it.digitToInt() / 3 * 2 + 1) / 6f) }
        points.forEachIndexed { i, p ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // The events share one down time and are spaced 1 ms apart: a down for the first dot,
            // then a move for each later dot.
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, p[0], p[1], 0))
        }
        // With lift false the gesture stays open, so the pad reports nothing yet.
        if (lift) pad.dispatchTouchEvent(MotionEvent.obtain(time, time + points.size, MotionEvent.ACTION_UP, points.last()[0], points.last()[1], 0))
    }

    /** The device's fingerprint hardware with one enrolled finger, and its keystore. */
    fun fingerprintHardware(): ShadowFingerprintManager {
        // Registers the imported keystore provider with java.security before any fingerprint key
        // is created.
        Security.addProvider(AndroidKeyStoreProvider())
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val shadow = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        shadow.setIsHardwareDetected(true)
        // One enrolled finger makes the availability checks see a usable sensor, together with the
        // system feature set above.
        shadow.setDefaultFingerprints(1)
        return shadow
    }
}
