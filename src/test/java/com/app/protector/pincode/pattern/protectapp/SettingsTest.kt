/*
 * Drives SettingsActivity and the dialogs its rows open, checking that each choice is stored in
 * AppPreferences (aliased P) and shown in the screen's previews. open() clicks a row and returns
 * the newest dialog. RecyclerView.click scrolls before tapping so the target item has a view
 * holder. One test builds a PatternActivity afterwards to show the lock screen uses the background
 * saved here.
 */
package com.app.protector.pincode.pattern.protectapp

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.ui.activities.SettingsActivity
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.FingerprintAuthenticateDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.PinCodeCreatorDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences as P
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings screen and its dialogs. */
class SettingsTest : AppTest() {

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Idles before latestDialog, so a dialog shown from posted work is the one returned.
     */
    private fun SettingsActivity.open(id: Int) = view<View>(id).performClick().let { idle(); latestDialog() }

    private fun RecyclerView.click(pos: Int) {
        scrollToPosition(pos); idle()
        // findViewHolderForAdapterPosition gives null for positions not laid out, which is why it
        // scrolls and idles first. The !! fails the test if the item is still missing.
        findViewHolderForAdapterPosition(pos)!!.itemView.performClick(); idle()
    }

    private fun color(res: Int) = app.getColor(res)

    /**
     * A highlight check: the view's filter must equal an SRC_ATOP filter of the resource colour,
     * which compares both colour and mode.
     */
    private fun filter(v: ImageView, res: Int) = assertEquals(PorterDuffColorFilter(color(res), PorterDuff.Mode.SRC_ATOP), v.colorFilter)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun passwordTypePinWithoutStoredPinNeedsCreation() {
        val a = settings()
        // Opens the password-type dialog, picks a radio button, confirms with OK, and returns
        // whichever dialog is newest afterwards.
        fun choose(rb: Int) = a.open(R.id.layout_password_type).run {
            view<View>(rb).performClick(); view<View>(R.id.tv_ok).performClick(); idle(); latestDialog()
        }
        // Choosing PIN with no stored PIN opens the creator. Cancelling it keeps protectType 0 and
        // the pattern label.
        var d = choose(R.id.rb_pin_code)
        assertTrue(d is PinCodeCreatorDialog && d.isShowing)
        d.view<View>(R.id.tv_cancel).performClick(); idle()
        assertEquals(0, P.protectType)
        assertEquals(app.getString(R.string.pattern), a.text(R.id.tv_password_type))

        d = choose(R.id.rb_pin_code)
        d.view<EditText>(R.id.edt_new_pin_code).setText("1234")
        d.view<EditText>(R.id.edt_confirm_new_pin_code).setText("1234")
        // Matching new and confirm entries store the PIN and switch protectType to 1.
        d.view<View>(R.id.tv_create).performClick(); idle()
        assertEquals("1234", P.pinCode)
        assertEquals(1, P.protectType)
        assertEquals(app.getString(R.string.pin_code), a.text(R.id.tv_password_type))

        // Switching back to pattern opens nothing new: the newest dialog is the closed type
        // picker. With a PIN now stored, choosing PIN again skips the creator.
        assertFalse(choose(R.id.rb_pattern).isShowing)
        assertEquals(0, P.protectType)
        assertEquals(app.getString(R.string.pattern), a.text(R.id.tv_password_type))
        assertFalse(choose(R.id.rb_pin_code) is PinCodeCreatorDialog)
        assertEquals(1, P.protectType)
        assertEquals(app.getString(R.string.pin_code), a.text(R.id.tv_password_type))
    }

    @Test
    fun fingerprintRowNeedsHardwareAndFlipsOnRecognisedFinger() {
        // Without fingerprint hardware the row is hidden. It shows on a screen built after
        // fingerprintHardware().
        assertEquals(View.GONE, settings().view<View>(R.id.layout_using_fingerprint).visibility)
        val shadow = fingerprintHardware()
        val a = settings()
        assertEquals(View.VISIBLE, a.view<View>(R.id.layout_using_fingerprint).visibility)
        // Two rounds: each recognised finger flips isUsingFingerprint, first on and then off, and
        // updates the icon and the toast.
        for ((on, res, msg) in listOf(Triple(true, R.drawable.ic_on, R.string.fingerprint_recognize_was_enabled),
                Triple(false, R.drawable.ic_off, R.string.fingerprint_recognize_was_disabled))) {
            val d = a.open(R.id.layout_using_fingerprint)
            assertTrue(d is FingerprintAuthenticateDialog && d.isShowing)
            shadow.authenticationSucceeds(); idle()
            assertFalse(d.isShowing)
            assertEquals(on, P.isUsingFingerprint)
            assertEquals(res, shadowOf(a.view<ImageView>(R.id.im_using_fingerprint).drawable).createdFromResId)
            assertEquals(app.getString(msg), toast())
        }
    }

    @Test
    fun backgroundSavedIsPreviewedAndUsedByLockScreen() {
        val a = settings()
        // Keeps the preview bitmap so the test can show that saving replaces it.
        val before = (a.view<ImageView>(R.id.im_background).drawable as BitmapDrawable).bitmap
        var d = a.open(R.id.layout_background)
        val rv = d.view<RecyclerView>(R.id.rv_background)
        // 11 backgrounds are offered, and position 3 saves as bg_3.
        assertEquals(11, rv.adapter!!.itemCount)
        rv.click(3)
        d.view<View>(R.id.tv_save).performClick(); idle()
        assertEquals(R.drawable.bg_3, P.screenBackground)
        assertEquals(app.getString(R.string.change_background_success), toast())
        assertNotSame(before, (a.view<ImageView>(R.id.im_background).drawable as BitmapDrawable).bitmap)

        d = a.open(R.id.layout_background)
        d.view<RecyclerView>(R.id.rv_background).click(5)
        // Picking position 5 and then cancelling leaves bg_3 stored.
        d.view<View>(R.id.tv_cancel).performClick(); idle()
        assertEquals(R.drawable.bg_3, P.screenBackground)

        // A lock screen built afterwards has bg_3 as its background.
        val lock = Robolectric.buildActivity(PatternActivity::class.java,
            Intent(app, PatternActivity::class.java).putExtra("package", "com.example.locked")).setup().get()
        idle()
        assertEquals(R.drawable.bg_3, shadowOf(lock.view<View>(R.id.layout_background).background).createdFromResId)
    }

    @Test
    fun circleColourIsStoredForTheChosenDotOnly() {
        val a = settings()
        a.view<View>(R.id.layout_circle_color).performClick()
        // The first dialog lists the dots. Tapping im_4 there opens a second dialog for dot 4,
        // which becomes the newest dialog.
        latestDialog().view<View>(R.id.im_4).performClick()
        idle()
        val d = latestDialog()
        d.view<View>(R.id.im_4).performClick(); idle()
        assertTrue(d.view<android.widget.TextView>(R.id.tv_position).text.endsWith(" 4"))
        val rv = d.view<RecyclerView>(R.id.rv_color)
        // 12 colours are offered. Position 2 stores colorPatternLine3, one number higher than the
        // position.
        assertEquals(12, rv.adapter!!.itemCount)
        rv.click(2)
        assertEquals(R.color.colorPatternLine3, P.patternCircleColor4)
        // All eight other dots still hold colorPatternLine1, so only dot 4 changed.
        assertEquals(listOf(R.color.colorPatternLine1), with(P) { listOf(patternCircleColor0, patternCircleColor1, patternCircleColor2,
            patternCircleColor3, patternCircleColor5, patternCircleColor6, patternCircleColor7, patternCircleColor8) }.distinct())
        val swatch = rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<ImageView>(R.id.im_color)
        assertEquals(R.drawable.ic_color_selected, shadowOf(swatch.drawable).createdFromResId)
        // The preview tints dot 4 with the new colour and leaves dot 3 in the old one.
        filter(d.view(R.id.im_4), R.color.colorPatternLine3)
        filter(d.view(R.id.im_3), R.color.colorPatternLine1)
    }

    @Test
    fun lineColoursAndGradientAreStoredAndPreviewed() {
        val d = settings().open(R.id.layout_pattern_line_color)
        // The end-colour row stays hidden until the gradient is switched on.
        val end = d.view<View>(R.id.layout_end_color)
        // Reads the colour stops of the preview line's GradientDrawable. Without a gradient, both
        // stops are the start colour.
        fun stops() = ((d.view<ImageView>(R.id.im_line).drawable as GradientDrawable).colors!!).toList()
        val c3 = color(R.color.colorPatternLine3)
        assertEquals(View.GONE, end.visibility)
        d.view<RecyclerView>(R.id.rv_start_color).click(2)
        assertEquals(R.color.colorPatternLine3, P.patternLineStartColor)
        assertEquals(listOf(c3, c3), stops())

        d.view<View>(R.id.toggle_enable_gradient).performClick()
        assertTrue(P.patternLineGradient)
        assertEquals(View.VISIBLE, end.visibility)
        // End position 5 stores colorPatternLine6, and the preview becomes start to end.
        d.view<RecyclerView>(R.id.rv_end_color).click(5)
        assertEquals(R.color.colorPatternLine6, P.patternLineEndColor)
        assertEquals(listOf(c3, color(R.color.colorPatternLine6)), stops())

        // Switching the gradient off hides the end row, and the preview returns to the start
        // colour at both ends.
        d.view<View>(R.id.toggle_enable_gradient).performClick()
        assertFalse(P.patternLineGradient)
        assertEquals(View.GONE, end.visibility)
        assertEquals(listOf(c3, c3), stops())
    }

    @Test
    fun patternLookChoicesAreStoredAndHighlighted() {
        val a = settings()
        // Each tap on this row flips isShowPatternLine.
        a.view<View>(R.id.layout_show_pattern_line).performClick()
        assertFalse(P.isShowPatternLine)
        a.view<View>(R.id.layout_show_pattern_line).performClick()
        assertTrue(P.isShowPatternLine)
        // Index i in each list equals the stored size or width value. Only i = 1 and 2 are
        // exercised.
        val circles = listOf(R.id.im_circle_14sdp, R.id.im_circle_18sdp, R.id.im_circle_22sdp)
        val lines = listOf(R.id.im_line_4sdp, R.id.im_line_6sdp, R.id.im_line_8sdp)
        for (i in 1..2) {
            a.view<View>(circles[i]).performClick()
            a.view<View>(lines[i]).performClick()
            assertEquals(i, P.patternCircleSize)
            assertEquals(i, P.patternLineWidth)
            for (j in 0..2) {
                // Only the selected circle and line are tinted colorPrimary. The other two in each
                // group are tinted colorTextLight2.
                val res = if (i == j) R.color.colorPrimary else R.color.colorTextLight2
                filter(a.view(circles[j]), res)
                filter(a.view(lines[j]), res)
            }
        }
    }
}
