/*
 * Lets the user pick a color for each of nine pattern circles from a palette of twelve color
 * resources, saving each choice in AppPreferences. onCreate binds the views through initUI. After
 * an empty AsyncTask finishes, declareUI sizes and tints the circles from stored preferences and
 * builds the palette grid, and initAction then wires the circle clicks. Tapping a circle points
 * the adapter at that circle; tapping a palette entry writes the color to that circle's preference
 * and re-tints every circle. The order matters because mColorAdapter and mSize are set only in
 * declareUI.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.ImageView

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.adapters.CircleColorAdapter
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

@SuppressLint("SetTextI18n", "StaticFieldLeak")
class PatternCircleColorDialog(context: Context) : Dialog(context), View.OnClickListener {
    /**
     * Assigned only in declareUI, so touching it earlier throws
     * UninitializedPropertyAccessException; onClick depends on this.
     */
    private lateinit var mColorAdapter: CircleColorAdapter
    private lateinit var im_circle_0: ImageView
    private lateinit var im_circle_1: ImageView
    private lateinit var im_circle_2: ImageView
    private lateinit var im_circle_3: ImageView
    private lateinit var im_circle_4: ImageView
    private lateinit var im_circle_5: ImageView
    private lateinit var im_circle_6: ImageView
    private lateinit var im_circle_7: ImageView
    private lateinit var im_circle_8: ImageView
    private lateinit var rv_color: RecyclerView
    private lateinit var tv_position: TVCustom

    /**
     * Holds color resource IDs, not ARGB values. The adapter receives them as they are, and the
     * chosen ID is stored as is, which is why declareColor resolves each stored value with
     * ContextCompat.getColor.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background, so only the layout's own background shows around the
        // dialog content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationBottomToTop)
        // Every findViewById in initUI depends on this layout already being inflated.
        setContentView(R.layout.dialog_pattern_circle_color)
        initUI()
        // An empty background task, so that declareUI runs later on the main thread
        object : AsyncTask<Void?, Void?, Void?>() {
            override fun doInBackground(vararg params: Void?): Void? {
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                declareUI()
                // onClick uses mColorAdapter, so the circles listen only once declareUI has made it.
                initAction()
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    /**
     * Binds the nine circle views (im_0 to im_8), the caption and the palette list. It runs before
     * the background task, so the views exist when declareUI and initAction use them.
     */
    private fun initUI() {
        im_circle_0 = findViewById(R.id.im_0)
        im_circle_1 = findViewById(R.id.im_1)
        im_circle_2 = findViewById(R.id.im_2)
        im_circle_3 = findViewById(R.id.im_3)
        im_circle_4 = findViewById(R.id.im_4)
        im_circle_5 = findViewById(R.id.im_5)
        im_circle_6 = findViewById(R.id.im_6)
        im_circle_7 = findViewById(R.id.im_7)
        im_circle_8 = findViewById(R.id.im_8)
        tv_position = findViewById(R.id.tv_position)
        rv_color = findViewById(R.id.rv_color)
    }

    /**
     * Stays null until declareUI picks a size, and declareSizeForCircle does nothing while it is
     * null.
     */
    private var mSize :Int ?= null

    /**
     * Runs on the main thread from onPostExecute. It reads the stored circle size once, applies
     * that pixel size to all nine circles, tints them, and creates the adapter that the click
     * handlers need.
     */
    private fun declareUI() {
        // CIRCLE_SIZE_18 maps to _38sdp and CIRCLE_SIZE_22 to _42sdp; any other stored value falls
        // back to _34sdp.
        when (AppPreferences.patternCircleSize) {
            AppPreferences.CIRCLE_SIZE_18 -> {
                mSize = context.resources.getDimensionPixelSize(R.dimen._38sdp);
            }
            AppPreferences.CIRCLE_SIZE_22 -> {
                mSize = context.resources.getDimensionPixelSize(R.dimen._42sdp);
            }
            else -> {
                mSize = context.resources.getDimensionPixelSize(R.dimen._34sdp);
            }
        }
        // Each call resizes one circle in place; all nine share the same mSize, so the circles
        // stay uniform.
        declareSizeForCircle(im_circle_0)
        declareSizeForCircle(im_circle_1)
        declareSizeForCircle(im_circle_2)
        declareSizeForCircle(im_circle_3)
        declareSizeForCircle(im_circle_4)
        declareSizeForCircle(im_circle_5)
        declareSizeForCircle(im_circle_6)
        declareSizeForCircle(im_circle_7)
        declareSizeForCircle(im_circle_8)

        // Needs only the image views and preferences, so it can tint the circles before the
        // adapter exists.
        declareColor()

        // Six columns lay the twelve palette entries out as two full rows.
        rv_color.setLayoutManager(GridLayoutManager(context, 6, RecyclerView.VERTICAL, false))
        // The callback reads mColorAdapter, which this same statement assigns, so it relies on the
        // adapter invoking it only after construction returns.
        mColorAdapter = CircleColorAdapter(context, mColorResList, object : CircleColorAdapter.Callback {
            override fun onColorClicked(colorRes: Int) {
                // Picks the preference slot from the circle last tapped. For example, circlePos 3
                // writes patternCircleColor3, while 0 or any value outside 1 to 8 writes
                // patternCircleColor0.
                when (mColorAdapter.circlePos) {
                    1 -> AppPreferences.patternCircleColor1 = colorRes
                    2 -> AppPreferences.patternCircleColor2 = colorRes
                    3 -> AppPreferences.patternCircleColor3 = colorRes
                    4 -> AppPreferences.patternCircleColor4 = colorRes
                    5 -> AppPreferences.patternCircleColor5 = colorRes
                    6 -> AppPreferences.patternCircleColor6 = colorRes
                    7 -> AppPreferences.patternCircleColor7 = colorRes
                    8 -> AppPreferences.patternCircleColor8 = colorRes
                    else -> AppPreferences.patternCircleColor0 = colorRes
                }
                // Redraws the palette so it reflects the new choice, then re-tints all nine
                // circles from the preferences just written.
                mColorAdapter.notifyDataSetChanged()
                declareColor()
            }
        })
        rv_color.setAdapter(mColorAdapter)
    }

    /**
     * Each stored preference is a color resource ID; it is resolved to a color int for the current
     * theme and applied with ImageView's default SRC_ATOP tint.
     */
    private fun declareColor() {
        im_circle_0.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor0))
        im_circle_1.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor1))
        im_circle_2.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor2))
        im_circle_3.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor3))
        im_circle_4.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor4))
        im_circle_5.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor5))
        im_circle_6.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor6))
        im_circle_7.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor7))
        im_circle_8.setColorFilter(ContextCompat.getColor(context, AppPreferences.patternCircleColor8))
    }

    /**
     * Mutates the view's existing layout params rather than replacing them, so requestLayout is
     * needed for the new width and height to take effect.
     */
    private fun declareSizeForCircle(im: ImageView) {
        if (mSize != null) {
            im.getLayoutParams().width =  mSize!!
            im.getLayoutParams().height =  mSize!!
            im.requestLayout()
        }
    }

    /**
     * Called only after declareUI, so a circle cannot be tapped before mColorAdapter exists.
     */
    private fun initAction() {
        im_circle_0.setOnClickListener(this)
        im_circle_1.setOnClickListener(this)
        im_circle_2.setOnClickListener(this)
        im_circle_3.setOnClickListener(this)
        im_circle_4.setOnClickListener(this)
        im_circle_5.setOnClickListener(this)
        im_circle_6.setOnClickListener(this)
        im_circle_7.setOnClickListener(this)
        im_circle_8.setOnClickListener(this)
    }

    /**
     * A null view throws at v!!, and an id outside im_0 to im_8 matches no branch and changes
     * nothing. Each branch sets the target slot and its current stored color on the adapter, then
     * refreshes the palette.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.im_0 -> {
                mColorAdapter.circlePos =0
                mColorAdapter.circleColor = AppPreferences.patternCircleColor0
                // The caption shows the zero-based slot index, so tapping im_4 shows the
                // select_color_for_position text followed by " 4".
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_1 -> {
                mColorAdapter.circlePos = 1
                mColorAdapter.circleColor = AppPreferences.patternCircleColor1
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_2 -> {
                mColorAdapter.circlePos = 2
                mColorAdapter.circleColor = AppPreferences.patternCircleColor2
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_3 -> {
                mColorAdapter.circlePos = 3
                mColorAdapter.circleColor = AppPreferences.patternCircleColor3
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_4 -> {
                mColorAdapter.circlePos = 4
                mColorAdapter.circleColor = AppPreferences.patternCircleColor4
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_5 -> {
                mColorAdapter.circlePos = 5
                mColorAdapter.circleColor = AppPreferences.patternCircleColor5
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_6 -> {
                mColorAdapter.circlePos = 6
                mColorAdapter.circleColor = AppPreferences.patternCircleColor6
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_7 -> {
                mColorAdapter.circlePos = 7
                mColorAdapter.circleColor = AppPreferences.patternCircleColor7
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
            R.id.im_8 -> {
                mColorAdapter.circlePos = 8
                mColorAdapter.circleColor = AppPreferences.patternCircleColor8
                tv_position.setText(context.getString(R.string.select_color_for_position) + " " + mColorAdapter.circlePos)
                mColorAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Writes colorPatternLine1 into all nine slots, then re-tints the circles so the views match
     * the stored values.
     */
    private fun resetColor() {
        AppPreferences.patternCircleColor0 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor1 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor2 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor3 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor4 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor5 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor6 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor7 = R.color.colorPatternLine1
        AppPreferences.patternCircleColor8 = R.color.colorPatternLine1
        declareColor()
    }

}
