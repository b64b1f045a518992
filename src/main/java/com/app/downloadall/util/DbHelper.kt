/*
 * Stores history rows of name, url and image in one SQLite table through SQLiteOpenHelper:
 * onCreate builds the table on first open, onUpgrade drops and rebuilds it, addHistory inserts one
 * WebModel and getHistory reads every row back in cursor order. An upgrade discards all stored
 * history, since the table is dropped rather than migrated.
 */
package com.app.downloadall.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper

import com.app.downloadall.model.WebModel

import java.util.ArrayList

class DbHelper(val mContext: Context)
    :SQLiteOpenHelper(mContext,
    DATABASE_NAME, null,
    DATABASE_VERSION
) {


    companion object {
        private val DATABASE_VERSION = 1
        // Database Name
        private val DATABASE_NAME = "WebHistory"
        // History table name
        private val TABLE_HISTORY = "webtable"
        // Table column names
        private val KEY_ID = "id"
        private val KEY_NAME = "name"
        private val KEY_URL = "url"
        private val IMAGE = "image"
    }

    override fun onCreate(db: SQLiteDatabase?) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when addHistory leaves it out; name,
        // url and image are free-form TEXT.
        val CREATE_TABLE_HISTORY = ("CREATE TABLE " + TABLE_HISTORY + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_URL + " TEXT,"
                + IMAGE + " TEXT"
                + ")")

        db?.execSQL(CREATE_TABLE_HISTORY)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db!!.execSQL("DROP TABLE IF EXISTS $TABLE_HISTORY")
        // Create tables again
        onCreate(db)
    }


    fun addHistory(history: WebModel) {
        // The connection is closed after this single insert, so each call obtains it again.
        val db = this.writableDatabase

        val values = ContentValues()
        values.put(KEY_NAME, history.name)
        values.put(KEY_URL, history.url)
        values.put(IMAGE, history.image_url)

        // Inserting Row
        db.insert(TABLE_HISTORY, null, values)
        //2nd argument is String containing nullColumnHack
        db.close() // Closing database connection
    }

    // Getting history data
    fun getHistory(): List<WebModel> {
        // Stays empty when the cursor has no first row, so an empty table yields an empty list.
        val historyList = ArrayList<WebModel>()
        // Select All Query
        val selectQuery = "SELECT  * FROM $TABLE_HISTORY"

        val db = this.readableDatabase
        val cursor: Cursor
        try {
            cursor = db.rawQuery(selectQuery, null)
        } catch (e: SQLiteException) {
            db.execSQL(selectQuery)
            return ArrayList()
        }

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Columns are looked up by literal names, which must match KEY_NAME, KEY_URL and
                // IMAGE used in onCreate.
                val name = cursor.getString(cursor.getColumnIndex("name"))
                val url = cursor.getString(cursor.getColumnIndex("url"))
                val image = cursor.getString(cursor.getColumnIndex("image"))
                historyList.add(WebModel(name, url, image))
            } while (cursor.moveToNext())
        }
        cursor.close()

        return historyList
    }

}
