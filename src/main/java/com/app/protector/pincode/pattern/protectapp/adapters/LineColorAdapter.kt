/*
 * Shows color swatches for either the start or the end color of the pattern line, as chosen by
 * isStart, and marks the swatch that equals the matching stored preference. The preference is read
 * on every bind, so the adapter keeps no selection of its own. A click only reports the color
 * resource id to the Callback, and the marks move once the stored color changes and the rows are
 * bound again.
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

class LineColorAdapter(private val mContext: Context, private val mResColors: IntArray, private val isStart: Boolean, private val mListener: Callback) : RecyclerView.Adapter<LineColorAdapter.ColorViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_color, parent, false)
        return ColorViewHolder(view)
    }

    override fun getItemCount(): Int = mResColors.size

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        val i = if (isStart) AppPreferences.patternLineStartColor else AppPreferences.patternLineEndColor
        holder.imColor.setImageResource(if (mResColors[position] == i) R.drawable.ic_color_selected else R.drawable.ic_color_normal)
        // The id is resolved to an actual color only for the tint; the comparison above and the
        // callback use the raw id.
        holder.imColor.setColorFilter(ContextCompat.getColor(mContext, mResColors[position]))
        holder.itemView.setOnClickListener {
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
