/*
 * Starts PinCodeActivity with a stored PIN and a "package" extra, taps the digit keys by view id,
 * and reads the indicator's child texts as one string. In that string "*" marks a filled slot and
 * "_" an empty one, one slot per digit of the stored PIN. Done checks the entry. The activity
 * finishes only on a match, and any other entry shows an error and then clears.
 */
package com.app.protector.pincode.pattern.protectapp

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.app.protector.pincode.pattern.protectapp.R.id.*
import com.app.protector.pincode.pattern.protectapp.ui.activities.PinCodeActivity
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.widget.PinCodeIndicatorView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Unlocking with the PIN. */
class PinCodeTest : AppTest() {
    /**
     * keys[d] is the view id of digit d, so type() can index by digit value.
     */
    private val keys = intArrayOf(tv_0, tv_1, tv_2, tv_3, tv_4, tv_5, tv_6, tv_7, tv_8, tv_9)

    private fun start(pin: String): PinCodeActivity {
        AppPreferences.pinCode = pin
        return Robolectric.buildActivity(PinCodeActivity::class.java, Intent().putExtra("package", "com.other")).setup().get()
    }

    private fun PinCodeActivity.type(digits: String) = digits.forEach { view<View>(keys[it.digitToInt()]).performClick() }

    /**
     * The number of slots follows the stored PIN's length: 8 for "90817263", 4 for "4455".
     */
    private fun PinCodeActivity.slots() = view<PinCodeIndicatorView>(layout_pin_code).let { v ->
        (0 until v.childCount).joinToString("") { (v.getChildAt(it) as TextView).text }
    }

    private fun PinCodeActivity.wentHome() = shadowOf(this).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME)

    @Test
    fun digitsFillIndicatorAndRightPinUnlocks() {
        val a = start("90817263")
        a.type("9")
        assertEquals("*_______", a.slots())
        // After "9", the next seven digits fill the 8 slots and the final 4 is refused. Delete
        // then removes the last digit (3), leaving seven stars, and typing 3 again restores the
        // stored PIN.
        a.type("08172634") // the ninth digit is refused
        a.view<View>(im_delete).performClick()
        assertEquals("*******_", a.slots())
        a.type("3")
        a.view<View>(tv_done).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun wrongOrShortPinShowsErrorAndClearsAndCancelGoesHome() {
        val a = start("4455")
        // A wrong full-length PIN and a single digit both show the incorrect message. After 700 ms
        // the slots clear and the prompt returns.
        for (entry in listOf("5544", "4")) {
            a.type(entry)
            a.view<View>(tv_done).performClick()
            assertEquals(a.getString(R.string.pin_code_is_incorrect), a.text(tv_state))
            idle(700)
            assertEquals("____", a.slots())
            assertEquals(a.getString(R.string.enter_pin_code), a.text(tv_state))
        }
        assertFalse(a.isFinishing)
        // Cancel and back each start the home screen, yet the activity stays open. The correct PIN
        // then finishes it.
        a.view<View>(tv_cancel).performClick()
        assertTrue(a.wentHome())
        a.onBackPressed()
        assertTrue(a.wentHome())
        a.type("4455")
        a.view<View>(tv_done).performClick()
        assertTrue(a.isFinishing)
    }
}
