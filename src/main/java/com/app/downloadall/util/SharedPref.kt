/*
 * Wraps one private SharedPreferences file, SP_DOWNLOAD, for storing, reading and wiping string
 * sets; writes use commit, so they finish synchronously before returning.
 */
package com.app.downloadall.util

import android.content.Context
import android.util.Log

class SharedPref {
    companion object{
        val SP_NAME = "SP_DOWNLOAD"
        val USER_HISTORY = "user_history"

        fun setSharedPreferences(context: Context,value:Set<String>,key:String) {
            // The commit result, true on success, is only logged.
            Log.e("RES ",context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putStringSet(key,value).commit().toString())
        }

        fun getSharedPreferences(context: Context,key:String): Set<String>? {
            // Returns null when nothing is stored under key.
            return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getStringSet(key,null)

        }
        fun clearSharedPreferences(context: Context) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear().commit()

        }
    }
}
