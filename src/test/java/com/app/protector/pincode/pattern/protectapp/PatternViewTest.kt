/*
 * Renders ConnectPatternView into a bitmap with native graphics and samples pixels to check the
 * dot colours, circle size, line width and line gradient set in AppPreferences. The pad is a 3×3
 * grid: dot d sits in column d % 3 and row d / 3, with centres at 1/6, 3/6 and 5/6 of the width
 * and height. padRules uses a separate 270×270 pad to check which listener callback each kind of
 * input produces.
 */
package com.app.protector.pincode.pattern.protectapp

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import com.app.protector.pincode.pattern.protectapp.ui.activities.PatternActivity
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.widget.ConnectPatternView
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import kotlin.math.abs

/** The pad draws by the stored look; and the pad's own rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PatternViewTest : AppTest() {

    /**
     * Draws the pad into a new ARGB bitmap of its current size. The pad must already be laid out,
     * since a zero width or height fails.
     */
    private fun render(pad: View) = Bitmap.createBitmap(pad.width, pad.height, Bitmap.Config.ARGB_8888).also { pad.draw(Canvas(it)) }

    /**
     * Sends only an ACTION_UP, which ends a pattern drawn with lift = false.
     */
    private fun lift(pad: View, x: Float = 0f, y: Float = 0f) = pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))

    /**
     * Finds colorPatternLine<i> by name, so i indexes the numbered palette directly.
     */
    private fun color(i: Int) = app.resources.getIdentifier("colorPatternLine$i", "color", app.packageName)

    @Test
    fun lockScreenPadDrawsStoredLook() {
        AppPreferences.run {
            // Dot d gets color(d + 4), so each dot has its own colour and a centre pixel shows
            // which dot the pad drew there.
            patternCircleColor0 = color(4); patternCircleColor1 = color(5); patternCircleColor2 = color(6)
            patternCircleColor3 = color(7); patternCircleColor4 = color(8); patternCircleColor5 = color(9)
            patternCircleColor6 = color(10); patternCircleColor7 = color(11); patternCircleColor8 = color(12)
            patternCircleSize = CIRCLE_SIZE_22
            patternLineWidth = LINE_WIDTH_8
            patternLineStartColor = color(2)
            patternLineGradient = true
            patternLineEndColor = color(3)
        }
        val lock = Robolectric.buildActivity(PatternActivity::class.java,
                Intent(app, PatternActivity::class.java).putExtra("package", "com.notes")).setup().get()
        val pad = lock.view<ConnectPatternView>(R.id.pattern_view)
        draw(pad, "0124", lift = false)
        var bmp = render(pad)
        val (w, h) = pad.width.toFloat() to pad.height.toFloat()
        for (dot in 0..8) {
            // Centre of dot d is x = w·(2·(d%3)+1)/6, y = h·(2·(d/3)+1)/6. For example, dot 5 is
            // at (5w/6, h/2).
            assertEquals(app.getColor(color(dot + 4)), bmp.getPixel((w * (dot % 3 * 2 + 1) / 6).toInt(), (h * (dot / 3 * 2 + 1) / 6).toInt()))
        }
        val r = app.resources.getDimensionPixelSize(R.dimen._22sdp) / 2f
        // r is half the 22sdp circle size. A pixel 1.5 px inside the right edge of dot 8 must
        // still have dot 8's colour, which shows the chosen size is used.
        assertEquals(app.getColor(color(12)), bmp.getPixel((w * 5 / 6 + r - 1.5f).toInt(), (h * 5 / 6).toInt()))

        // a point on the line from dot 0 to dot 1, near its edge, has the gradient's colour there
        val x = (w / 3).toInt()
        // Half an 8sdp line width below the row-0 centre, minus 1 px, so the pixel lies inside the
        // line near its edge.
        val y = (h / 6 + app.resources.getDimensionPixelSize(R.dimen._8sdp) / 2f - 1).toInt()
        // Projects the pixel centre onto (w, h), divided by its squared length. The gradient
        // therefore runs along the diagonal from the top-left to the bottom-right corner. For
        // example, the pad's centre gives t = 0.5.
        val t = ((x + .5f) * w + (y + .5f) * h) / (w * w + h * h)
        val (start, end, got) = Triple(app.getColor(color(2)), app.getColor(color(3)), bmp.getPixel(x, y))
        // Checks the bytes at shifts 0, 8, 16 and 24 (blue, green, red, alpha). Each must be
        // within 3 of the linear blend start + (end − start)·t.
        for (s in 0..24 step 8) {
            val want = (start shr s and 255) + ((end shr s and 255) - (start shr s and 255)) * t
            assertTrue("$got at $s", abs((got shr s and 255) - want) <= 3)
        }
        // The line pixel is fully opaque.
        assertEquals(255, got ushr 24)

        lift(pad)
        bmp = render(pad)
        // After the lift, the line at that pixel is gone and the pixel is fully transparent.
        assertEquals(0, bmp.getPixel(x, y))
    }

    @Test
    fun padRules() {
        // Hides the line, so the pixel checks at the end see only dots.
        AppPreferences.isShowPatternLine = false
        // Each cell is 90 px, so dot 0's centre is (45, 45), dot 1's is (135, 45), and (90, 45)
        // lies between them where a line would run.
        val pad = ConnectPatternView(app).apply { layout(0, 0, 270, 270) }
        val heard = mutableListOf<String>()
        pad.setOnConnectPatternListener(object : ConnectPatternView.OnConnectPatternListener {
            override fun onPatternEntered(patternDrawn: String) { heard += patternDrawn }
            override fun onPatternTooShort() { heard += "short" }
            override fun onPatternAbandoned() { heard += "none" }
        })
        // Five dots in a non-ascending order are reported exactly as drawn.
        draw(pad, "31204")
        // Dots already in the pattern are skipped, so "012104" reports "0124" and "010" shrinks to
        // "01", which is too short. A down and up touching no dot is abandoned.
        draw(pad, "012104")
        draw(pad, "010")
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        lift(pad)
        assertEquals(listOf("31204", "0124", "short", "none"), heard)

        draw(pad, "0124", lift = false)
        // Dot 0 is drawn in colorPatternLine1. With the line hidden, the gap between dots 0 and 1
        // stays transparent.
        assertEquals(app.getColor(color(1)), render(pad).getPixel(45, 45))
        assertEquals(0, render(pad).getPixel(90, 45))
    }
}
