/*
 * Shows installed apps in a RecyclerView. Each row has an icon, a label and a lock icon, which is
 * on when DBManager records the package as protected or when the protect-all preference is set. A
 * full bind fills every view and sets the click handler, while a bind carrying the
 * "com.change.protect.app" payload redraws only the lock icon. Row clicks go to the Callback with
 * the app and its current position. updateData swaps in a new list and lets DiffUtil, driven by
 * AppProtectCallback, dispatch the row changes.
 */
package com.app.protector.pincode.pattern.protectapp.adapters

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.adapters.diff.AppProtectCallback
import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.models.App
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class AppProtectedAdapter(private val mContext: Context,
                          private val mLst: ArrayList<App>,
                          private val mListener: Callback) : RecyclerView.Adapter<AppProtectedAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_protect, parent, false))

    override fun getItemCount(): Int {
        return mLst.size
    }


    /**
     * An empty payload list falls back to the full bind below; any other non-empty payload leaves
     * the row untouched.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads.contains("com.change.protect.app")) {
            val app = mLst[position]
            if (DBManager.INSTANCE.checkAppProtected(app.pkgName) || AppPreferences.isProtectAllApp) {
                holder.imProtectState.setImageResource(R.drawable.ic_protect_on)
            } else {
                holder.imProtectState.setImageResource(R.drawable.ic_protect_off)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = mLst[position]
        holder.imIconApp.setImageDrawable(app.icon)
        holder.tvAppName.text = app.label
        // With protect-all on, every row shows ic_protect_on whatever the database holds.
        if (DBManager.INSTANCE.checkAppProtected(app.pkgName) || AppPreferences.isProtectAllApp) {
            holder.imProtectState.setImageResource(R.drawable.ic_protect_on)
        } else {
            holder.imProtectState.setImageResource(R.drawable.ic_protect_off)
        }

        // While protect-all is on, a click only shows a toast; the position passed on is the row's
        // current one, since a reload can shift rows without binding them again.
        holder.itemView.setOnClickListener {
            if (!AppPreferences.isProtectAllApp) {
                mListener.onAppClicked(app, holder.adapterPosition)
            } else
                Utils.shortToast(mContext, mContext.getString(R.string.all_app_has_protect))
        }

    }

    /**
     * The diff must be computed before mLst is cleared, because the callback compares against
     * mLst's contents. mNewLst must be a different list object, since clearing mLst would
     * otherwise empty it too and leave the adapter with no rows.
     */
    fun updateData(mNewLst: ArrayList<App>) {
        val result = DiffUtil.calculateDiff(AppProtectCallback(mLst, mNewLst))
        mLst.clear()
        mLst.addAll(mNewLst)
        result.dispatchUpdatesTo(this)
    }


    interface Callback {
        fun onAppClicked(mAppClicked: App, pos: Int)
    }

    /**
     * Looks up the three row views once per inflated row, so rebinding needs no findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAppName: TVCustom = itemView.findViewById(R.id.tv_app_name)
        val imIconApp: ImageView = itemView.findViewById(R.id.im_icon_app)
        val imProtectState: ImageView = itemView.findViewById(R.id.im_protect_state)
    }
}
