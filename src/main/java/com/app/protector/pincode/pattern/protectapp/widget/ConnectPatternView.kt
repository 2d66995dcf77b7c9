/*
 * Draws a 3x3 pattern pad and turns a drag across it into a string of dot digits. init reads the
 * circle size, the per-dot colours, line visibility, line width and gradient from AppPreferences
 * once, so later preference changes appear only in views created afterwards. onSizeChanged
 * rebuilds the line gradient for the new bounds. onTouchEvent adds dots to mSelected as the finger
 * reaches them and reports to the listener on lift. onDraw paints the path through the selected
 * dots, then the nine circles, using the same centerX and centerY geometry. The selection lasts
 * for one gesture only and is cleared on down, up and cancel.
 */
package com.app.protector.pincode.pattern.protectapp.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Shader
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences

/**
 * Nine dots in a 3x3 grid, numbered 0 to 8 row by row. A finger takes each dot it reaches once;
 * when it lifts, the dots taken are reported in order and the pad clears. The look is read from
 * AppPreferences when the view is created.
 */
class ConnectPatternView : View {

    /**
     * onPatternEntered receives the dot digits in drawing order, for example "0124".
     * onPatternTooShort covers 1 to 3 dots, and onPatternAbandoned covers a lift with no dot
     * taken.
     */
    interface OnConnectPatternListener {
        fun onPatternEntered(patternDrawn: String)
        fun onPatternTooShort()
        fun onPatternAbandoned()
    }

    private var mListener: OnConnectPatternListener? = null
    /**
     * Holds dot indices in the order they were taken; takeDotAt never adds a dot twice.
     */
    private val mSelected = ArrayList<Int>()
    /**
     * Last touch position, used to draw the live segment from the last dot to the finger.
     */
    private var mTouchX = 0f
    private var mTouchY = 0f
    /**
     * True between down and up or cancel.
     */
    private var mTouching = false

    private val mCirclePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Holds resolved colours, indexed by dot number.
     */
    private val mCircleColors = IntArray(9)
    private var mCircleRadius = 0f
    private var mShowLine = true
    private var mLineStartColor = 0
    private var mLineEndColor = 0

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        // Any unrecognised size setting falls back to 14sdp. The radius is half the dimension, so
        // the 22sdp setting gives an 11sdp radius in pixels.
        val circleSize = when (AppPreferences.patternCircleSize) {
            AppPreferences.CIRCLE_SIZE_18 -> R.dimen._18sdp
            AppPreferences.CIRCLE_SIZE_22 -> R.dimen._22sdp
            else -> R.dimen._14sdp
        }
        mCircleRadius = resources.getDimensionPixelSize(circleSize) / 2f
        // These are colour resource ids; the loop below resolves each one to a colour for its dot.
        val circleColorRes = intArrayOf(AppPreferences.patternCircleColor0, AppPreferences.patternCircleColor1,
                AppPreferences.patternCircleColor2, AppPreferences.patternCircleColor3, AppPreferences.patternCircleColor4,
                AppPreferences.patternCircleColor5, AppPreferences.patternCircleColor6, AppPreferences.patternCircleColor7,
                AppPreferences.patternCircleColor8)
        for (i in 0 until 9) {
            mCircleColors[i] = ContextCompat.getColor(context, circleColorRes[i])
        }

        mShowLine = AppPreferences.isShowPatternLine
        val lineWidth = when (AppPreferences.patternLineWidth) {
            AppPreferences.LINE_WIDTH_6 -> R.dimen._6sdp
            AppPreferences.LINE_WIDTH_8 -> R.dimen._8sdp
            else -> R.dimen._4sdp
        }
        mLinePaint.style = Paint.Style.STROKE
        mLinePaint.strokeCap = Paint.Cap.ROUND
        mLinePaint.strokeJoin = Paint.Join.ROUND
        mLinePaint.strokeWidth = resources.getDimensionPixelSize(lineWidth).toFloat()
        mLineStartColor = ContextCompat.getColor(context, AppPreferences.patternLineStartColor)
        // Without the gradient setting, the end colour equals the start colour, so the shader
        // paints a solid line.
        mLineEndColor = if (AppPreferences.patternLineGradient) ContextCompat.getColor(context, AppPreferences.patternLineEndColor) else mLineStartColor
        // This plain colour applies until onSizeChanged installs the shader, which then supplies
        // the drawn colours.
        mLinePaint.color = mLineStartColor
    }

    fun setOnConnectPatternListener(listener: OnConnectPatternListener) {
        mListener = listener
    }

    /**
     * The column (dot % 3, from 0 to 2) maps to 1/6, 3/6 or 5/6 of the width. For example, dot 5
     * on a 600 px wide view is in column 2, so its centre is at 600 * 5 / 6 = 500.
     */
    private fun centerX(dot: Int) = width * (dot % 3 * 2 + 1) / 6f

    /**
     * The row (dot / 3) maps the same way on the height. Dot 5 is in row 1, so its centre sits at
     * half the height.
     */
    private fun centerY(dot: Int) = height * (dot / 3 * 2 + 1) / 6f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs diagonally from the top-left to the bottom-right corner in absolute
        // pixels, so it must be rebuilt whenever the size changes.
        mLinePaint.shader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), mLineStartColor, mLineEndColor, Shader.TileMode.CLAMP)
    }

    // A dot is reached within a third of its cell from its centre
    private fun takeDotAt(x: Float, y: Float) {
        for (dot in 0 until 9) {
            // The zone is ±width/9 by ±height/9, which is narrower than half a cell (width/6), so
            // zones never overlap and one event takes at most one dot. On a 900 px wide view the x
            // zones are 50-250, 350-550 and 650-850. Only the event's own point is tested, so a
            // point at x = 300 takes nothing.
            if (dot !in mSelected && Math.abs(x - centerX(dot)) < width / 9f && Math.abs(y - centerY(dot)) < height / 9f) {
                mSelected.add(dot)
            }
        }
    }

    /**
     * Every event records the finger position first, so onDraw can draw the live segment.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        mTouchX = event.x
        mTouchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Clearing on down keeps dots from an interrupted earlier gesture out of the new
                // one.
                mSelected.clear()
                mTouching = true
                takeDotAt(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> takeDotAt(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                mTouching = false
                when {
                    // Four or more dots are joined without separators, so a selection of [0, 1, 2,
                    // 4] gives "0124".
                    mSelected.size >= 4 -> mListener?.onPatternEntered(mSelected.joinToString(""))
                    mSelected.isNotEmpty() -> mListener?.onPatternTooShort()
                    else -> mListener?.onPatternAbandoned()
                }
                // Cleared after reporting, so the redraw below shows an empty pad.
                mSelected.clear()
            }
            // A cancel drops the gesture without calling the listener.
            MotionEvent.ACTION_CANCEL -> {
                mTouching = false
                mSelected.clear()
            }
        }
        invalidate()
        // Returning true for every event, including down, keeps the rest of the gesture coming to
        // this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (mShowLine && mSelected.isNotEmpty()) {
            val path = Path()
            // The path starts at the first selected dot; the loop's first lineTo goes to that same
            // point.
            path.moveTo(centerX(mSelected[0]), centerY(mSelected[0]))
            for (dot in mSelected) {
                path.lineTo(centerX(dot), centerY(dot))
            }
            // The segment to the finger is drawn only while touching, so a finished or cancelled
            // gesture shows no loose end.
            if (mTouching) {
                path.lineTo(mTouchX, mTouchY)
            }
            canvas.drawPath(path, mLinePaint)
        }
        // The circles are drawn after the line so they sit on top of it.
        for (dot in 0 until 9) {
            mCirclePaint.color = mCircleColors[dot]
            canvas.drawCircle(centerX(dot), centerY(dot), mCircleRadius, mCirclePaint)
        }
    }
}
