/*
 * Keeps one SQLite database with two single-column tables: one holds every installed package name
 * and the other the package names marked as protected. init must run first, because it sets
 * DB_PATH, builds the shared DatabaseHelper and creates the tables. The INSTANCE methods then read
 * and write through that helper's readableDatabase and writableDatabase. importAllApp replaces the
 * installed list as a whole, while addNewAppProtect and removeProtectForApp each ask
 * checkAppProtected before changing the protected table.
 */
package com.app.protector.pincode.pattern.protectapp.databases

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.app.protector.pincode.pattern.protectapp.models.App

import java.io.File
import java.io.IOException
import java.util.ArrayList

enum class DBManager {
    INSTANCE;

    companion object {
        const val DB_NAME = "Security.db"
        /**
         * Filled in by init and read by DatabaseHelper's constructor, so it must be set before any
         * helper is created.
         */
        var DB_PATH = ""
        const val DB_VERSION = 1
        private var databaseHelper: DatabaseHelper? = null
        private const val TABLE_ALL_APP = "TABLE_ALL_APP"
        private const val PACKAGE_NAME = "PACKAGE_NAME"
        private const val TABLE_APP_PROTECTED = "TABLE_APP_PROTECTED"
        private const val APP_PACKAGE_NAME = "APP_PACKAGE_NAME"

        fun init(context: Context) {
            // Later calls do nothing once a helper exists, so the path and tables are set up once
            // per process.
            if (databaseHelper == null) {
                //---------- Make path to save database in device -----------------------
                DB_PATH = context.getDatabasePath(DB_NAME).parent + "/"
                //-----------------------------------------------------------------------

                //----------------- Create Folder save Database if it not exists ---------
                val dbFolder = File(DB_PATH)
                if(!dbFolder.exists()){
                    dbFolder.mkdirs()
                }
                //------------- Make instance of DatabaseHelper-----------------------------------
                databaseHelper = DatabaseHelper(context)
                //-----------------------------------------------------------------------

                //------------- Create or open Database for later use ----------------------------
                try {
                    // Reading readableDatabase makes SQLiteOpenHelper create the file and run
                    // onCreate when the database does not exist yet.
                    databaseHelper!!.createDataBase()
                    databaseHelper!!.openDataBase()
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
                //-----------------------------------------------------------------------
            }
        }
    }

    class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DB_PATH + DB_NAME, null, DB_VERSION) {

        private var sqLiteDatabase: SQLiteDatabase? = null

        @Throws(IOException::class)
        fun createDataBase() {
            this.readableDatabase
        }

        @Throws(SQLException::class)
        fun openDataBase() {
            // Calling close() first releases any handle from an earlier call, and the helper's
            // cached one, before a fresh read-write handle is stored.
            close()
            sqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE)
        }

        override fun onCreate(db: SQLiteDatabase?) {
            try {
                db!!.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_ALL_APP($PACKAGE_NAME TEXT PRIMARY KEY)")
                db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE_APP_PROTECTED($APP_PACKAGE_NAME TEXT PRIMARY KEY)")
            }catch (e: SQLException) {
                e.printStackTrace()
            }
        }

        /**
         * Drops both tables and rebuilds them empty, so stored package names are lost whenever
         * DB_VERSION rises.
         */
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            db.execSQL("DROP TABLE IF EXISTS $TABLE_ALL_APP")
            db.execSQL("DROP TABLE IF EXISTS $TABLE_APP_PROTECTED")
            // Create table again
            onCreate(db)
        }

        @Synchronized
        override fun close() {
            // Close the database opened by openDataBase
            if (sqLiteDatabase != null)
                sqLiteDatabase!!.close()
            super.close()
        }
    }

    /**
     * Clears TABLE_ALL_APP, then inserts one row per App. A repeated pkgName breaks the primary
     * key, so insert returns -1 for it and only the first copy is kept.
     */
    fun importAllApp(mLst: ArrayList<App>){
        if(databaseHelper != null){
            val sqLiteDatabase = databaseHelper!!.writableDatabase
            try {
                sqLiteDatabase.execSQL("DELETE FROM $TABLE_ALL_APP")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            mLst.forEach {
                val contentValues = ContentValues()
                contentValues.put(PACKAGE_NAME, it.pkgName)
                sqLiteDatabase.insert(TABLE_ALL_APP, null, contentValues)
            }
        }
    }

    /**
     * Returns true when at least one row has this package name; before init it just returns false.
     */
    fun checkInstalledApp(pkgName: String): Boolean{
        var status = false
        if(databaseHelper != null){
            val sqLiteDatabase = databaseHelper!!.readableDatabase
            val cursor = sqLiteDatabase.rawQuery("SELECT * FROM $TABLE_ALL_APP WHERE $PACKAGE_NAME=?", arrayOf(pkgName))
            if(cursor.count > 0){
                status = true
            }
            cursor.close()
        }
        return status
    }

    /**
     * Walks every protected row and compares column 0 with pkgName; for rows "a" and "b" with
     * pkgName "b", status ends true. Requires init, because databaseHelper is dereferenced with
     * !!.
     */
    fun checkAppProtected(pkgName: String): Boolean{
        var status = false
        val sqLiteDatabase = databaseHelper!!.readableDatabase
        val cursor = sqLiteDatabase.rawQuery("SELECT * FROM $TABLE_APP_PROTECTED", null)
        if(cursor.count > 0){
            cursor.moveToFirst()
            do {
                val appPkgName = cursor.getString(0)
                if(appPkgName == pkgName){
                    status = true
                }
            }while (cursor.moveToNext())
        }
        cursor.close()
        return status
    }

    /**
     * Returns false when the package is not protected; otherwise returns true only if delete
     * reports at least one removed row.
     */
    fun removeProtectForApp(pkgName: String): Boolean{
        val sqLiteDatabase = databaseHelper!!.writableDatabase
        if(checkAppProtected(pkgName)){
            val result = sqLiteDatabase.delete(TABLE_APP_PROTECTED, "$APP_PACKAGE_NAME=?", arrayOf(pkgName))
            return result > 0
        }else{
            return false
        }
    }

    /**
     * A package that is already protected gives false without an insert; otherwise the result is
     * true when insert returns a positive row id, since it yields -1 on failure.
     */
    fun addNewAppProtect(pkgName: String): Boolean {
        var status = false
        val sqLiteDatabase = databaseHelper!!.writableDatabase
        val contentValues = ContentValues()
        if(!checkAppProtected(pkgName)){
            contentValues.put(APP_PACKAGE_NAME, pkgName)
            val result = sqLiteDatabase.insert(TABLE_APP_PROTECTED, null, contentValues)
            if(result > 0 ){
                status = true
            }
        }
        return status
    }

}
