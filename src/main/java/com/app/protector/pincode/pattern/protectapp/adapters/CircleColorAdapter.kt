/*
 * Shows color swatches built from resource ids and marks the one equal to circleColor with
 * ic_color_selected. The same id is compared for the mark, resolved with ContextCompat.getColor
 * for the tint, and reported through the Callback on click. A click updates circleColor at once
 * but does not notify the adapter, so the marks move only on the next bind.
 */
package com.app.protector.pincode.pattern.protectapp.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences

class CircleColorAdapter(private val mContext: Context, private val mResColors: IntArray, private val mListener: Callback) : RecyclerView.Adapter<CircleColorAdapter.ColorViewHolder>() {
    var circlePos: Int = 0
    /**
     * Holds the color resource id treated as selected; init replaces the -1 with a stored
     * preference.
     */
    var circleColor: Int = -1


    /**
     * circlePos still holds 0 when this runs, so patternCircleColor0 is read; the else branch
     * covers 0 and any value outside 1 to 8.
     */
    init {
        circleColor = when (circlePos) {
            1 -> AppPreferences.patternCircleColor1
            2 -> AppPreferences.patternCircleColor2
            3 -> AppPreferences.patternCircleColor3
            4 -> AppPreferences.patternCircleColor4
            5 -> AppPreferences.patternCircleColor5
            6 -> AppPreferences.patternCircleColor6
            7 -> AppPreferences.patternCircleColor7
            8 -> AppPreferences.patternCircleColor8
            else -> AppPreferences.patternCircleColor0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun getItemCount(): Int = mResColors.size

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.imColor.setImageResource(if (mResColors[position] == circleColor) R.drawable.ic_color_selected else R.drawable.ic_color_normal)
        holder.imColor.setColorFilter(ContextCompat.getColor(mContext, mResColors[position]))
        holder.itemView.setOnClickListener {
            circleColor = mResColors[position]
            mListener.onColorClicked(mResColors[position])
        }
    }

    class ColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imColor: ImageView = itemView.findViewById(R.id.im_color)
    }

    interface Callback {
        fun onColorClicked(colorRes: Int)
    }
}
