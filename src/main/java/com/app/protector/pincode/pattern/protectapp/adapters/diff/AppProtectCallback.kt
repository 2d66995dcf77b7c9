/*
 * Supplies DiffUtil with the sizes of two App lists and the rules for matching their entries, so
 * an adapter can apply minimal updates.
 */
package com.app.protector.pincode.pattern.protectapp.adapters.diff

import android.support.v7.util.DiffUtil

import com.app.protector.pincode.pattern.protectapp.models.App

import java.util.ArrayList

class AppProtectCallback(
        private val mOldList: ArrayList<App>,
        private val mNewList: ArrayList<App>) : DiffUtil.Callback() {

    /**
     * Two positions hold the same item only when both label and pkgName match, so a relabelled app
     * counts as removed and re-added.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].label == mNewList[newItemPosition].label
                && mOldList[oldItemPosition].pkgName == mNewList[newItemPosition].pkgName
    }

    override fun getOldListSize(): Int {
        return mOldList.size
    }

    override fun getNewListSize(): Int {
        return mNewList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return mOldList[oldItemPosition].pkgName == mNewList[newItemPosition].pkgName
    }
}
