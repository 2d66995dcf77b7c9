/*
 * Tests the PIN and backup password dialogs opened from Settings rows. Each test first creates a
 * value with the old field left blank, checking that a too-short entry is refused. It then reopens
 * the dialog and submits each rule breach, expecting its message, an open dialog and an unchanged
 * stored value. It ends with a valid change that closes the dialog and toasts success.
 */
package com.app.protector.pincode.pattern.protectapp

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.protector.pincode.pattern.protectapp.R.id.*
import com.app.protector.pincode.pattern.protectapp.R.string.*
import com.app.protector.pincode.pattern.protectapp.ui.activities.SettingsActivity
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The PIN and backup password creators opened from Settings. */
class CreatorDialogTest : AppTest() {
    /**
     * Order matters: indices 0 to 2 are the old, new and confirm inputs, and 3 to 5 are their
     * error labels, as submit uses them.
     */
    private val pin = intArrayOf(edt_old_pin_code, edt_new_pin_code, edt_confirm_new_pin_code, tv_error_old_pin_code, tv_error_new_pin_code, tv_error_confirm_new_pin_code)
    private val backup = intArrayOf(edt_old_password, edt_new_password, edt_confirm_new_password, tv_error_old_password, tv_error_new_password, tv_error_confirm_new_password)

    /** Fills old,new,confirm, taps create and returns the error labels joined. */
    private fun Dialog.submit(ids: IntArray, entry: String): String {
        // The entry is split on commas into old, new and confirm. For example, ",1234,1234" leaves
        // the old field blank and puts "1234" in the other two.
        entry.split(",").forEachIndexed { i, s -> view<EditText>(ids[i]).setText(s) }
        view<View>(tv_create).performClick()
        // All three labels are joined, so matching one message also requires the other two labels
        // to be empty.
        return (3..5).joinToString("") { view<TextView>(ids[it]).text }
    }

    /** Submits each failing case on a fresh dialog from the row; the stored value must not move. */
    private fun SettingsActivity.rules(row: Int, ids: IntArray, stored: () -> String, vararg cases: Pair<String, Int>): Dialog {
        // One dialog is opened per call, and every case is submitted to it in turn.
        view<View>(row).performClick()
        val d = latestDialog()
        val before = stored()
        for ((entry, msg) in cases) {
            // The entry is used as the assertion message, so a failure names the case that broke.
            assertEquals(entry, getString(msg), d.submit(ids, entry))
            assertTrue(d.isShowing)
            // Each case is compared with the value read before the first case, so no failed submit
            // may change it.
            assertEquals(before, stored())
        }
        return d
    }

    private fun Dialog.succeeds(ids: IntArray, entry: String, toast: Int) {
        submit(ids, entry)
        // Success must close the dialog and leave the given string as the latest toast.
        assertFalse(isShowing)
        assertEquals(context.getString(toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun pinCreatorCreatesThenEnforcesChangeRules() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Creation accepts a blank old field; a 3-digit PIN is refused for length.
        s.rules(layout_change_pin_code, pin, { AppPreferences.pinCode }, ",123,123" to length_of_new_pin_code_must_be_from_4_to_8_digits)
            .succeeds(pin, ",1234,1234", create_new_pin_code_success)
        assertEquals("1234", AppPreferences.pinCode)
        // The cases cover a wrong old PIN, a 3-digit and a 9-digit new PIN, a new PIN equal to the
        // old one, and a mismatched confirm. The 8-digit change that follows succeeds, so lengths
        // 4 to 8 are accepted.
        s.rules(layout_change_pin_code, pin, { AppPreferences.pinCode },
            "0000,5678,5678" to old_pin_code_is_incorrect,
            "1234,123,123" to length_of_new_pin_code_must_be_from_4_to_8_digits,
            "1234,123456789,123456789" to length_of_new_pin_code_must_be_from_4_to_8_digits,
            "1234,1234,1234" to new_pin_code_must_be_different_from_old,
            "1234,5678,5679" to confirm_new_pin_code_is_incorrect,
        ).succeeds(pin, "1234,12345678,12345678", change_pin_code_success)
        assertEquals("12345678", AppPreferences.pinCode)
    }

    @Test
    fun backupCreatorCreatesThenEnforcesChangeRules() {
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The row reads "create" before any backup password exists and "change" afterwards.
        assertEquals(s.getString(create_backup_password), s.text(tv_create_backup_password))
        s.rules(layout_create_backup_password, backup, { AppPreferences.backupPassword }, ",abc,abc" to new_backup_must_be_from_4_characters)
            .succeeds(backup, ",abcd,abcd", create_new_backup_password_success)
        assertEquals("abcd", AppPreferences.backupPassword)
        assertEquals(s.getString(change_backup_password), s.text(tv_create_backup_password))
        // The cases cover a wrong old password, a 3-character new password, a new password equal
        // to the old one, and a mismatched confirm; 4 characters are the minimum.
        s.rules(layout_create_backup_password, backup, { AppPreferences.backupPassword },
            "abce,efgh,efgh" to old_backup_password_incorrect,
            "abcd,efg,efg" to new_backup_must_be_from_4_characters,
            "abcd,abcd,abcd" to new_backup_pass_must_be_different_from_old,
            "abcd,efgh,efgi" to confirm_new_password_is_incorrect,
        ).succeeds(backup, "abcd,efgh,efgh", change_backup_password_success)
        assertEquals("efgh", AppPreferences.backupPassword)
    }
}
