/*
 * Keeps process-wide mutable state in a companion object: a UrlModel list, a site name and a saved
 * Bundle, each replaced wholesale by its setter and returned as stored.
 */
package com.app.downloadall.util

import android.os.Bundle

import com.app.downloadall.model.UrlModel

import java.util.ArrayList

class Constant {


    companion object {

        var list = arrayListOf<UrlModel>()
        var saveBundle: Bundle?=null
        var siteName :String?=null
        fun setList(newlist: List<UrlModel>) {
            // Precondition: newlist must be an ArrayList at runtime, because it is cast here, not
            // copied.
            this.list = newlist as ArrayList<UrlModel>
        }

        val fileList: List<UrlModel>
            get() {

            return list


        }
        fun setSite(name :String)
        {

            siteName =name
        }
        fun getSite ():String?
        {
            return siteName
        }
        fun saveBund(bundle: Bundle)=
            run {
                saveBundle = bundle
            }
        }




}
