/*
 * Shows a dialog that slides in from the bottom, where the user picks a screen background from a
 * horizontal row of thumbnails and confirms the choice. A background task decodes the thumbnails
 * off the main thread and adds them to the shared bitmap list one at a time as each one finishes.
 * The adapter reports clicks back into the pending choice. That choice starts from the stored
 * preference and reaches the caller only when Save is pressed.
 */
package com.app.protector.pincode.pattern.protectapp.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Window

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.adapters.BackgroundAdapter
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.widget.TVCustom

class BackgroundPickerDialog(context: Context, private val mListener: Callback) : Dialog(context) {

    private lateinit var tvCancel: TVCustom
    private lateinit var tvSave: TVCustom
    private lateinit var rvBackground: RecyclerView

    private lateinit var mAdapter: BackgroundAdapter
    private val mBitmapList = ArrayList<Bitmap>()

    /**
     * Pending choice. It starts at the saved background, so pressing Save without clicking
     * anything returns the current value unchanged.
     */
    private var temp = AppPreferences.screenBackground

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background means only the layout's own drawing shows, not the
        // default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setWindowAnimations(R.style.DialogAnimationBottomToTop)
        setContentView(R.layout.dialog_pick_background)
        tvCancel = findViewById(R.id.tv_cancel)
        tvSave = findViewById(R.id.tv_save)
        rvBackground = findViewById(R.id.rv_background)
        rvBackground.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // Every item is notified with the same payload, not just the old and new selection, so
        // each row can rebind its selected state against the new value; RecyclerView passes the
        // payload to the adapter for a partial rebind.
        val mSelectedChangeCallback = object : BackgroundAdapter.Callback {
            override fun onBackgroundClicked(res: Int) {
                temp = res
                for (i in 0 until mAdapter.itemCount) {
                    mAdapter.notifyItemChanged(i, "com.change.background.selected")
                }
            }
        }
        // The adapter holds the same list that onProgressUpdate fills, so it starts empty and
        // grows while the dialog is open.
        mAdapter = BackgroundAdapter(context, mBitmapList, mSelectedChangeCallback)
        rvBackground.adapter = mAdapter

        @SuppressLint("StaticFieldLeak")
        (object : AsyncTask<Void, Bitmap, Void>() {
            val resList = arrayListOf(R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
                    R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
                    R.drawable.bg_9, R.drawable.bg_10)

            // Runs on a worker thread and decodes the resources in list order. Each one is scaled
            // to 180x320 without filtering, and a decode that returns null is skipped, so fewer
            // thumbnails than resources can appear.
            override fun doInBackground(vararg params: Void?): Void? {
                for (resId in resList) {
                    val bitmap = BitmapFactory.decodeResource(context.resources, resId)
                    if (bitmap != null) publishProgress(Bitmap.createScaledBitmap(bitmap, 180, 320, false))
                }
                return null
            }

            // Runs on the main thread, so the list and adapter are only changed there. Each bitmap
            // is appended and inserted at the last index; for example, the third thumbnail lands
            // at position 2.
            override fun onProgressUpdate(vararg values: Bitmap?) {
                super.onProgressUpdate(*values)
                if (values[0] != null) {
                    mBitmapList.add(values[0]!!)
                    mAdapter.notifyItemInserted(mBitmapList.size - 1)
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        tvCancel.setOnClickListener {
            dismiss()
        }

        // Save dismisses the dialog and then passes the pending choice to the caller. Cancel drops
        // the choice, since nothing here writes it back.
        tvSave.setOnClickListener {
            dismiss()
            mListener.onSaveClicked(temp)
        }

    }

    interface Callback {
        fun onSaveClicked(res: Int)
    }

}
