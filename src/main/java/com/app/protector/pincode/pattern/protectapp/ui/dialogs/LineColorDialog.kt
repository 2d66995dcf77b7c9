/*
 * Lets the user pick the pattern line's start color and, when gradient is on, an end color, with a
 * live preview of the line. onCreate sets up the window, then initUI binds the views, declareUI
 * loads the saved settings and builds two color grids, and initAction wires the gradient toggle;
 * each later step uses views bound by initUI, so that order must hold. Every pick or toggle writes
 * straight to AppPreferences and then redraws the preview from those preferences, so the
 * preferences are the shared state and changes are saved as soon as they are made.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ToggleButton

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.adapters.LineColorAdapter
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class LineColorDialog(context: Context) : Dialog(context) {
    private lateinit var imLine: ImageView
    private lateinit var toggleEnableGradient: ToggleButton
    private lateinit var layoutStartColor: LinearLayout
    private lateinit var tvStartColor: TVCustom
    private lateinit var rvStartColor: RecyclerView
    private lateinit var layoutEndColor: LinearLayout
    private lateinit var tvEndColor: TVCustom
    private lateinit var rvEndColor: RecyclerView

    private lateinit var mStartAdapter: LineColorAdapter
    private lateinit var mEndAdapter: LineColorAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Android requires window features to be requested before setContentView adds content, so
        // this call must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background removes the default dialog frame so only the inflated
        // layout is visible.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationBottomToTop)
        setContentView(R.layout.dialog_line_color)
        initUI()
        declareUI()
        initAction()
    }

    private fun initUI() {
        imLine = findViewById(R.id.im_line)
        toggleEnableGradient = findViewById(R.id.toggle_enable_gradient)
        layoutStartColor = findViewById(R.id.layout_start_color)
        tvStartColor = findViewById(R.id.tv_start_color)
        rvStartColor = findViewById(R.id.rv_start_color)
        layoutEndColor = findViewById(R.id.layout_end_color)
        tvEndColor = findViewById(R.id.tv_end_color)
        rvEndColor = findViewById(R.id.rv_end_color)
    }

    /**
     * Sets every control to match the saved preferences before initAction attaches the toggle
     * listener, so setting isChecked here does not fire that listener or write anything back.
     */
    private fun declareUI() {
        //paddingLine
        val paddingLine = when (AppPreferences.patternLineWidth) {
            AppPreferences.LINE_WIDTH_6 -> {
                context.resources.getDimensionPixelSize(R.dimen._8sdp)
            }
            AppPreferences.LINE_WIDTH_8 -> {
                context.resources.getDimensionPixelSize(R.dimen._7sdp)
            }
            else -> {
                context.resources.getDimensionPixelSize(R.dimen._9sdp)
            }
        }
        // Only the vertical padding changes; LINE_WIDTH_6 gets _8sdp, LINE_WIDTH_8 gets _7sdp, and
        // any other saved width falls to the _9sdp default.
        imLine.setPadding(0, paddingLine, 0, paddingLine)

        //set color demo for line
        declareColorForLine()


        //enable_gradient
        if (AppPreferences.patternLineGradient) {
            // The start label and the whole end-color section are shown only in gradient mode;
            // with gradient off only the start grid remains.
            toggleEnableGradient.isChecked = true
            tvStartColor.visibility = View.VISIBLE
            layoutEndColor.visibility = View.VISIBLE
        } else {
            toggleEnableGradient.isChecked = false
            tvStartColor.visibility = View.GONE
            layoutEndColor.visibility = View.GONE
        }

        // Six columns per row, so the twelve entries of mColorResList fill two rows in each grid.
        rvStartColor.layoutManager = GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false)
        rvEndColor.layoutManager = GridLayoutManager(context, 6, GridLayoutManager.VERTICAL, false)

        mStartAdapter = LineColorAdapter(context, mColorResList, true, object : LineColorAdapter.Callback {
            // Using mStartAdapter inside its own callback works because the lateinit property is
            // assigned before any click can arrive.
            override fun onColorClicked(colorRes: Int) {
                //save info
                AppPreferences.patternLineStartColor = colorRes
                // Rebinds every cell after the saved start color changes.
                mStartAdapter.notifyDataSetChanged()

                //set color demo for line
                declareColorForLine()
            }
        }
        )

        mEndAdapter = LineColorAdapter(context, mColorResList, false, object : LineColorAdapter.Callback {
            override fun onColorClicked(colorRes: Int) {
                //save info
                AppPreferences.patternLineEndColor = colorRes
                // Rebinds every cell after the saved end color changes.
                mEndAdapter.notifyDataSetChanged()

                //set color demo for line
                declareColorForLine()
            }
        }
        )
        rvStartColor.adapter = mStartAdapter
        rvEndColor.adapter = mEndAdapter
    }

    private fun initAction() {
        // Both branches write the flag, switch the end-color section's visibility and redraw; the
        // stored end color is kept when gradient is turned off.
        toggleEnableGradient.setOnCheckedChangeListener { _, enable ->
            if (enable) {
                AppPreferences.patternLineGradient = true
                tvStartColor.visibility = View.VISIBLE
                layoutEndColor.visibility = View.VISIBLE
                declareColorForLine()
            } else {
                AppPreferences.patternLineGradient = false
                tvStartColor.visibility = View.GONE
                layoutEndColor.visibility = View.GONE
                declareColorForLine()
            }
        }
    }

    /**
     * Rebuilds the preview from the saved preferences, which hold color resource IDs resolved
     * through ContextCompat.getColor. With gradient off the end stop reuses the start color, so a
     * start of colorPatternLine3 gives two identical stops and a solid line.
     */
    private fun declareColorForLine() {
        val startColor = AppPreferences.patternLineStartColor
        val endColor = if (AppPreferences.patternLineGradient) {
            AppPreferences.patternLineEndColor
        } else {
            AppPreferences.patternLineStartColor
        }
        val drawable = GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT,
            intArrayOf(ContextCompat.getColor(context, startColor), ContextCompat.getColor(context, endColor))
        )
        // A _20sdp corner radius rounds the ends of the preview line.
        drawable.cornerRadius = context.resources.getDimensionPixelSize(R.dimen._20sdp).toFloat()
        imLine.setImageDrawable(drawable)
    }

    /**
     * As a property initializer this array is filled when the dialog is constructed, before
     * onCreate runs, so it is ready when declareUI hands it to both adapters.
     */
    private val mColorResList = intArrayOf(
        R.color.colorPatternLine1,
        R.color.colorPatternLine2,
        R.color.colorPatternLine3,
        R.color.colorPatternLine4,
        R.color.colorPatternLine5,
        R.color.colorPatternLine6,
        R.color.colorPatternLine7,
        R.color.colorPatternLine8,
        R.color.colorPatternLine9,
        R.color.colorPatternLine10,
        R.color.colorPatternLine11,
        R.color.colorPatternLine12
    )

}
