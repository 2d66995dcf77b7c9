/*
 * Shows the main screen: a list of launchable apps with a protect state for each, a protect-all
 * switch, a settings entry and a prompt to enable the accessibility service. onCreate starts the
 * splash screen and a banner ad, then runs initUI, declareUI and initAction in that order, because
 * each step uses the lateinit fields set by the one before it. Every onResume reloads the app list
 * on a background thread, passes it to DBManager and then to the adapter. Tapping a row switches
 * that package's protection in DBManager and refreshes only that row.
 */
package com.app.protector.pincode.pattern.protectapp.ui.activities

import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ToggleButton

import com.app.protector.pincode.pattern.protectapp.R
import com.app.protector.pincode.pattern.protectapp.adapters.AppProtectedAdapter
import com.app.protector.pincode.pattern.protectapp.databases.DBManager
import com.app.protector.pincode.pattern.protectapp.models.App
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.PermissionRequestDialog
import com.app.protector.pincode.pattern.protectapp.ui.dialogs.RateDialog
import com.app.protector.pincode.pattern.protectapp.utils.AppPreferences
import com.app.protector.pincode.pattern.protectapp.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import java.text.Collator
import java.util.ArrayList
import java.util.Collections

class MainActivity : AppCompatActivity() {
    /**
     * These lateinit fields are assigned in initUI and declareUI. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var toggleProtectAll: ToggleButton
    private lateinit var mContext: Context
    private lateinit var rvApp: RecyclerView
    private lateinit var mAdapter: AppProtectedAdapter
    private lateinit var layoutRoot: FrameLayout
    private lateinit var imSettings: ImageView
    private lateinit var layoutEnableAccessibility: RelativeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this@MainActivity

        // The splash activity is started before this activity's own layout is set, so this screen
        // is built underneath it.
        startActivity(Intent(mContext, SplashActivity::class.java))

        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, getString(R.string.app_admob_id))

        val adView = findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()

        //setAdListener
        adView.adListener = object : AdListener() {
            // A failed ad load is only logged, and the banner stays empty.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                Log.e("ahihi", "Error")

            }
        }

        adView.loadAd(adRequest)

        initUI()
        declareUI()
        initAction()


    }

    private fun initUI() {
        layoutRoot = findViewById(R.id.layout_root)
        imSettings = findViewById(R.id.im_settings)
        layoutEnableAccessibility = findViewById(R.id.layout_enable_accessibility)
        toggleProtectAll = findViewById(R.id.toggle_protect_all)
        rvApp = findViewById(R.id.rv_app)
    }

    private fun declareUI() {
        // The switch is set from the saved preference before initAction attaches its listener, so
        // this assignment neither writes the preference back nor refreshes the rows.
        toggleProtectAll.isChecked = AppPreferences.isProtectAllApp

        rvApp.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        // The adapter starts with an empty list. Rows appear only after loadAppList finishes in
        // onResume.
        mAdapter = AppProtectedAdapter(mContext, arrayListOf(), object : AppProtectedAdapter.Callback {
            override fun onAppClicked(mAppClicked: App, pos: Int) {
                // This flips the stored state. For example, the first tap on an unprotected app
                // adds it, and a second tap removes it again.
                if (DBManager.INSTANCE.checkAppProtected(mAppClicked.pkgName)) {
                    DBManager.INSTANCE.removeProtectForApp(mAppClicked.pkgName)
                } else {
                    DBManager.INSTANCE.addNewAppProtect(mAppClicked.pkgName)
                }
                // Notifying with a payload lets the row be bound partially instead of fully
                // rebound.
                mAdapter.notifyItemChanged(pos, "com.change.protect.app")
            }

        })
        rvApp.adapter = mAdapter
    }


    private fun initAction() {
        imSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val animEnter = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_right_to_left, R.anim.exit_right_to_left).toBundle()
                startActivity(Intent(mContext, SettingsActivity::class.java), animEnter)
            }
        })

        layoutEnableAccessibility.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PermissionRequestDialog(mContext, object : PermissionRequestDialog.Callback {
                    override fun onAcceptClicked() {
                        val animEnter = ActivityOptions.makeCustomAnimation(mContext, R.anim.enter_right_to_left, R.anim.exit_right_to_left).toBundle()
                        // The system accessibility settings open only after the user accepts the
                        // dialog, which is where the user can turn on ProtectService.
                        startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), animEnter)
                    }
                }).show()
            }
        })

        toggleProtectAll.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                AppPreferences.isProtectAllApp = isChecked
                // Every row is notified with the same payload a single tap uses, because the
                // switch applies to all apps. For example, 40 rows give 40 notifyItemChanged
                // calls.
                for (i in 0 until mAdapter.itemCount) {
                    mAdapter.notifyItemChanged(i, "com.change.protect.app")
                }

            }
        })


    }

    @SuppressLint("StaticFieldLeak", "WrongConstant")
    private fun loadAppList() {
        // The task runs on the thread-pool executor, so loads started by quick successive onResume
        // calls can overlap.
        object : AsyncTask<Void, Void, ArrayList<App>>() {
            override fun doInBackground(vararg params: Void?): ArrayList<App> {
                val mIntent = Intent(Intent.ACTION_MAIN, null)
                mIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                val resolveInfos = mContext.packageManager.queryIntentActivities(mIntent, 8388608)
                val appList = arrayListOf<App>()
                for (ri in resolveInfos) {
                    // One entry is made for each launcher activity. A package with two launcher
                    // activities therefore appears twice.
                    val pkgId = ri.activityInfo.applicationInfo.packageName
                    val appName = ri.activityInfo.loadLabel(mContext.packageManager).toString()
                    val appIcon = ri.activityInfo.loadIcon(mContext.packageManager)
                    // This app's own package is left out of the list.
                    if (pkgId != mContext.packageName) {
                        appList.add(App(appName, pkgId, appIcon))
                    }
                }

                Collections.sort(appList, object : Comparator<App> {
                    override fun compare(o1: App?, o2: App?): Int {
                        // The !! operators cannot fail here, because only non-null App objects are
                        // added to the list. Collator orders the labels by the default locale.
                        return Collator.getInstance().compare(o1!!.label, o2!!.label)
                    }
                })
                return appList
            }

            override fun onPostExecute(result: ArrayList<App>?) {
                super.onPostExecute(result)
                // doInBackground always returns a list, so the !! holds. The list reaches
                // DBManager before the adapter shows it.
                DBManager.INSTANCE.importAllApp(result!!)
                mAdapter.updateData(result)
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onBackPressed() {
        // Either button stores the show flag from the dialog, so later back presses skip the
        // dialog once it is false. Both buttons then finish the activity.
        if (AppPreferences.showRateDialog) {
            RateDialog(mContext, object : RateDialog.Callback {
                override fun onRateClicked(show: Boolean) {
                    AppPreferences.showRateDialog = show
                    Utils.rateApp(mContext)
                    finish()
                }

                override fun onLaterClicked(show: Boolean) {
                    AppPreferences.showRateDialog = show
                    finish()
                }
            }).show()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up apps that were installed or removed while this screen
        // was in the background.
        loadAppList()
    }

}
