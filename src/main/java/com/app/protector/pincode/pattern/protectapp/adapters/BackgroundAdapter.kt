/*
 * Lists background thumbnails from mBitmapList in a RecyclerView and frames the one that matches
 * the current background. Each row is tied to the drawable at the same index in resList, and that
 * resource id is what gets compared and reported. A click stores the choice in currentBackground
 * and passes it to the Callback. Other rows change their frame only when a bind with the
 * "com.change.background.selected" payload runs.
 */
package com.app.protector.pincode.pattern.protectapp.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences

class BackgroundAdapter(private val mContext: Context, private val mBitmapList: ArrayList<Bitmap>, private val mListener: Callback) : RecyclerView.Adapter<BackgroundAdapter.BackgroundViewHolder>() {
    /**
     * Starts from the saved preference and then follows clicks locally; nothing here writes it
     * back.
     */
    private var currentBackground = AppPreferences.screenBackground
    /**
     * Needs an entry for every bitmap, in the same order, because rows index it by position, so
     * mBitmapList can hold at most these 11.
     */
    private val resList: ArrayList<Int> = arrayListOf(R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BackgroundViewHolder
            = BackgroundViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_background, parent, false))

    override fun getItemCount(): Int = mBitmapList.size

    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads.contains("com.change.background.selected")) {
            // Only the current choice gets the colorPrimary frame.
            holder.imBackground.setBackgroundColor(if (resList[position] == currentBackground) ContextCompat.getColor(mContext, R.color.colorPrimary) else Color.TRANSPARENT)
        }
    }

    override fun onBindViewHolder(holder: BackgroundViewHolder, position: Int) {
        holder.imBackground.setImageBitmap(mBitmapList[position])
        holder.imBackground.setBackgroundColor(if (resList[position] == currentBackground) ContextCompat.getColor(mContext, R.color.colorPrimary) else Color.TRANSPARENT)

        holder.itemView.setOnClickListener {
            // Clicking the background that is already chosen does nothing, so the listener hears
            // only real changes.
            if (currentBackground != resList[position]) {
                currentBackground = resList[position]
                mListener.onBackgroundClicked(currentBackground)
            }
        }
    }

    class BackgroundViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imBackground: ImageView = itemView.findViewById(R.id.im_background)
    }

    interface Callback {
        fun onBackgroundClicked(res: Int)
    }
}
